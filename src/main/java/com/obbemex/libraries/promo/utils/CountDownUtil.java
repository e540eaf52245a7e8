/*
 * A CountDownTimer subclass that splits the remaining milliseconds into days, hours, minutes and
 * seconds and passes them as two-digit strings to an optional callback. Each tick computes the
 * four values, and finish sends zeros.
 */
package com.obbemex.libraries.promo.utils;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class CountDownUtil extends CountDownTimer {

    private static final String FORMAT = "%02d";
    private static final String TAG = "CountDownUtil";
    private CountDownCallback mCallback;
    private String UUID;

    /**
     * millisInFuture is the countdown length in milliseconds. UUID keeps the first 10 characters
     * of a random UUID to tell instances apart in log lines.
     */
    public CountDownUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        UUID = java.util.UUID.randomUUID().toString().substring(0, 10);
    }

    public void setCallback(CountDownCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onTick(long milisUntilFinished) {
        // For 3,725,000 ms, days is 0, hours 1, minutes 2 and seconds 5, giving "00", "01", "02"
        // and "05".
        long days = TimeUnit.MILLISECONDS.toDays(milisUntilFinished);
        long day = milisUntilFinished - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(day);
        long hour = day - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(hour);
        long minute = hour - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(minute);

        log("onTick:(" + UUID + ")" +  format(days) + ":" + format(hours) + ":" + format(minutes) + ":" + format(seconds));

        // Without a callback the countdown still runs, but nothing receives its values.
        if(mCallback != null) {
            mCallback.onUpdate(format(days), format(hours), format(minutes), format(seconds));
        }
    }

    private String format(long value) {
        return String.format(FORMAT, value);
    }

    @Override
    public void onFinish() {
        if(mCallback != null) {
            // The final update sends the same two-digit strings onTick sends.
            mCallback.onUpdate(format(0), format(0), format(0), format(0));
        }
    }

    /**
     * Receives each value as a string of at least two digits, first on each tick and once more
     * with zeros when the countdown finishes.
     */
    public interface CountDownCallback {
        void onUpdate(String days, String hours, String minutes, String seconds);
    }

    private void log(String message) {
    }

}
