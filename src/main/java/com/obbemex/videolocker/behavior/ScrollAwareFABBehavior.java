/*
 * Slides a floating action button down and out once content has scrolled up by more than the
 * button's height, and slides it back as soon as scrolling reverses. onNestedPreScroll adds up the
 * vertical deltas since the last change of direction and makes the decision. hide and show run 200
 * ms translation animations whose listeners clear the mIsHiding and mIsShowing flags. These flags
 * keep an animation from being restarted while it runs, and a cancelled animation hands over to
 * the opposite one.
 */
package com.obbemex.videolocker.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final String TAG = "ScrollAwareFABBehavior";
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Signed sum of dy since the scroll direction last flipped; a positive value means the content
     * moved up.
     */
    private int mDySinceDirectionChange;
    private boolean mIsShowing;
    private boolean mIsHiding;

    /**
     * The Context and AttributeSet constructor lets a layout name this behavior in its
     * app:layout_behavior attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

        // When the new dy has the opposite sign to the running sum, the sum is reset, so only
        // scrolling in the current direction counts. For example, a sum of 40 followed by dy of -5
        // gives -5, not 35.
        if ((dy > 0 && mDySinceDirectionChange < 0) || (dy < 0 && mDySinceDirectionChange > 0)) {
            ViewCompat.animate(child).cancel();
            mDySinceDirectionChange = 0;
        }
        mDySinceDirectionChange += dy;

        // dy: +:move up -:move down
        // move up větší jak vic jak velikost FAB => a stav FAB je = visible (0) a nezobrazuje se animace
        if (mDySinceDirectionChange > child.getHeight() && child.getVisibility() == View.VISIBLE && !mIsHiding) {
            hide(child);
        //move down větší jak 0 => pokud není viditelny
        } else if (mDySinceDirectionChange < 0 && child.getVisibility() == View.INVISIBLE && !mIsShowing) {
            show(child);
        }
    }

    private void hide(final View view) {
        // The button becomes INVISIBLE only when the slide ends. Until then the visibility check
        // still sees VISIBLE, and this flag blocks a second hide.
        mIsHiding = true;
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(view)
                .translationY(view.getHeight())
                .setInterpolator(INTERPOLATOR).setDuration(200);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsHiding = false;
                if (!mIsShowing)
                    show(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        animator.start();
    }

    private void show(final View view) {
        mIsShowing = true;
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(view)
        .translationY(0)
        .setInterpolator(INTERPOLATOR).setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button is made visible at the start so that it is drawn while it slides back
                // in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsShowing = false;
                if (!mIsHiding)
                    hide(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        animator.start();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Because only vertical scrolls are accepted, onNestedPreScroll is called only for
        // vertical nested scrolling.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
