/*
 * Runs on each launch and decides whether to show the rating dialog. app_launched returns at once
 * once the don't-show flag is stored; otherwise it builds an AppLaunchCounter over the same
 * preferences file and lets that counter's callback open the dialog. One listener serves all three
 * buttons and tells them apart by which.
 */
package com.obbemex.videolocker10;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.obbemex.promo.AppLaunchCounter;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times over at
 * least DAYS_UNTIL_PROMPT days. "Remind me later" starts the count anew; rating or "No, thanks"
 * ends the prompts.
 */
public class AppRater {
    private static final String PREFS_NAME = "apprater";
    private static final String PREFS_DONT_SHOW_AGAIN = "dontshowagain";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the positive or negative button has set this flag, every later launch stops here
        // before any counter is built.
        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false)) {
            return;
        }
        final AppLaunchCounter counter = new AppLaunchCounter(context, PREFS_NAME,
                DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT);
        // The callback captures prefs and counter, so the dialog resets this very counter and
        // writes the flag into the same preferences file.
        counter.setCallback(new AppLaunchCounter.AppLaunchCallback() {
            @Override
            public void onLaunch() {
                showRateDialog(context, prefs, counter);
            }
        });
        counter.launch();
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs,
            final AppLaunchCounter counter) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Later" only resets the counter and leaves the flag unset, so the prompt can
                // come back; the other two buttons fall through to store the flag.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    counter.reset();
                    return;
                }
                // commit writes the flag synchronously before the market page is opened, so a
                // launch after returning from it already sees the flag.
                prefs.edit().putBoolean(PREFS_DONT_SHOW_AGAIN, true).commit();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_URI)));
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, listener)
                .setNeutralButton(R.string.rate_later, listener)
                .setNegativeButton(R.string.rate_no, listener)
                .show();
    }
}
