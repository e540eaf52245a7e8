/*
 * Upgrade-promotion dialog that shows a message passed through newInstance and restores it from
 * saved state after recreation. The host activity must implement PromotionCallback, or onAttach
 * throws IllegalArgumentException. Upgrade reports onUpgrade and later reports onLater. The close
 * icon only dismisses, and back or an outside tap reports onCancel.
 */
package com.obbemex.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ProLinkDialog extends DialogFragment implements View.OnClickListener {
    public static final String EXTRA_MESSAGE = "prolinkdialog.message";

    private String title;
    private String message;
    private PromotionCallback mCallback;

    public static ProLinkDialog newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGE, message);
        ProLinkDialog linkDialog = new ProLinkDialog();
        linkDialog.setArguments(bundle);
        return linkDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read after recreation, so the message survives without depending on the
        // arguments again.
        Bundle rcvdBundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        message = rcvdBundle.getString(EXTRA_MESSAGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MESSAGE, message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof PromotionCallback)) {
            throw new IllegalArgumentException("Must implement Promotion Callback");
        }
        mCallback = (PromotionCallback) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pro_promo_link_layout, null);

        TextView tvMessage = (TextView) view.findViewById(R.id.features);
        TextView tvUpgrade = (TextView) view.findViewById(R.id.upgrade);
        Button btnLater = (Button) view.findViewById(R.id.btn_later);
        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_close);

        tvMessage.setText(message);
        tvUpgrade.setOnClickListener(this);
        btnLater.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Without a callback every control, close included, does nothing, and the dialog stays
        // open.
        if (mCallback == null)
            return;
        int id = v.getId();
        if (id == R.id.upgrade) {
            // Each action dismisses before notifying, so the callback can show something else
            // without this dialog on top.
            dismiss();
            mCallback.onUpgrade();
        } else if (id == R.id.btn_later) {
            dismiss();
            mCallback.onLater();
        } else if (id == R.id.btn_close) {
            // Dismissing does not run onCancel, so the close icon reaches no callback method.
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        Resources resources = getResources();
        // Width comes from a dimension resource and height wraps the content, replacing the
        // default size given by the dialog theme.
        getDialog().getWindow().setLayout(resources.getDimensionPixelSize(R.dimen.pa_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface PromotionCallback {
        void onUpgrade();

        void onLater();

        void onCancel();
    }
}
