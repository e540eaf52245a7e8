/*
 * Shows a prompt with two choices and forwards the answer to the hosting activity. That activity
 * must implement OnButtonClick, because every handler casts getActivity() to it.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obbemex.videolocker10.R;

/** Offers, to its activity, to recover the folders of an earlier installation or to start anew. */
public class RecoveryDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.recovery_title)
                .setMessage(R.string.recovery_message)
                .setPositiveButton(R.string.recover, this)
                .setNegativeButton(R.string.start_anew, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one counts as the negative choice; only two are set,
        // so that is the start-anew button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((OnButtonClick) getActivity()).onPositive();
        } else {
            ((OnButtonClick) getActivity()).onNegative();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside reports onDismissCalled, which is separate from both choices, so
        // giving no answer stays apart from starting anew.
        super.onCancel(dialog);
        ((OnButtonClick) getActivity()).onDismissCalled();
    }

    public interface OnButtonClick {
        void onPositive();

        void onNegative();

        void onDismissCalled();
    }
}
