package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class FolderAddDialog extends DialogFragment {
    public void setOnFinishListener(onFinish listener) {
    }

    public interface onFinish {
        void onFinishFolderName(String folderName);

        void onFinishCalled();

        void onFinishCalled(String folderPath, long id);

        void onFinishCalled(String folderPath);
    }
}
