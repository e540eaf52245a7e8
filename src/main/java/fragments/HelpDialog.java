/*
 * Shows the help layout under one fixed tag and, when OK is tapped with the box checked, stores
 * the "do not show again" flag. showStartingHelp adds a new dialog only when no fragment with that
 * tag is present, so repeated calls don't stack copies.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.obbemex.videolocker10.Constants;
import com.obbemex.videolocker10.R;

/**
 * The app's help with a "do not show again" choice, kept under Constants.PREFS_DONOT_SHOW. Its
 * activity hears of the dismiss when it is a DialogInterface.OnDismissListener.
 */
public class HelpDialog extends DialogFragment {
    private static final String TAG = "HELP";

    public static void showStartingHelp(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            new HelpDialog().show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.help_dialog, null);
        final CheckBox doNotShow = (CheckBox) v.findViewById(R.id.help_do_not_show);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.help).setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a checked box writes the flag; leaving it unchecked never clears a
                        // flag that was set earlier.
                        if (doNotShow.isChecked()) {
                            // commit() writes synchronously, so the flag is stored before the
                            // click handler returns.
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                    .putBoolean(Constants.PREFS_DONOT_SHOW, true).commit();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismiss, whether by OK or by cancelling, is forwarded; an activity that doesn't
        // implement the listener is simply not told.
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }
}
