/*
 * Turns the purchases found in an Inventory into stored state, and reports the first active
 * product's SKU. checkPurchases scans seven fixed SKU names and records a SubscriptionStatus code
 * under "subscription_status_type". It then compares that result with LicenseMgr.isAppFullVersion
 * to decide whether to write the "product_purchased" flag. isActiveSubscription scans the same
 * SKUs but only reports the first match and writes nothing. Both keys live in the app's default
 * SharedPreferences, which other code using those keys shares.
 */
package com.obbemex.library.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.Inventory;
import com.obbemex.library.LicenseMgr;

public class IAPManager {

	/**
	 * Default SharedPreferences of the app; every write below uses commit(), so each value is
	 * persisted synchronously before the setter returns.
	 */
	private final SharedPreferences mSp;
	
	public class SubscriptionResult{
		public String skuName;
		
		public SubscriptionResult(String skuName){
			this.skuName = skuName;
		}
	}
	
	public IAPManager(Context context){
		mSp = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private void setSubscriptionStatus(int subscriptionType) {
		mSp.edit().putInt("subscription_status_type", subscriptionType).commit();
	}
	
	private void setPremium(boolean isPremium){
		mSp.edit().putBoolean("product_purchased", isPremium).commit();
	}

	/**
	 * A SKU counts as active whenever the inventory returns a non-null purchase for it; nothing
	 * else about the purchase is examined here.
	 */
	private boolean isSubscriptionActive(String skuName, Inventory inventory){
		return inventory.getPurchase(skuName) != null;
	}

	/**
	 * Checks the known SKUs in the inventory and stores the matching subscription
	 * status (monthly, yearly or lifetime) in sharedPrefs.
	 * @param inventory the purchase inventory
	 * @return true if any subscription or lifetime purchase is active
	 */
	private boolean checkForActiveSubscriptionAndSetStatus(Inventory inventory){
		boolean isMonthly 	= false;
		boolean isYearly 	= false;
		boolean isYearly50 	= false;
		boolean isYearly25 	= false;
		boolean isLifeTime	= false;
		boolean isLifeTime25= false;
		boolean isLifeTime50= false;
		
		//Check if the user has monthly subscription
		isMonthly = isSubscriptionActive("monthlysub", inventory);
		isYearly = isSubscriptionActive("yearlysub", inventory);
		isYearly50 = isSubscriptionActive("yearlysub50", inventory);
		isYearly25 = isSubscriptionActive("yearlysub25", inventory);
		isLifeTime = isSubscriptionActive("lifetimepurchase", inventory);
		isLifeTime25 = isSubscriptionActive("lifetimepurchase25", inventory);
		isLifeTime50 = isSubscriptionActive("lifetimepurchase50", inventory);
		
		// Monthly wins over yearly, and yearly over lifetime: owning both monthlysub and
		// lifetimepurchase stores MONTHLY (1). When no SKU matches, nothing is written here and
		// the caller decides the status.
		if( isMonthly ){
			setSubscriptionStatus(SubscriptionStatus.MONTHLY.getStatus());
			return true;
		}
		else if( isYearly || isYearly50 || isYearly25 ){
			setSubscriptionStatus(SubscriptionStatus.YEARLY.getStatus());
			return true;
		}
		else if( isLifeTime || isLifeTime50 || isLifeTime25 ){
			setSubscriptionStatus(SubscriptionStatus.LIFETIME.getStatus());
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true exactly when it writes the premium flag: active and not full version writes
	 * true, and inactive with full version writes false. Active with full version returns false
	 * and leaves the flag alone. Inactive without full version stores NONE (4) and returns false.
	 */
	private boolean checkSubscriptionAndSetPremium(Context context, Inventory inventory){
		if (checkForActiveSubscriptionAndSetStatus(inventory)) { // An active subscription is running!
			if (!LicenseMgr.isAppFullVersion(context)) { // If there is'nt a
															// full version
				setPremium(true);
				return true;
			}
		} else { // There is'nt an active subscription!
			if (LicenseMgr.isAppFullVersion(context)) { // If there is a full
														// version
				setPremium(false);
			
				return true;
			} else { // If there is'nt a premium status
				setSubscriptionStatus(SubscriptionStatus.NONE.getStatus());
			}
		}
		return false;
	}
	
	public boolean checkPurchases(Context context, Inventory inventory){
		return checkSubscriptionAndSetPremium(context, inventory);
	}

	/**
	 * Never returns null itself; with no owned SKU the result's skuName is null, so callers must
	 * check that field rather than the object.
	 */
	private SubscriptionResult isAnySubcriptionsActive(Inventory inventory) {
		boolean isMonthly 		= isSubscriptionActive("monthlysub", inventory);
		boolean isYearly 		= isSubscriptionActive("yearlysub", inventory);
		boolean isYearly50 		= isSubscriptionActive("yearlysub50", inventory);
		boolean isLifeTime 		= isSubscriptionActive("lifetimepurchase", inventory);
		boolean isLifeTime50 	= isSubscriptionActive("lifetimepurchase50", inventory);
		boolean isYearly25 		= isSubscriptionActive("yearlysub25", inventory);
		boolean isLifeTime25 	= isSubscriptionActive("lifetimepurchase25", inventory);
		
		// SKUs are tested in a fixed order and the first owned one is reported, so yearlysub25 is
		// returned ahead of any lifetime SKU even if both are owned.
		if( isMonthly )
			return new SubscriptionResult("monthlysub");
		else if( isYearly )
			return new SubscriptionResult("yearlysub");
		else if( isYearly50 )
			return new SubscriptionResult("yearlysub50");
		else if( isYearly25 )
			return new SubscriptionResult("yearlysub25");
		else if( isLifeTime )
			return new SubscriptionResult("lifetimepurchase");
		else if( isLifeTime50 )
			return new SubscriptionResult("lifetimepurchase50");
		else if( isLifeTime25 )
			return new SubscriptionResult("lifetimepurchase25");
		else 
			return new SubscriptionResult(null);	
	}
	
	public SubscriptionResult isActiveSubscription(Inventory inventory) {
		return isAnySubcriptionsActive(inventory);
	}
}
