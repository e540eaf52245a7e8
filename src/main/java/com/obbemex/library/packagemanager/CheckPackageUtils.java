/*
 * Answers whether companion apps are installed, by passing fixed lite and pro package names to
 * PackageUtils with the context's PackageManager. It also reads a link action and a password extra
 * from incoming intents. checkIntent and getPassword are independent, and nothing here requires
 * calling one before the other.
 */
package com.obbemex.library.packagemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class CheckPackageUtils {
	
	public static final String EXTRA_PASSWORD = "com.obbemex.password";
	public static final String ACTION_PASSWORD_LINK = "com.obbemex.action.linked";
	
	public static final String PACKAGE_NAME_PL_LITE = "com.obbemex.photoLocker";
	public static final String PACKAGE_NAME_PL_PRO = "com.obbemex.photoLocker10";
	
	public static final String PACKAGE_NAME_PWL_LITE = "com.obbemex.passwordlocker";
	public static final String PACKAGE_NAME_PWL_PRO = "com.obbemex.passwordlocker10";
	
	private Context mContext;
	private PackageManager mPackageManager;
	
	public CheckPackageUtils(Context context){
		mContext = context;
		mPackageManager = mContext.getPackageManager();
	}
	
	public boolean isPhotoLockerInstalled(){
		return isPackageInstalled(PACKAGE_NAME_PL_LITE);
	}
	
	public boolean isPhotoLockerProInstalled(){
		return isPackageInstalled(PACKAGE_NAME_PL_PRO);
	}
	
	/**
	 * True if either the lite or the pro package is present; the pro check runs only when the lite
	 * one is missing.
	 */
	public boolean isAnyVersionOfPasswordLockerInstalled(){
		return ( isPackageInstalled(PACKAGE_NAME_PWL_LITE) || isPackageInstalled(PACKAGE_NAME_PWL_PRO) );
	}
	
	public boolean isAnyVersionOfPhotoLockerInstalled(){
		return (isPhotoLockerInstalled() || isPhotoLockerProInstalled());
	}
	
	private boolean isPackageInstalled(String packageName) {
		return PackageUtils.isPackageInstalled(mPackageManager, packageName);
	}
	
	/**
	 * Checks if ACTION_PASSWORD_LINK is passed to the intent
	 * 
	 *    <intent-filter>
     *     	<action android:name="com.obbemex.action.linked" />
     *     	<category android:name="android.intent.category.DEFAULT" />
     *	</intent-filter>
	 *
	 * @param intent containing intent info
	 * @return true / false
	 */
	public boolean checkIntent(Intent intent){
		String action = null;
		
		if( intent == null )
			return false;
		
		action = intent.getAction();
		
		// Matches only the exact action string; a null, empty or different action gives false.
		if( TextUtils.isEmpty(action) == false ){
			if( action.equals(ACTION_PASSWORD_LINK) ){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the EXTRA_PASSWORD extra of the intent, or null if there is none.
	 */
	public String getPassword(Intent intent){
		String password = null;
		
		if( intent == null )
			return null;
		
		// getStringExtra gives null when the extra is absent, so a null intent and a missing extra
		// both yield null.
		password = intent.getStringExtra(EXTRA_PASSWORD);
		
		if( password == null )
			return null;
			
		return password;
	}
	
}
