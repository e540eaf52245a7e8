package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.Fragment;

public class ExtGalleryFragment extends Fragment {
    public void setAlbum(int bucketId, String bucketName) {
    }

    public boolean isMatch(long bucketId) {
        return false;
    }

    public void cancelRunningAsynctask() {
    }
}
