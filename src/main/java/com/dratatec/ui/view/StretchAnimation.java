/*
 * Holds one animated number, dsize, for an owner that reads it while measuring. startAnimation
 * builds a fresh ValueAnimator on each call. Each frame stores the value, then requests layout on
 * the given view so the owner measures again with it.
 */
package com.dratatec.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Runs getDsize() from 0 up to maxSize - minSize over the duration and asks the animated view for
 * a new layout at each step; the owner (StretchBar) reads getDsize() while measuring: the item
 * that shrinks gets max - dsize and the one that grows min + dsize. animationEnd is called at the
 * end.
 */
public class StretchAnimation {

	/** The direction the owner stretches its items in. */
	public enum TYPE {
		horizontal, vertical
	}

	public interface AnimationListener {
		void animationEnd(View view);
	}

	private int mMaxSize;
	private int mMinSize;
	private int mDuration;
	/**
	 * Starts at 0 and keeps its last value after a run ends, so it reads maxSize - minSize until a
	 * new run begins.
	 */
	private int mDsize = 0;
	private Interpolator mInterpolator = null;
	private AnimationListener mListener = null;

	public StretchAnimation(int maxSize, int minSize, TYPE type, int duration) {
		mMaxSize = maxSize;
		mMinSize = minSize;
		mDuration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setOnAnimationListener(AnimationListener listener) {
		mListener = listener;
	}

	public int getDsize() {
		return mDsize;
	}

	public void startAnimation(final View view) {
		// With maxSize 300 and minSize 100, the value runs from 0 to 200: the shrinking item goes
		// from 300 to 100 and the growing one from 100 to 300.
		ValueAnimator animator = ValueAnimator.ofInt(0, mMaxSize - mMinSize);
		animator.setDuration(mDuration);
		// Without a set interpolator, the ValueAnimator default applies.
		if (mInterpolator != null) {
			animator.setInterpolator(mInterpolator);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mDsize = (Integer) animation.getAnimatedValue();
				view.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener != null) {
					mListener.animationEnd(view);
				}
			}
		});
		animator.start();
	}
}
