/*
 * What's-new dialog that promotes another app using the same cla_ string resources as the
 * cross-link dialog, formatted with an app name, but without the shortcut checkbox. The app name
 * comes from newInstance and is restored from saved state after recreation. The host activity must
 * implement Callback, or onAttach throws ClassCastException. Close dismisses and reports
 * onWhatsNewDialogClosed, and download reports onWhatsnewDownload while the dialog stays open.
 * Back or an outside tap reports onWhatsNewDialogCancel.
 */
package com.obbemex.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class WhatsNewDialog73 extends DialogFragment {
    public static final String EXTRA_APP_NAME = "extras.app_name";

    private String mAppName;
    private Callback mCallback;

    public static WhatsNewDialog73 newInstance(String appName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_APP_NAME, appName);
        WhatsNewDialog73 dialog = new WhatsNewDialog73();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callback)) {
            throw new ClassCastException("Unable to cast to LockerCrossedLinkDialog callback ");
        }
        mCallback = (Callback) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred after recreation, so the name is kept once the arguments have
        // been read.
        Bundle data = savedInstanceState == null ? getArguments() : savedInstanceState;
        mAppName = data.getString(EXTRA_APP_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_APP_NAME, mAppName);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_whatsnew73, null);
        ImageView imageClose = (ImageView) view.findViewById(R.id.close);
        Button buttonDownload = (Button) view.findViewById(R.id.download);
        TextView tvLine0 = ((TextView) view.findViewById(R.id.line_0));
        TextView tvLine1 = (TextView) view.findViewById(R.id.line_1);

        // The app name fills the format argument of each string resource.
        String line0 = getString(R.string.cla_integrate_app, mAppName);
        tvLine0.setText(line0);

        String line1 = getString(R.string.cla_line_1, mAppName);
        tvLine1.setText(line1);

        String download = getString(R.string.cla_download_app, mAppName);
        buttonDownload.setText(download);
        imageClose.setOnClickListener(mClickListener);
        buttonDownload.setOnClickListener(mClickListener);
        return buildDialog(view);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close) {
                // Dismissing does not run onCancel, so closing reports only onWhatsNewDialogClosed
                // and never the cancel callback as well.
                dismiss();
                if (mCallback != null) {
                    mCallback.onWhatsNewDialogClosed();
                }
            } else if (v.getId() == R.id.download) {
                // Download leaves the dialog showing; the callback decides whether to dismiss it.
                if (mCallback != null) {
                    mCallback.onWhatsnewDownload();
                }
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // The callback hears of the cancel before the base class handles it.
        if (mCallback != null) {
            mCallback.onWhatsNewDialogCancel();
        }
        super.onCancel(dialog);
    }

    /**
     * Overrides the activity set in onAttach; with null, every event is dropped because each call
     * site checks for it.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Dialog buildDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A null title leaves the inflated layout as the dialog's only content.
        builder.setTitle(null);
        builder.setView(view);
        return builder.create();
    }

    public interface Callback {
        void onWhatsnewDownload(); // when user click on download

        void onWhatsNewDialogClosed(); // user closes this dialog by the x button

        void onWhatsNewDialogCancel(); // dialog is canceled
    }
}
