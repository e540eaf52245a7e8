package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class EmailDialog extends DialogFragment {
    public interface OnSetResult {
        void onNext(String email, String default_email, String pass);

        void onBack();

        void onDismiss();
    }
}
