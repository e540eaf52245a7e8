/*
 * Reads and writes licensing flags stored in the app's default SharedPreferences. The static
 * helpers each look up those preferences from the Context they are given. They report a full
 * version when either the purchase flag or the cross-purchase flag is set, and they store the
 * cross-purchase and ex-subscriber flags. The constructor keeps a context and its preferences for
 * the private instance readers.
 */
package com.obbemex.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressLint("DefaultLocale")
public class LicenseMgr {
	
	protected Context mCtx;
	protected SharedPreferences sp;
	
	/**
	 * In-App Sharedpreference key
	 */
	public static final String PURCHASED_SHARED_KEY = "product_purchased";
	
	/**
	 * Cross purchased with another product; stored as a boolean
	 */
	public static final String CROSS_PURCHASED_SHARED_KEY = "cross_product_purchased";
	
	/**
	 * Stored as an int, not a boolean.
	 */
	public static final String SUBSCRIPTION_STATUS_SHARED_KEY = "subscription_status_type";
	
	/**
	 * Boolean flag that setExSubscriber writes and isExSubscriber reads.
	 */
	public static final String EX_SUBSCRIBER = "ex_photolocker_subscriber";
	 
	public LicenseMgr(Context ctx){
		mCtx = ctx;
		sp = PreferenceManager.getDefaultSharedPreferences(mCtx) ;
	}
 
	
	private	boolean isProductPurchased(){
		return sp.getBoolean(PURCHASED_SHARED_KEY, false);
	}
	

	private boolean isSubscribed(){
		return sp.getBoolean(PURCHASED_SHARED_KEY, false) ;
	} 

 
	/**
	 * Both flags default to false, so an install with nothing stored counts as the free version.
	 */
	public	static boolean isAppFullVersion(Context ctx){
		return isProductPurchased(ctx) || isCrossProductPurchased(ctx) ;  
	}
	
	
	public	static boolean isFreeVersion(Context ctx){
		return !isAppFullVersion(ctx);
	}

	private static boolean isProductPurchased(Context ctx) {
		 return PreferenceManager.getDefaultSharedPreferences(ctx)
               .getBoolean(LicenseMgr.PURCHASED_SHARED_KEY, false);
	}

	public static boolean isCrossProductPurchased(Context ctx) {
		 return PreferenceManager.getDefaultSharedPreferences(ctx)
               .getBoolean(LicenseMgr.CROSS_PURCHASED_SHARED_KEY, false);
	}

	/**
	 * commit writes synchronously, so a read made right after this call sees the new value.
	 */
	public static void setCrossProductPurchased(Context ctx, boolean purchased) {
		 PreferenceManager.getDefaultSharedPreferences(ctx).edit()
         		.putBoolean(LicenseMgr.CROSS_PURCHASED_SHARED_KEY, purchased).commit();
	}

	/**
	 * Returns 4 when no status has ever been stored.
	 */
	public static int getSubscriptionStatus(Context ctx) {
		 return PreferenceManager.getDefaultSharedPreferences(ctx)
               .getInt(LicenseMgr.SUBSCRIPTION_STATUS_SHARED_KEY, 4);
	}
	
	public static void setExSubscriber(Context ctx, boolean b) {
		 PreferenceManager.getDefaultSharedPreferences(ctx).edit()
         		.putBoolean(EX_SUBSCRIBER, b).commit();
	}	
	
	public static boolean isExSubscriber(Context ctx) {
		 return PreferenceManager.getDefaultSharedPreferences(ctx)
               .getBoolean(EX_SUBSCRIBER, false);
	}
	
}
