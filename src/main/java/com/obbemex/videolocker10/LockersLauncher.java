/*
 * Shows a chooser dialog listing the lockers from a string array resource. Picking the first entry
 * starts the video locker in a fresh task. Picking the second broadcasts to the photo locker
 * package, passing the password taken from the launching intent. A dismissal, a pick, or an
 * incoming BROADCAST_ACTION all send BROADCAST_ACTION_SEND and finish, so the receiver registered
 * in onCreate is unregistered in onDestroy.
 */
package com.obbemex.videolocker10;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockActivity;

public class LockersLauncher extends SherlockActivity {
	
	public static final String BROADCAST_ACTION = "com.obbemex.videolocker10.LockersLauncher";
	public static final String BROADCAST_ACTION_SEND = "com.obbemex.photoLocker10.LockersLauncher";
	/**
	 * The click position is compared with these values, so they depend on the order of items in
	 * the locker_names array.
	 */
	private static final int VIDEO_LOCKER = 0;
	private static final int IMAGE_LOCKER = 1;
	private String password = "";
	
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clicks are delivered only after onCreate returns, so password is already filled when
		// startImageLocker reads it.
		showDialog();
		
		password = getPasswordFromIntent();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION);
		
		registerReceiver(mEndLauncherReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mEndLauncherReceiver);
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_SEND);
		sendBroadcast(intent);
	}
	
	public void showDialog(){
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.locker_names,
			    android.R.layout.simple_dropdown_item_1line);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setAdapter(adapter, mOnClickListener)
		.setTitle(R.string.choose_app);
		
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				sendBroadcast();
				finish();
			}
		});
		dialog.show();
		
	}
	
	private String getPasswordFromIntent(){
		String pass = "";
		// getStringExtra returns null when extras exist but lack LOCKER_PASS, so password can be
		// null as well as empty.
		if(getIntent().getExtras() != null){
			pass = getIntent().getStringExtra("LOCKER_PASS");
		}
		
		return pass;
	}
	
	private void startVideoLocker() {
		Intent i = new Intent(this, VideoLocker.class);
		// CLEAR_TASK together with NEW_TASK clears the existing task, so the video locker becomes
		// its root activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
	
	private void startImageLocker(){
		Intent i = new Intent();
		i.setAction(Constants.CUSTOM_INTENT_URI);
		i.setPackage(Constants.PHOTO_LOCKER_PACKAGE);
		i.putExtra("LOCKER_PASS", password);
		sendBroadcast(i);
		finish();
	}
	
	private BroadcastReceiver mEndLauncherReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			sendBroadcast();
			finish();
		}
	};
	
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
			switch (which) {
			case VIDEO_LOCKER:
				startVideoLocker();
				break;
			case IMAGE_LOCKER:
				startImageLocker();
				break;
			default:
				break;
			}
			
			// This runs for every position. Choosing a list item also dismisses the dialog, so the
			// dismiss listener then sends the same broadcast and finishes the activity.
			sendBroadcast();
		}

	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
