package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

import folders.CFolder;

public class SystemFolderSelectDialog extends DialogFragment {
    public SystemFolderSelectDialog() {
    }

    public SystemFolderSelectDialog(long id, String title) {
    }

    public void setFolderListener(onSetFolderListener listener) {
    }

    public interface onSetFolderListener {
        void setFolder(CFolder folder);

        void createFolder();
    }
}
