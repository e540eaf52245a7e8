package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.Fragment;

public class SystemAlbumFragment extends Fragment {
    public void refresh() {
    }
}
