/*
 * Schedules a recurring promotion window and keeps all its state in one SharedPreferences file: an
 * enabled flag, start and end times in epoch milliseconds, and a cancel count. launch opens a
 * seven-day window on its first call; on later calls after that window ends, it moves the window
 * to begin after a cool-off of coolOffDays days. isPromoRunning and the getters read the stored
 * values back.
 */
package com.obbemex.libraries;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoBannerScheduler {

    public static final int PROMO_DAYS = 7;
    /**
     * 86,400,000 ms, which still fits in an int; products with day counts are computed as long.
     */
    public static final long DAYS_IN_MILLISECONDS = (1000 * 60 * 60 * 24);

    /**
     * isCancelLimitReached turns true once the stored count reaches this value.
     */
    private static final int CANCEL_LIMIT = 2;

    private static final String PREFS_PROMO_ENABLED = "com.obbemex.promo.enabled";
    private static final String PREFS_PROMO_START_DATE = "com.obbemex.promo.start_date";
    private static final String PREFS_PROMO_END_DATE = "com.obbemex.promo.end_date";
    private static final String PREFS_CANCEL_LIMIT = "com.obbemex.promo.cancel_limit";
    private static final String PREFS_PROMO_LAST_DISABLE_TIME = "com.obbemex.promo.last_disable_date";
    private int coolOffDays;
    private Context mContext;
    private SharedPreferencesWrapper sp;

    public PromoBannerScheduler(Context context, String sharedPrefsFileKey, int coolOffDays){
        mContext = context;
        sp = new SharedPreferencesWrapper(mContext, sharedPrefsFileKey);
        this.coolOffDays = coolOffDays;
    }

    public void launch() {
        // The enabled flag is set once and never cleared here, so later launches only reset the
        // window after it has ended.
        if (isPromoEnabled()) {
            if (isPromotionPeriodOver()) {
                resetPromo();
            }
        } else {
            SharedPreferences.Editor editor = sp.edit();
            long now = System.currentTimeMillis();
            editor
                .putBoolean(PREFS_PROMO_ENABLED, true)
                .putLong(PREFS_PROMO_START_DATE, now)
                .putLong(PREFS_PROMO_END_DATE, now + (DAYS_IN_MILLISECONDS * PROMO_DAYS));
            // commit writes synchronously, so the window is stored before launch returns.
            editor.commit();
        }
    }

    public boolean isPromoRunning() {
        long now = System.currentTimeMillis();
        // Both bounds are inclusive, and during a cool-off the start lies in the future, so this
        // returns false.
        return isPromoEnabled() && now >= getPromoStartDate() && now <= getPromoEndDate();
    }

    public void resetPromo() {
        // With coolOffDays 3, start is now plus 259,200,000 ms and end is start plus 604,800,000
        // ms.
        long start = System.currentTimeMillis() + (DAYS_IN_MILLISECONDS * coolOffDays);
        sp.edit()
                .putLong(PREFS_PROMO_START_DATE, start)
                .putLong(PREFS_PROMO_END_DATE, start + (DAYS_IN_MILLISECONDS * PROMO_DAYS))
                .remove(PREFS_CANCEL_LIMIT)
                .commit();
    }

    public boolean isPromotionPeriodOver() {
        return System.currentTimeMillis() >= getPromoEndDate();
    }

    public boolean isPromoEnabled() {
        return sp.getBoolean(PREFS_PROMO_ENABLED, false);
    }

    public long getPromoStartDate() {
        return sp.getLong(PREFS_PROMO_START_DATE, 0L);
    }

    public long getPromoEndDate() {
        return sp.getLong(PREFS_PROMO_END_DATE, 0L);
    }

    public boolean isCancelLimitReached(){
        // False while the count is 0 or 1, and true from 2 on.
        return getCancelLimit() >= CANCEL_LIMIT;
    }

    public void increaseCancelLimit(){
        sp.put(PREFS_CANCEL_LIMIT, getCancelLimit()+1);
    }

    public int getCancelLimit(){
        return sp.getInt(PREFS_CANCEL_LIMIT, 0);
    }

    @Override
    public String toString() {
        String nl = "\n";
        // Dates use SimpleDateFormat's default pattern for the default locale, and a stored 0
        // (never set) prints as "Not Available".
        return "Promo " +
                "Enabled: " + (isPromoEnabled() ? "true" : "false") + nl +
                "Promo Start: " + (getPromoStartDate() == 0 ? "Not Available" : new SimpleDateFormat().format(new Date(getPromoStartDate()))) + nl +
                "Promo End: " + (getPromoEndDate() == 0 ? "Not Available" : new SimpleDateFormat().format(new Date(getPromoEndDate()))) + nl +
                "Current Time: " + new SimpleDateFormat().format(new Date(System.currentTimeMillis())) + nl +
                "Cool Off Days: " + coolOffDays;
    }
}
