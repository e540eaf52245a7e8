/*
 * Decides which promotion is running, seasonal or welcome, and whether a countdown notification is
 * due for it. NotificationManager gets running promotions from the factory's seasonal manager and
 * from a WelcomePromoManager. It turns the chosen promo's end date into milliseconds left and maps
 * that onto a NotificationType. The last recorded notification state is kept in the default
 * SharedPreferences under EXTRA_STATE, so getPromoInfo leaves out a one-day or three-day notice
 * that has already been recorded. Callers record a shown notice with setCurrentNotificationStatus.
 * Info carries the promo type and notification type back to the caller.
 */
package com.obbemex.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.libraries.promo.SeasonalPromoManager;
import com.obbemex.libraries.promo.model.SeasonalPromo;
import com.obbemex.library.inapp.WelcomePromoManager;

public class Promo {
    /**
     * A new Info starts as NONE for both fields, which getPromoInfo returns unchanged when nothing
     * is due.
     */
    public static class Info {
        private Type type;
        private NotificationType notificationType;

        public Info(Type type, NotificationType notificationType) {
            this.type = type;
            this.notificationType = notificationType;
        }

        public Info() {
           type = Type.NONE;
           notificationType = NotificationType.NONE;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public NotificationType getNotificationType() {
            return notificationType;
        }

        public void setNotificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
        }
    }

    public static class NotificationManager {
        private SharedPreferences sp;
        private Context context;
        private SeasonalPromoManager spm;
        private WelcomePromoManager wpm;

        /**
         * These products are computed in int before they widen to long. Eighteen days is
         * 1,555,200,000 ms, three days 259,200,000 and one day 86,400,000, all within int range.
         */
        public static final long EIGHTEEN_DAY_IN_MILI = 24 * 60 * 60 * 1000 * 18; //24 hours * 60 minutes * 60 * 1000 (milis) * 18 days
        public static final long THREE_DAY_IN_MILI  = 24 * 60 * 60 * 1000 * 3; // 24 hours * 60 minutes * 60 * 1000 (milis) * 3 days
        public static final long DAY_IN_MILI  = 24 * 60 * 60 * 1000 * 1; // 24 hours * 60 minutes * 60 * 1000 (milis) * 1 day

        public static final String EXTRA_STATE = "com.obbemex.expenseiq.promo.notification.state";

        public NotificationManager(Context context) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
            spm = PromoPeriodManagerFactory.getInstance();
            wpm = new WelcomePromoManager(context);
        }

        public NotificationType getCurrentNotificationStatus() {
            // The default "over" maps to NONE, and a stored string that matches no constant yields
            // null.
            String value = sp.getString(EXTRA_STATE, NotificationType.NONE.getName());
            return NotificationType.getNotificationType(value);
        }

        public void setCurrentNotificationStatus(NotificationType type) {
            sp.edit().putString(EXTRA_STATE, type.getName()).commit();
        }

        private boolean hasWelcomePromo() {
            return wpm.isPromoEnabled();
        }

        private boolean hasSeasonalPromo() {
            return spm.hasRunningPromotion();
        }

        public boolean hasPromo() {
            return hasWelcomePromo() || hasSeasonalPromo();
        }

        /**
         * With 2 days left, the result is the promo type and THREE_DAYS_LEFT, unless that state is
         * already stored, in which case the notification stays NONE. With 5 days left, Info stays
         * NONE/NONE. Once the time is up, the result is EXPIRED whatever state is stored.
         */
        public Info getPromoInfo() {
            Info info = new Info();

            if(hasPromo()) {
                Type type = getPromoType();
                long timeleft = getPromoTimeLeft(type);

                // Negative values also pass this check, which lets expired promotions reach the
                // EXPIRED branch.
                if(isLessThanThreeDays(timeleft)) {
                    NotificationType notificationType = getCurrentNotificationStatus();
                    info.setType(type);
                    if(isExpired(timeleft)) {
                        info.setNotificationType(NotificationType.EXPIRED);
                    } else {
                        if(isWithinOneDay(timeleft)) {
                            if(!notificationType.equals(NotificationType.ONE_DAY_LEFT)) {
                                info.setNotificationType(NotificationType.ONE_DAY_LEFT);
                            }
                        } else if(isWithinThreeDays(timeleft)) {
                            if(!notificationType.equals(NotificationType.THREE_DAYS_LEFT)) {
                                info.setNotificationType(NotificationType.THREE_DAYS_LEFT);
                            }
                        }
                    }
                }
            }

            return info;
        }

        public long getPromoTimeLeft(Type type) {
            // Every type other than SEASONAL, NONE included, uses the welcome promo's end date.
            if(type.equals(Type.SEASONAL)) {
                // This relies on SEASONAL being chosen only when hasSeasonalPromo was true.
                SeasonalPromo promo = spm.getRunningPromotion();
                return getPromoTimeLeft(System.currentTimeMillis(), promo.getEndDate());
            } else {
                return getPromoTimeLeft(System.currentTimeMillis(), wpm.getPromoEndDate());
            }
        }

        public Type getPromoType() {
            Type type = Type.NONE;

            // When both promos are active, the seasonal one wins.
            if(hasSeasonalPromo()) {
                type = Type.SEASONAL;
            } else if(hasWelcomePromo()) {
                type = Type.WELCOME;
            }

            return type;
        }

        /**
         * The result is negative once current is past terminator. For example, current 1,000 and
         * terminator 400 give -600.
         */
        public long getPromoTimeLeft(long current, long terminator) {
            return terminator - current;
        }

        public boolean isExpired(long timeleft) {
            return timeleft <= 0;
        }

        public boolean isLessThanThreeDays(long timeleft) {
            return timeleft <= THREE_DAY_IN_MILI;
        }

        /**
         * Both bounds are exclusive, so zero and exactly eighteen days both return false.
         */
        public boolean isWithinEighteenDays(long timeleft) {
            return timeleft > 0 && timeleft < EIGHTEEN_DAY_IN_MILI;
        }

        public boolean isWithinOneDay(long timeleft) {
            return timeleft > 0 && timeleft < DAY_IN_MILI;
        }

        public boolean isWithinThreeDays(long timeleft) {
            return timeleft > 0 && timeleft < THREE_DAY_IN_MILI;
        }
    }

    public static enum Type {
        WELCOME,
        SEASONAL,
        NONE;
    }

    /**
     * Each constant carries the string that is stored in preferences, and NONE is stored as
     * "over".
     */
    public static enum NotificationType {
        EIGHTEEN_DAYS_LEFT("eighteen_days_left"),
        THREE_DAYS_LEFT("three_days_left"),
        ONE_DAY_LEFT("one_days_left"),
        EXPIRED("expired"),
        NONE("over");

        private String name;

        NotificationType(String name) {
            this.name = name;
        }

        /**
         * Matches the stored string against each constant's name in declaration order.
         */
        protected static NotificationType getNotificationType(String name) {
            for(NotificationType type : NotificationType.values()) {
                if(type.getName().equals(name)) {
                    return type;
                }
            }

            return null;
        }

        public String getName() {
            return name;
        }
    }
}
