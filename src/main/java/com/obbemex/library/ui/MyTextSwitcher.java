package com.obbemex.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.AnimRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obbemex.library.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will animate series of {@link String} array.
 * 
 * 
 * How to use it in Activity or Fragment:
 * 
 * 1) call {@link #setData(String[])} method; 
 * 2) call {@link #startAnimation()} to start animation.
 * 
 * If desire to stop animation, call {@link #stopAnimation()}
 *
 */
public class MyTextSwitcher extends TextSwitcher {

	public static final String DEFAULT_TIMER_NAME = "com.obbemex.library.ui.MyTextSwitcher";
	private static final int DEFAULT_DELAY = 1000; // 1 second
	public static final int INVALID = -1;

	private String[] mTextArr;
	private int mDelay = DEFAULT_DELAY;
	@AnimRes private int mAnimationInId = android.R.anim.slide_in_left, mAnimationOutId = android.R.anim.slide_out_right;
	private int mAnimationInDuration = INVALID, mAnimationOutDuration = INVALID;
	@LayoutRes private int mLayoutId;
	private int mCurrentPos = 0;

	/**
	 * The Handler is bound to the thread that constructs the view. Timer tasks run on the Timer's
	 * own thread, so setText is posted back through it.
	 */
	private Handler mHandler = new Handler();
	private Timer timer;
	private boolean mRestartOnAttach;

	public MyTextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyTextSwitcher);

			final int dataId = ta.getResourceId(R.styleable.MyTextSwitcher_mtsData, 0);
			mLayoutId = ta.getResourceId(R.styleable.MyTextSwitcher_mtsLayoutId, 0);
			mAnimationInId = ta.getResourceId(R.styleable.MyTextSwitcher_mtsAnimationInId,
					android.R.anim.slide_in_left);
			mAnimationOutId = ta.getResourceId(R.styleable.MyTextSwitcher_mtsAnimationOutId,
					android.R.anim.slide_out_right);
			// INVALID (-1) means keep the duration defined in the animation resource.
			mAnimationInDuration = ta.getInteger(R.styleable.MyTextSwitcher_mtsAnimationInDuration,
					INVALID);
			mAnimationOutDuration = ta.getInteger(
					R.styleable.MyTextSwitcher_mtsAnimationOutDuration, INVALID);
			mDelay = ta.getInt(R.styleable.MyTextSwitcher_mtsAnimationDelay, DEFAULT_DELAY);

			if (dataId != 0) {
				mTextArr = getResources().getStringArray(dataId);
			}

			// makeView inflates this layout, so a missing id fails at construction instead of at
			// the first switch.
			if (mLayoutId == 0) {
				throw new IllegalArgumentException(
						"Layout Id needs to be specified");
			}
			if (ta != null) {
				ta.recycle();
			}
		}
		init(context);
	}

	public MyTextSwitcher(Context context) {
		super(context);
		init(context);
	}
	
	private void init(final Context context) {
		setFactory(new ViewSwitcher.ViewFactory() {
			@Override // mtsLayoutId
			public View makeView() { 
				// The layout's root must be a TextView, or this cast throws. Without a layout id, as
				// from the code-only constructor, a plain TextView is used.
				TextView t = mLayoutId == 0 ? new TextView(context) : (TextView) View.inflate(context, mLayoutId, null);
				t.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return t;
			}
		});
		
		Animation out = AnimationUtils.loadAnimation(context, mAnimationOutId);
		Animation in = AnimationUtils.loadAnimation(context, mAnimationInId);
		
		if (mAnimationInDuration != INVALID) in.setDuration(mAnimationInDuration);
		if (mAnimationOutDuration != INVALID) out.setDuration(mAnimationOutDuration);
		
		setInAnimation(in);
		setOutAnimation(out);
	}

	/**
	 * Data that is going to appear
	 * @param text
	 */
	public void setData(String[] text) {
		mTextArr = text;
	}

	/** 
	 * Different surfaces start this animation based on need. For example, 
	 * they might start it in the onResume, onCreate etc... 
	 */
	public void startAnimation() {
		// mTextArr must be set, through setData or mtsData, before this call. A running timer is
		// stopped first, so only one schedule runs. An empty array shows nothing, and a single
		// item is shown once; neither starts a timer.
		stopAnimation();
		if (mTextArr.length == 0) return;
		if (mTextArr.length == 1) {
			setText(nextText());
			return;
		}
		// stopAnimation drops the cancelled Timer because a cancelled Timer cannot schedule again,
		// so a fresh one is made here.
		if (timer == null)
			timer = new Timer(DEFAULT_TIMER_NAME);
		
		// The first switch runs immediately, then one runs every mDelay ms at a fixed rate.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setText(nextText());
					}
				});
			}

		}, 0, mDelay);
	}

	/** 
	 * Stops the text switching by cancelling the timer.
	 */
	public void stopAnimation() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * A running animation is stopped on detach, so its timer no longer holds the view, and started
	 * again on re-attach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mRestartOnAttach = timer != null;
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRestartOnAttach) {
			mRestartOnAttach = false;
			startAnimation();
		}
	}

	/**
	 * 
	 * @param ms #1000 = 1 second
	 */
	public void setTextSwitchingDelay(int ms) {
		// The running schedule keeps its old period. The new delay applies from the next
		// startAnimation.
		mDelay = ms;
	}
	
	/**
	 * At the same call {@link #setAnimationInDuration(int)} and {@link #setAnimationOutDuration(int)}
	 * @param duration1 ms
	 * @param duration2 ms
	 */
	public void setAnimationDuration(int duration1, int duration2) {
		setAnimationInDuration(duration1);
		setAnimationOutDuration(duration2);
	}
	
	public void setAnimationOutDuration(int ms) {
		mAnimationOutDuration = ms;
		// The animation is reloaded from its resource, so only the new duration differs from the
		// resource.
		Animation out = AnimationUtils.loadAnimation(getContext(), mAnimationOutId);
		out.setDuration(ms);
		setOutAnimation(out);
	}
	
	public void setAnimationInDuration(int ms) {
		mAnimationInDuration = ms;
		Animation in = AnimationUtils.loadAnimation(getContext(), mAnimationInId);
		in.setDuration(ms);
		setInAnimation(in);
	}

	protected String nextText() {
		// The position advances before reading, so ["a","b","c"] shows b, c, a, b and so on. With
		// one item it shows index 0.
		mCurrentPos++;
		if (mCurrentPos >= mTextArr.length) mCurrentPos = 0;
		return mTextArr[mCurrentPos];
	}
}
