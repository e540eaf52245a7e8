/*
 * Tracks which of three interstitial stages a screen is in: idle, preparation or interstitial. The
 * stage is one int that survives recreation by being written to and read back from the
 * saved-instance Bundle.
 */
package com.obbemex.videolocker;

import android.os.Bundle;

public class AppInterstitialState {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARATION = 2;
    public static final int STATE_INTERSTITIAL = 3;

    public static final String EXTRA_MODE = "Interstitial_Mode";

    private int mMode = STATE_IDLE;

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_MODE, mMode);
    }

    /**
     * A null Bundle keeps the current mode. A Bundle without the key resets it to idle.
     */
    public void onRestore(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;

        mMode = savedInstanceState.getInt(EXTRA_MODE, STATE_IDLE);
    }

    public boolean isIdle() {
        return mMode == STATE_IDLE;
    }

    public boolean isPrepared() {
        return mMode == STATE_PREPARATION;
    }

    public boolean isInterstitial() {
        return mMode == STATE_INTERSTITIAL;
    }

    public void idle() {
        mMode = STATE_IDLE;
    }

    public void prepare() {
        mMode = STATE_PREPARATION;
    }

    public void interstitial() {
        mMode = STATE_INTERSTITIAL;
    }

    public int getMode() {
        return mMode;
    }
}
