package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.Fragment;

public class VideoFragment extends Fragment {
    public enum VIDEO_MODE { VIEWING, IDLE }

    public VideoFragment() {
    }

    public VideoFragment(String albumName, String albumPath, long albumId) {
    }

    public VIDEO_MODE getVideoMode() {
        return VIDEO_MODE.IDLE;
    }

    public void setVideoMode(VIDEO_MODE mode) {
    }

    public void saveTypeAndOrder(int sortType, int sortOrder) {
    }
}
