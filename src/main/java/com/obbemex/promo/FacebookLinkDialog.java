/*
 * Promotional dialog asking the user to follow a web link, gated by a LaunchCounter stored under
 * SHARED_PREFERENCES_NAME. launch() runs only under an English locale and only while the counter
 * is not completed; it records a launch and shows the dialog if the counter says so. Button
 * results go to the target fragment through onActivityResult with an EXTRAS_ACTION extra, and
 * otherwise to the activity's FacebookLinkCallback. Following, or checking "don't show", marks the
 * counter completed. Pressing later or cancelling resets the launch count and raises the later
 * count.
 */
package com.obbemex.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Locale;

/**
 * Memo) To launch
 * FacebookLinkDialog.launch(activity, launchCount);
 * <p/>
 * Callback:
 * Target fragment - onActivityResult
 * Activity - FacebookLinkCallback
 * the target fragment gets the result [ACTION_FOLLOW], [ACTION_LATER] or [ACTION_LATER_DONT_SHOW]
 */
public class FacebookLinkDialog extends DialogFragment {
    public static final int ACTION_FOLLOW = 1;
    private static final String EXTRAS_ACTION = "buttons_actions";
    public static final int ACTION_LATER = 2;
    public static final int ACTION_LATER_DONT_SHOW = 3;
    public static final String EN = "en";
    public static final int MAX_COUNT = 5;
    public static final float ASPECT_RATIO = 1.5489f;
    public static final String SHARED_PREFERENCES_NAME = "SP_FACEBOOK_LINK";


    private CheckBox mCBDontShow;

    private FacebookLinkCallback mCallback;

    private long MAX_COUNT_TO_SHOW_DONT_SHOW = 1;
    private LaunchCounter mLaunchCounter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FacebookLinkCallback) {
            mCallback = (FacebookLinkCallback) activity;
        }
        // Built from the same preferences name that the static helpers use, so the button handlers
        // act on the counter that launch() consulted.
        mLaunchCounter = getLaunchCounter(activity);
    }

    public static LaunchCounter getLaunchCounter(Activity activity, int maxCount) {
        // Zero or negative counts fall back to MAX_COUNT, so launch(activity, 0) uses 5.
        if (maxCount <= 0) {
            maxCount = MAX_COUNT;
        }
        return new LaunchCounter(activity, SHARED_PREFERENCES_NAME, maxCount);
    }

    public static LaunchCounter getLaunchCounter(Activity activity) {
        return new LaunchCounter(activity, SHARED_PREFERENCES_NAME, MAX_COUNT);
    }

    /**
     * Shows the dialog with no locale or counter checks and records no launch.
     */
    public static void launchTest(AppCompatActivity activity) {
        FacebookLinkDialog dialog = new FacebookLinkDialog();
        dialog.show(activity.getSupportFragmentManager(), FacebookLinkDialog.class.getName());
    }

    public static void launch(AppCompatActivity activity, int launchCount) {
        // we only display on English now. please provide translation if you want to use this and other language
        Resources resources = activity.getResources();
        Locale locale = resources.getConfiguration().locale;
        // Matches language codes beginning with "en"; for "fr" the method returns without
        // recording a launch.
        if (locale != null && locale.getLanguage().startsWith(EN)) {
            LaunchCounter launchCounter = getLaunchCounter(activity, launchCount);
            if (!launchCounter.isCompleted()) {
                // The launch is recorded before shouldLaunch is asked, so the current start counts
                // toward the threshold.
                launchCounter.launch();
                if (launchCounter.shouldLaunch()) {
                    new FacebookLinkDialog().show(activity.getSupportFragmentManager(), FacebookLinkDialog.class.getName());
                }
            }
        }
    }

    /**
     * Applies the same counter update as the dialog's own later or cancel path, for callers that
     * handle "later" outside the dialog.
     */
    public static void onLaterClicked(Activity activity) {
        LaunchCounter launchCounter = getLaunchCounter(activity);
        launchCounter.resetLaunch(); // we should start showup again
        launchCounter.setLaterCount(launchCounter.getLaterCount() + 1);
    }

    /**
     * The result of the browser activity comes back to this activity's onActivityResult under
     * requestCode.
     */
    public static void follow(Activity activity, String url, int requestCode) {
        Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
        myWebLink.setData(Uri.parse(url));
        activity.startActivityForResult(myWebLink, requestCode);
    }

    /**
     * Same as the activity form, but the result is delivered to the fragment's onActivityResult.
     */
    public static void follow(Fragment frag, String url, int requestCode) {
        Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
        myWebLink.setData(Uri.parse(url));
        frag.startActivityForResult(myWebLink, requestCode);
    }

    /**
     * Debug
     */
    public static String getInfo(Activity activity) {
        return getLaunchCounter(activity).toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog there is no window to size.
        if (getDialog() == null)
            return;
        Resources resources = getResources();
        Window window = getDialog().getWindow();
        int width = resources.getDimensionPixelSize(R.dimen.facebook_link_dialog_width);
        // Height is width times ASPECT_RATIO, truncated: a width of 300 px gives 464 px.
        window.setLayout(width, (int) (width * ASPECT_RATIO));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogPromo);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_facebook_link_layout, null);
        View followButton = view.findViewById(R.id.follow_now);
        View laterButton = view.findViewById(R.id.maybe_later);
        mCBDontShow = (CheckBox) view.findViewById(R.id.dont_show_again);

        mCBDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box completes the counter at once, even if the dialog is then
                    // cancelled; unchecking does not undo it.
                    getLaunchCounter(getActivity()).setCompleted();
                }
            }
        });

        followButton.setOnClickListener(mClickListeners);
        laterButton.setOnClickListener(mClickListeners);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap counts as "later". Only the activity callback is told, never the
        // target fragment.
        onLaterClickedOrDismissed();
        if (mCallback != null) {
            mCallback.onLater();
        }
    }

    private View.OnClickListener mClickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A target fragment takes precedence, so the activity callback hears of the follow
            // only when no target is set.
            if (view.getId() == R.id.follow_now) {
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRAS_ACTION, ACTION_FOLLOW);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else if (mCallback != null) {
                    mCallback.onFollow();
                }
                // The counter is completed whichever receiver was notified, so launch() shows
                // nothing afterwards.
                mLaunchCounter.setCompleted();
                dismiss();
            } else if (view.getId() == R.id.maybe_later) {
                onLaterClickedOrDismissed();
                Intent intent = new Intent();
                intent.putExtra(EXTRAS_ACTION, ACTION_LATER);
                if (mCBDontShow.isChecked()) {
                    // Replaces the ACTION_LATER extra under the same key, so the target fragment
                    // sees exactly one action.
                    intent.putExtra(EXTRAS_ACTION, ACTION_LATER_DONT_SHOW);
                    mLaunchCounter.setCompleted();
                }
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else if (mCallback != null) {
                    // The activity callback gets plain onLater and cannot tell whether "don't
                    // show" was checked.
                    mCallback.onLater();
                }
                dismiss();
            }
        }
    };


    /**
     * Called from both the later button and onCancel, so each way of putting the dialog off raises
     * the later count by one.
     */
    private void onLaterClickedOrDismissed() {
        mLaunchCounter.resetLaunch(); // we should start showup again
        mLaunchCounter.setLaterCount(mLaunchCounter.getLaterCount() + 1);
    }

    public interface FacebookLinkCallback {
        void onFollow();

        void onLater();
    }
}
