package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class AddFolderDialog extends DialogFragment {
    public interface onFinish {
        void onFinishFolderName(DialogFragment d, String folderName);
    }
}
