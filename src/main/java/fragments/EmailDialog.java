/*
 * Shows a title-less form prefilled with the device's account email. Back and cancel are reported
 * to the activity, and next is reported only once the entered text passes Patterns.EMAIL_ADDRESS.
 * The activity must implement OnSetResult, since every callback casts getActivity() to it.
 */
package fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbemex.videolocker10.Constants;
import com.obbemex.videolocker10.R;

import util.Utils;

/**
 * Asks for the recovery email and reports it to its activity with the device's account email
 * (the seed of the encryption key; Constants.DEFAULT_EMAIL on a device without an account) and
 * the PIN the activity's intent carries.
 */
public class EmailDialog extends DialogFragment implements View.OnClickListener {
    private EditText mEmail;

    {
        // setStyle must run before the dialog is built, so it sits in an instance initializer,
        // ahead of onCreate.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.email_dialog, container, false);
        mEmail = (EditText) v.findViewById(R.id.recovery_email);
        // The field starts with the account email, which the user may keep or replace.
        mEmail.setText(Utils.GoogleAccount.getGoogleAccounts(getActivity()));
        v.findViewById(R.id.email_back).setOnClickListener(this);
        v.findViewById(R.id.email_next).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        OnSetResult result = (OnSetResult) getActivity();
        if (v.getId() == R.id.email_back) {
            result.onBack();
            return;
        }
        String email = mEmail.getText().toString().trim();
        // A failing address leaves the dialog open with an error on the field, and no callback
        // runs.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError(getString(R.string.err_invalid_email));
            return;
        }
        String account = Utils.GoogleAccount.getGoogleAccounts(getActivity());
        // The account is read again here rather than taken from the field, so editing the field
        // changes only the recovery email, not the key seed.
        result.onNext(email, account != null ? account : Constants.DEFAULT_EMAIL,
                getActivity().getIntent().getStringExtra("SECRET_KEY"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((OnSetResult) getActivity()).onDismiss();
    }

    public interface OnSetResult {
        void onNext(String email, String default_email, String pass);

        void onBack();

        void onDismiss();
    }
}
