/*
 * Counts app launches in a named SharedPreferences file and records the time of the first launch.
 * Once both the launch count and the days since that first launch reach their thresholds, it fires
 * a callback. launch() is meant for every app start, and reset() restarts both the count and the
 * clock from now. Set the callback before launch(), or a qualifying launch passes silently.
 */
package com.obbemex.promo;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLaunchCounter {

    public static final String PREFS_LAUNCH_COUNT = "launch_count";
    public static final String PREFS_DATE_LAUNCHED = "date_launched";
    private final SharedPreferences prefs;
    private Context mContext;
    private final int maxDays;
    private final int maxLaunches;

    private AppLaunchCallback mCallback;

    public AppLaunchCounter(Context context, String preferanceNames, int maxDays, int maxLaunches) {
        mContext = context;
        prefs = mContext.getSharedPreferences(preferanceNames, Context.MODE_PRIVATE);
        this.maxDays = maxDays;
        this.maxLaunches = maxLaunches;
    }

    public void setCallback(AppLaunchCallback callback) {
        mCallback = callback;
    }

    /**
     * Call this when the app is launched and see if it needs to call back for action.
     */
    public void launch() {
        SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREFS_LAUNCH_COUNT, launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);
        // A stored value of 0 means no first-launch time exists yet, so this launch becomes the
        // start of the day window.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        }
        // Wait at least maxDays days before opening
        if (launch_count >= maxLaunches) {
            // 24L makes the product a long, so large day counts cannot overflow int; maxDays 3
            // gives 259,200,000 ms after the first launch.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (maxDays * 24L * 60 * 60 * 1000)) {
                if (mCallback != null) {
                    // Nothing records that the callback fired, so it fires again on every later
                    // qualifying launch until reset() is called.
                    mCallback.onLaunch();
                }
            }
        }
        // The incremented count and any new first-launch time are committed whether or not the
        // callback ran.
        editor.commit();
    }

    public void reset() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_DATE_LAUNCHED, System.currentTimeMillis());
        // Removing the count makes the next launch() read 0 and store 1, so the count threshold
        // must be reached again from scratch.
        editor.remove(PREFS_LAUNCH_COUNT);
        editor.commit();
    }

    public static interface AppLaunchCallback {
        void onLaunch();
    }
}
