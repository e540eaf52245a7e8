package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class HelpDialog extends DialogFragment {
    public static void showStartingHelp(FragmentActivity activity) {
    }
}
