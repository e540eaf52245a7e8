/*
 * Runs a one-time promotion window kept in its own SharedPreferences file. The first launch() call
 * opens a seven-day window by storing the enabled flag, a start time and an end time. Later calls
 * do nothing until the end time passes. After that, disablePromo clears the window and sets a stop
 * flag, and from then on launch() returns at once. Only reset() clears that stop flag, by wiping
 * the whole file. A separate cancel counter, raised by increaseCancelLimit, reports the limit
 * reached at two and is removed on disable.
 */
package com.obbemex.library.inapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class WelcomePromoManager {
	
	private static final String SHARED_PREFS_NAME 			= "com.obbemex.videolocker.promo";
	/**
	 * Equals 86,400,000 ms; the product fits in an int before widening to long, and launch
	 * multiplies it by PROMO_DAYS as a long.
	 */
	public static final long DAYS_IN_MILLISECONDS 			= 24 * 60 * 60 * 1000;
	private static final int PROMO_DAYS						= 7;
	private static final int CANCEL_LIMIT					= 2;
	
	private static final String PREFS_PROMO_ENABLED 		= SHARED_PREFS_NAME + ".enabled";
	private static final String PREFS_PROMO_DAYS 			= SHARED_PREFS_NAME + ".days";
	private static final String PREFS_PROMO_START_DATE 		= SHARED_PREFS_NAME + ".start_date";
	private static final String PREFS_PROMO_END_DATE 		= SHARED_PREFS_NAME + ".end_date";
	private static final String PREFS_DISABLE_PROMO 		= SHARED_PREFS_NAME + ".disabled";
	private static final String PREFS_LAUNCH_COUNT 			= SHARED_PREFS_NAME + ".launch_count";
	private static final String PREFS_DATE_LAUNCHED 		= SHARED_PREFS_NAME + ".date_launch";
	private static final String PREFS_CANCEL_LIMIT			= SHARED_PREFS_NAME + ".cancel_limit";
    
	private final SharedPreferences prefs;
	
	private static final int PROMO_MIN = 20;
	private static final int PROMO_MAX = 30;
	private static final int LAUNCHES_UNTIL_PROMPT = 20;
	private static final int INVALID = -1;

	
    public WelcomePromoManager(Context context) {
    	 prefs = context.getSharedPreferences(SHARED_PREFS_NAME, 0);
    }

    /**
     * The promotion day start and end date pick up the current date when
     * calling the method for the first time.
     * 
     */
	public void launch(){

		// Checked before the enabled flag so a finished promotion can never restart: disablePromo
		// sets this flag while clearing the enabled one.
		if( isPromoStop() ){
			return;
		}
		
		if( isPromoEnabled() == true ){
			if( isPromotionPeriodOver() == true)
				disablePromo();
			return;
		}
		
		SharedPreferences.Editor editor;
		long currentTime;
		
		editor = prefs.edit();
		currentTime = System.currentTimeMillis();
		
		// With currentTime t, the window ends at t + 604,800,000 ms, seven days later.
		editor.putBoolean(PREFS_PROMO_ENABLED, true)
			  .putLong(PREFS_PROMO_START_DATE, currentTime)
			  .putLong(PREFS_PROMO_END_DATE, currentTime + (DAYS_IN_MILLISECONDS * PROMO_DAYS));
		
		editor.commit();
		
    }
	
	public void reset(){
		prefs.edit().clear().commit();
	}
	
	/**
	 * Checks if promotion period is over.
	 * 
	 */
	public boolean isPromotionPeriodOver(){
		// With no stored end date, the default 0 makes this true for any current time, so an
		// absent window counts as over.
		if( System.currentTimeMillis() >= getPromoEndDate() )
			return true;
		else 
			return false;
	}
	
	public boolean isPromoStop(){
		return prefs.getBoolean(PREFS_DISABLE_PROMO, false);
	}
	
	public boolean isPromoEnabled(){
		return prefs.getBoolean(PREFS_PROMO_ENABLED, false);
	}
	
	public boolean isCancelLimitReached(){
		// The counter defaults to 0 when absent, so two increaseCancelLimit calls reach the limit.
		if( getCancelLimit() >= CANCEL_LIMIT ){
			return true;
		}else
			return false;
	}
	
	public long getPromoStartDate(){
		return prefs.getLong(PREFS_PROMO_START_DATE, 0);
	}
	
	public long getPromoEndDate(){
		return prefs.getLong(PREFS_PROMO_END_DATE, 0);
	}
	
	public void disablePromo(){
		// Removes the window times and the cancel counter, so getPromoStartDate and
		// getPromoEndDate fall back to 0. PREFS_PROMO_DAYS and the launch keys are kept.
		prefs.edit().putBoolean(PREFS_PROMO_ENABLED, false)
			.putBoolean(PREFS_DISABLE_PROMO, true)
			.remove(PREFS_PROMO_START_DATE)
			.remove(PREFS_PROMO_END_DATE)
			.remove(PREFS_CANCEL_LIMIT)
			.commit();
	}
	
	private long getFirstLaunchDate(){
		return prefs.getLong(PREFS_DATE_LAUNCHED, 0);
	}
	
	private int setPromoDays(){
		// Picks a value from 20 to 30 inclusive, stores it and returns it.
		int daysUntilPrompt = randInt(PROMO_MIN, PROMO_MAX);
		prefs.edit().putInt(PREFS_PROMO_DAYS, daysUntilPrompt).commit();
		return daysUntilPrompt;
	}
	
	public void increaseCancelLimit(){
		prefs.edit().putInt(PREFS_CANCEL_LIMIT, (getCancelLimit() + 1)).commit();
	}
	
	public int getCancelLimit(){
		return prefs.getInt(PREFS_CANCEL_LIMIT, 0);
	}
	
	private int getPromoDays(){
		return prefs.getInt(PREFS_PROMO_DAYS, INVALID);
	}
	
    /**
     * Requires max >= min; otherwise the bound passed to nextInt is not positive and it throws
     * IllegalArgumentException. A new Random is created on each call.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
    
    @Override
    public String toString(){
    	
    	// Builds a multi-line debug summary. Stored times of 0 print as Not Available, and other
    	// times use the default-locale SimpleDateFormat pattern.
    	return 
    	  new StringBuilder().append("Promo Enabled: ").append(isPromoEnabled() ?  "true" : "false").append("\n").toString()
    	+ new StringBuilder().append("Promo Start: "  ).append(getPromoStartDate() == 0 ? "Not Available" : new SimpleDateFormat().format(new Date(getPromoStartDate())) ).append("\n").toString()
    	+ new StringBuilder().append("Promo End: "    ).append(getPromoEndDate() == 0 ? "Not Available" : new SimpleDateFormat().format(new Date(getPromoEndDate())) ).append("\n").toString()
    	+ "Launch Counter: " + prefs.getLong(PREFS_LAUNCH_COUNT, 0) + "/" + (LAUNCHES_UNTIL_PROMPT) + "\n"
    	+ "Current Time: " + new SimpleDateFormat().format(new Date(System.currentTimeMillis())) + "\n";
    	
    }
	
	
}
