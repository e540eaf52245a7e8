/*
 * Repeats a MenuItemAnimation on a timer. startRepeatAnimation posts a runnable after the
 * first-start delay. The runnable starts the animation and reposts itself after the
 * between-animation delay, until stopAnimation removes it. All delays are in milliseconds and
 * default to 5000.
 */
package com.obbemex.library.menu;

import android.os.Handler;

public class MenuItemAnimationRepeatHandler implements IMenuItemAnimationHandler{
	public static final int DEFAULT_DELAY_BETWEEN_ANIMATION = 5000;
	
	private long mDelayBetweenAnimation = DEFAULT_DELAY_BETWEEN_ANIMATION;
	private long mStartDelayFirstAnimation = DEFAULT_DELAY_BETWEEN_ANIMATION;
	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper; that
	 * thread must have one, and the animation runs on it.
	 */
	private Handler mHandler = new Handler();
	private MenuItemAnimation mMenuItemAnimation;
	private boolean mIsEnabled = true;
	
	private Runnable mAnimationRunnable = new Runnable() {
		
		@Override
		public void run() {
			mMenuItemAnimation.start();
			mHandler.postDelayed(this, mDelayBetweenAnimation);
		}
	};
	
	public MenuItemAnimationRepeatHandler(){
		mMenuItemAnimation = new MenuItemAnimation();
	}
	
	@Override
	public void setDelayBetweenAnimation(int animationDelay) {
		mDelayBetweenAnimation = animationDelay;
	}

	@Override
	public void setMenuItemAnimation(MenuItemAnimation menuItemAnimation) {
		mMenuItemAnimation = menuItemAnimation;
	}

	@Override
	public void startRepeatAnimation() {
		// Removing first keeps repeated calls from stacking several loops. setEnabled(false) only
		// blocks new starts; a loop already running continues until stopAnimation.
		mHandler.removeCallbacks(mAnimationRunnable);
		if( mIsEnabled){
			mHandler.postDelayed(mAnimationRunnable, mStartDelayFirstAnimation);
		}
	}

	@Override
	public void stopAnimation() {
		mHandler.removeCallbacks(mAnimationRunnable);
	}
	
	@Override
	public void setEnabled(boolean isEnabled){
		mIsEnabled = isEnabled;
	}
	
	@Override
	public void setStartDelayFirstAnimation(int startDelayFirstAnimation){
		mStartDelayFirstAnimation = startDelayFirstAnimation;
	}

}
