/*
 * Dialog that cross-links to another app. Its texts are formatted with the app name, and it offers
 * download and close controls plus a checkbox for hiding that app's shortcut. Arguments come from
 * newInstance and are restored from saved state after recreation, so a toggled checkbox value
 * survives. The host activity must implement Callback, or onAttach throws. Each user toggle
 * updates the field and tells the callback.
 */
package com.obbemex.promo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog that cross links to another app, with an option to hide the app shortcut.
 */
public class LockerCrossedLinkDialog extends DialogFragment {
    // tag: hide shortcut locker app
    public static final String EXTRA_IS_HIDE_SHORTCUT_TO_APP = "extras.hide.status";

    // tag: show hide checkbox shortcut
    public static final String EXTRA_SHOW_HIDE_SHORTCUT_CHECKBOX = "extras.show_hide";

    // tag: app name such as Locker for our dialog
    public static final String EXTRA_APP_NAME = "extras.app_name";

    private String mAppName;
    /**
     * Holds the EXTRA_SHOW_HIDE_SHORTCUT_CHECKBOX value; in onCreateDialog a true value makes the
     * checkbox GONE and false shows it.
     */
    private boolean mHideShortcutCheckbox;

    // if value is true the app shortcut need to be hide
    // if value is false the app shortcut need to be showed up
    private boolean mIsHideShortcutToApp;
    private Callback mCallback;

    /**
     * Values travel in the arguments bundle rather than fields, so they outlive the fragment being
     * recreated.
     */
    public static LockerCrossedLinkDialog newInstance(String appName, boolean showHideCheckbox, boolean isHideShortcutToApp) {
        Bundle args = new Bundle();
        args.putString(EXTRA_APP_NAME, appName);
        args.putBoolean(EXTRA_SHOW_HIDE_SHORTCUT_CHECKBOX, showHideCheckbox);
        args.putBoolean(EXTRA_IS_HIDE_SHORTCUT_TO_APP, isHideShortcutToApp);
        LockerCrossedLinkDialog dialog = new LockerCrossedLinkDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callback)) {
            // Fails at attach time, so a host without Callback is caught as soon as the dialog is
            // shown.
            throw new ClassCastException("Unable to cast to LockerCrossedLinkDialog callback ");
        }
        mCallback = (Callback) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state wins over the original arguments, so the last toggled
        // checkbox value is kept.
        Bundle data = savedInstanceState == null ? getArguments() : savedInstanceState;
        mAppName = data.getString(EXTRA_APP_NAME);
        mHideShortcutCheckbox = data.getBoolean(EXTRA_SHOW_HIDE_SHORTCUT_CHECKBOX);
        mIsHideShortcutToApp = data.getBoolean(EXTRA_IS_HIDE_SHORTCUT_TO_APP);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_APP_NAME, mAppName);
        outState.putBoolean(EXTRA_SHOW_HIDE_SHORTCUT_CHECKBOX, mHideShortcutCheckbox);
        outState.putBoolean(EXTRA_IS_HIDE_SHORTCUT_TO_APP, mIsHideShortcutToApp);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lockers_cross_link, null);

        Button buttonDownload = (Button) view.findViewById(R.id.download);
        ImageView imageClose = (ImageView) view.findViewById(R.id.close);
        TextView tvLine0 = (TextView) view.findViewById(R.id.line_0);
        TextView tvLine1 = (TextView) view.findViewById(R.id.line_1);
        CheckBox cbHide = (CheckBox) view.findViewById(R.id.hide);

        // Each of these string resources takes the app name as its format argument.
        String line0 = getString(R.string.cla_integrate_app, mAppName);
        tvLine0.setText(line0);

        String line1 = getString(R.string.cla_line_1, mAppName);
        tvLine1.setText(line1);

        String showHideShortcut = getString(R.string.cla_hide_app_shortcut, mAppName);
        cbHide.setText(showHideShortcut);

        String download = getString(R.string.cla_download_app, mAppName);
        buttonDownload.setText(download);

        buttonDownload.setOnClickListener(mClickListener);
        imageClose.setOnClickListener(mClickListener);

        // attach the listener after the initial checked state is applied
        cbHide.post(new Runnable() {
            @Override
            public void run() {
                // The listener is added only when this posted runnable runs, after setChecked has
                // already applied the initial state, so that initial setting does not report a
                // toggle.
                cbHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Storing the value lets onSaveInstanceState preserve the user's latest
                        // choice.
                        mIsHideShortcutToApp = isChecked;
                        if (mCallback != null) {
                            mCallback.onToggleHideShortcut(isChecked);
                        }
                    }
                });
            }
        });

        cbHide.setVisibility(mHideShortcutCheckbox ? View.GONE : View.VISIBLE);
        // Applied even when the checkbox is hidden, so the field keeps its value through
        // recreation.
        cbHide.setChecked(mIsHideShortcutToApp);
        return buildDialog(view);
    }

    /**
     * Replaces the activity set in onAttach; passing null silences every notification, since each
     * call site checks for null.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Dialog buildDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // No title, so the inflated layout fills the whole dialog.
        builder.setTitle(null);
        builder.setView(view);
        return builder.create();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Download leaves the dialog open and only notifies; close dismisses first and then
            // notifies.
            if (v.getId() == R.id.download) {
                if (mCallback != null) {
                    mCallback.onDownload();
                }
            } else if (v.getId() == R.id.close) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onClosed();
                }
            }
        }
    };

    public interface Callback {
        void onDownload();

        void onClosed();

        void onToggleHideShortcut(boolean isChecked);
    }
}
