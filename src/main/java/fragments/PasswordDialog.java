/*
 * Collects the keys tapped on a PIN pad into a buffer, shows them masked, and on OK either checks
 * the PIN or runs a two-step entry of a new one. Settings made before the view exists, the
 * instruction and the change-email link's visibility, are kept in fields and applied in
 * onCreateView, so callers can configure the fragment before showing it. The mode comes from the
 * arguments bundle. Results and cancel go through listener(), which prefers the result listener
 * and falls back to the hosting activity.
 */
package fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.videolocker10.Login;
import com.obbemex.videolocker10.R;

/**
 * A PIN pad, shown as a dialog or added as an embedded fragment. VERIFY_MODE checks the PIN with
 * Login and reports setStatus; SET_PASS (also the no-argument form, which changes the PIN) asks
 * for the new PIN twice and reports setPassword. Without a result listener it reports to its
 * activity.
 */
public class PasswordDialog extends DialogFragment implements View.OnClickListener {
    public enum MODE { VERIFY_MODE, SET_PASS }

    private static final String ARG_MODE = "mode";

    private OnSetPassword mListener;
    private Runnable mOnSuccess;
    private String mInstruction;
    private boolean mChangeEmailVisible;
    /**
     * Holds the first entry while SET_PASS waits for confirmation; null means the next OK starts a
     * new PIN.
     */
    private String mFirstPin;
    /**
     * Keys typed so far; cleared on each submit, on the clear key and on reset.
     */
    private final StringBuilder mPin = new StringBuilder();

    private TextView mInstructionView;
    private TextView mDisplay;
    private View mChangeEmail;

    {
        // An instance initializer, so both constructors get the untitled style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    public PasswordDialog() {
    }

    /**
     * The mode goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated through the no-argument constructor.
     */
    public PasswordDialog(MODE mode) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);
        setArguments(args);
    }

    private MODE getMode() {
        // With no arguments at all the mode is SET_PASS, so new PasswordDialog() first shows
        // pin_new.
        return getArguments() == null ? MODE.SET_PASS : (MODE) getArguments().getSerializable(ARG_MODE);
    }

    private OnSetPassword listener() {
        // The cast throws ClassCastException if no listener was set and the activity doesn't
        // implement OnSetPassword.
        return mListener != null ? mListener : (OnSetPassword) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.password_dialog, container, false);
        mInstructionView = (TextView) v.findViewById(R.id.pin_instruction);
        mDisplay = (TextView) v.findViewById(R.id.pin_display);
        mChangeEmail = v.findViewById(R.id.pin_change_email);
        mChangeEmail.setOnClickListener(this);
        ViewGroup pad = (ViewGroup) v.findViewById(R.id.pin_pad);
        // Every child of every row of the pad gets this handler. onClick treats any id other than
        // change-email, OK and clear as a key whose label is appended, so each such child must be
        // a TextView showing its key.
        for (int r = 0; r < pad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                row.getChildAt(c).setOnClickListener(this);
            }
        }
        // An instruction set before the view existed wins over the mode's default.
        setInstruction(mInstruction != null ? mInstruction : firstInstruction());
        setChangeEmailVisibility(mChangeEmailVisible);
        showPin();
        return v;
    }

    public void setInstruction(String instruction) {
        mInstruction = instruction;
        // Before onCreateView the text is only stored; onCreateView applies it.
        if (mInstructionView != null) {
            mInstructionView.setText(instruction);
        }
    }

    public void setResultListener(OnSetPassword listener) {
        mListener = listener;
    }

    /** In VERIFY_MODE the result goes to setStatus(this, pass, r), which runs r on a match. */
    public void setOnSuccess(Runnable r) {
        mOnSuccess = r;
    }

    public void setChangeEmailVisibility(boolean visible) {
        mChangeEmailVisible = visible;
        if (mChangeEmail != null) {
            mChangeEmail.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Back to the first step: no PIN typed, the mode's own instruction. */
    public void reset() {
        mFirstPin = null;
        mPin.setLength(0);
        showPin();
        setInstruction(firstInstruction());
    }

    private String firstInstruction() {
        return getString(getMode() == MODE.VERIFY_MODE ? R.string.pin_enter : R.string.pin_new);
    }

    private void showPin() {
        // Masks each typed character, so four keys show as four bullets.
        mDisplay.setText(mPin.toString().replaceAll(".", "\u2022"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pin_change_email) {
            listener().onChangeEmailRecently();
        } else if (id == R.id.pin_ok) {
            submit();
        } else {
            if (id == R.id.pin_clear) {
                mPin.setLength(0);
            } else {
                // Appends the key's label, so pressing 1 and then 2 leaves "12" in the buffer.
                mPin.append(((TextView) v).getText());
            }
            showPin();
        }
    }

    private void submit() {
        // OK with nothing typed is ignored, and nothing is reported.
        if (mPin.length() == 0) {
            return;
        }
        String pin = mPin.toString();
        // The buffer is cleared before the result is reported, so after a failed check or a
        // mismatch the display starts empty.
        mPin.setLength(0);
        showPin();
        if (getMode() == MODE.VERIFY_MODE) {
            boolean pass = Login.getLoginInstance().isMatchEx(pin);
            if (mOnSuccess != null) {
                // The three-argument form is used only when setOnSuccess was called; otherwise
                // setStatus(pass) alone carries the result.
                listener().setStatus(this, pass, mOnSuccess);
            } else {
                listener().setStatus(pass);
            }
        } else if (mFirstPin == null) {
            // First entry: it is kept and confirmation is asked for; nothing is reported yet.
            mFirstPin = pin;
            setInstruction(getString(R.string.pin_confirm));
        } else if (mFirstPin.equals(pin)) {
            // Only a second entry equal to the first reports the new PIN.
            listener().setPassword(pin);
        } else {
            // A mismatch also drops the first entry, so the user starts over: 1234 and then 1243
            // returns to step one under the mismatch message.
            mFirstPin = null;
            setInstruction(getString(R.string.pin_mismatch));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only cancelling, by back or a touch outside, reports onDismiss; a dismiss() called from
        // code doesn't come through here.
        listener().onDismiss();
    }

    public interface OnSetPassword {
        void setPassword(String result);

        void setStatus(boolean pass);

        void setStatus(DialogFragment dialog, boolean pass, Runnable r);

        void onDismiss();

        void onChangeEmailRecently();
    }
}
