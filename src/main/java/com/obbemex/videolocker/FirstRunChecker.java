/*
 * Keeps a first-run flag in the default shared preferences that reads as not completed until
 * firstRunCompleted writes false with a synchronous commit. The two query methods always return
 * opposite values.
 */
package com.obbemex.videolocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FirstRunChecker {

	public static final String EXTRA_FIRST_RUN = "extras.is_first_run";
	
	private SharedPreferences mSp;
	
	public FirstRunChecker(Context context) {
		mSp = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void firstRunCompleted() {
		mSp.edit().putBoolean(EXTRA_FIRST_RUN, false).commit();
	}
	
	public boolean isFirstRunNotCompleted() {
		return mSp.getBoolean(EXTRA_FIRST_RUN, true);
	}
	
	public boolean isFirstRunCompleted() {
		return mSp.getBoolean(EXTRA_FIRST_RUN, true) == false;
	}
}
