package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class RecoveryDialog extends DialogFragment {
    public interface OnButtonClick {
        void onPositive();

        void onNegative();

        void onDismissCalled();
    }
}
