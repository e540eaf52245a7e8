/*
 * Shows one album's videos in a VideoFragment, inside a FrameLayout that is built in code and
 * filled from the album id, name and path in the launching intent. The activity closes on the
 * logout broadcast or when the Up button is pressed. onPause stamps the time on the shared
 * MyApplication. onResume compares the time since that stamp with a delay: normally 5 s, or 3
 * hours when the video mode was VIEWING. If the delay is exceeded, it sends the user to the login
 * screen. The video mode survives recreation through the saved state, and a VIEWING mode is turned
 * back to IDLE once it has been used.
 */
package com.obbemex.videolocker10;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import fragments.SortDialog;
import fragments.VideoFragment;
import fragments.VideoFragment.VIDEO_MODE;

public class AlbumContents extends SherlockFragmentActivity implements SortDialog.OnSaveClick {
	private String TAG = "TAG";
	private VideoFragment videoFragment;
	private String albumName, albumPath;
	
	private long albumId;
	/**
	 * A fixed id lets findFragmentById locate the fragment the framework restores into this
	 * container after recreation.
	 */
	private static final int CONTENT_VIEW_ID = 11111128;
	private VIDEO_MODE vmode;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is live for the whole lifetime
	 * of the activity.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
	   	setContentView(frame, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		
	    Intent i = getIntent();
	    // The intent must carry extras; if getExtras() returns null, these calls throw a
	    // NullPointerException.
	    albumId = i.getExtras().getLong("_id");
	    albumName = i.getExtras().getString("name");
	    albumPath = i.getExtras().getString("path");
	    
	    ActionBar actionbar = getSupportActionBar(); 
	    actionbar.setTitle(albumName);
		actionbar.setDisplayHomeAsUpEnabled(true);
	    
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the restored fragment already sits in the container, so it is reused;
		// adding a new one would stack a second fragment.
		Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);
		if (f != null)
			videoFragment = (VideoFragment) f;
		else {
			videoFragment = new VideoFragment(albumName, albumPath, albumId);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(CONTENT_VIEW_ID, videoFragment).commit();
		}
		
		// A mode saved before recreation takes precedence over the fragment's own mode in
		// onResume.
		if (savedInstanceState != null) {
			String mode = savedInstanceState.getString("vmode");
			vmode = mode == null ? null : VIDEO_MODE.valueOf(mode);
		}
		registerLogoutReceiver();
	}
	
	private void registerLogoutReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(receiver, intentFilter);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
        case android.R.id.home:
        	finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFragment != null) {
        	outState.putString("vmode", videoFragment.getVideoMode().name());
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	
		// This is the fallback of 5000 ms, used when there is no fragment to ask for a mode.
		long delayBeforeLogout = 1000 * 5;
		if (videoFragment != null) {
			delayBeforeLogout = getTimingAndResetVideoMode( vmode == null 
					? videoFragment.getVideoMode() : vmode);
		}
		MyApplication app = (MyApplication)getApplication();
		// Example: paused at t and resumed at t+6000 in IDLE mode gives 6000 > 5000, so the login
		// screen opens; in VIEWING mode the limit is 10,800,000 ms.
		if (System.currentTimeMillis() - app.mLastPause  > delayBeforeLogout) 
			LoginControl.startLoginScreen(this);
	}
    
	/**
	 * The VIEWING allowance is used up here: the fragment is set to IDLE and the saved mode is
	 * cleared, so the next resume falls back to 5 s unless viewing is set again.
	 */
	private long getTimingAndResetVideoMode(VIDEO_MODE vmode) {
		long delayBeforeLogout = 1000 * 5;
		if (vmode == VIDEO_MODE.VIEWING) {
			// 3 hours while a video is being watched
			delayBeforeLogout = 10800000L;
			videoFragment.setVideoMode(VIDEO_MODE.IDLE);
			this.vmode = null;
		}
		return delayBeforeLogout;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication app = (MyApplication)getApplication();
		// Other code reads this stamp too; CalculatorWidget sets it just before it launches
		// VideoLocker.
		app.mLastPause = System.currentTimeMillis();
	}

	@Override
	public void onSave(int sortType, int sortOrder) {
		if (videoFragment != null)
			videoFragment.saveTypeAndOrder(sortType, sortOrder);
	}
}
