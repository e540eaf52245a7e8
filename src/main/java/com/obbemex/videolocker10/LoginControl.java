/*
 * Broadcasts the logout action, then opens the login screen in a fresh task. If the "mStealthMode"
 * preference is on, no screen is started.
 */
package com.obbemex.videolocker10;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class LoginControl {
	
	public static void startLoginScreen(Context ctx){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.package.ACTION_LOGOUT");
		ctx.sendBroadcast(broadcastIntent);
		
		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("mStealthMode", false);
		if(!isStealthMode){
			ctx.startActivity(new Intent(ctx, LoginScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

}
