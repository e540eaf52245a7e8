package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class PasswordDialog extends DialogFragment {
    public enum MODE { VERIFY_MODE, SET_PASS }

    public PasswordDialog() {
    }

    public PasswordDialog(MODE mode) {
    }

    public void setInstruction(String instruction) {
    }

    public void setResultListener(OnSetPassword listener) {
    }

    public void setChangeEmailVisibility(boolean visible) {
    }

    public void reset() {
    }

    public interface OnSetPassword {
        void setPassword(String result);

        void setStatus(boolean pass);

        void setStatus(DialogFragment dialog, boolean pass, Runnable r);

        void onDismiss();

        void onChangeEmailRecently();
    }
}
