/*
 * Maps each subscription state to the integer code that IAPManager stores; getStatusByValue turns
 * a stored code back into its constant.
 */
package com.obbemex.library.inapp;

public enum SubscriptionStatus {
	MONTHLY(1),
	YEARLY(2),
	PREMIUM(3),
	NONE(4),
	LIFETIME(5);
	
	int status = 0;
	
	SubscriptionStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	public static SubscriptionStatus getStatusByValue(int status){
		for( SubscriptionStatus s : SubscriptionStatus.values() ){
			if( s.getStatus() == status)
				return s;
		}
		// Codes outside 1 to 5, such as a default 0, yield null.
		return null;
	}
	
}
