package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class SDFolderSelectDialog extends DialogFragment {
    public SDFolderSelectDialog() {
    }

    public SDFolderSelectDialog(String startPath, int mode, boolean showFolders) {
    }

    public void setFolderListener(FolderListener listener) {
    }

    public interface FolderListener {
        void OnFolderSelectedListener(String path);

        void OnDialogDismiss();
    }
}
