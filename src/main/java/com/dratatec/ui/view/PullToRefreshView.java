/*
 * Intercepts a downward drag once the list child is at its top, then moves the header by changing
 * its negative top margin. The three states PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING
 * decide the tip text and the arrow flip. mDownY and isDragging are shared between
 * onInterceptTouchEvent and onTouchEvent, so whichever sees the drag first arms it. While
 * REFRESHING, touches get the default handling until the owner calls onHeaderRefreshComplete, the
 * only way back to PULL_TO_REFRESH after a refresh.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

/**
 * A vertical container for one list or grid with a pull-down header above it. Pulling down while
 * the list shows its first row uncovers the header; letting go once it is fully shown calls
 * onHeaderRefresh and keeps the header showing until onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View mHeaderView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mUpdatedTextView;
	/**
	 * The full header height, measured in the constructor. It is both the hidden margin
	 * (-mHeaderHeight) and the pull needed before a release refreshes.
	 */
	private int mHeaderHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mTouchSlop;
	/**
	 * Reset to the finger's position when a drag starts, so the header starts from zero offset
	 * instead of jumping by the touch slop.
	 */
	private int mDownY;
	private boolean isDragging = false;
	private Animation mFlipAnimation;
	private Animation mReverseFlipAnimation;
	private OnHeaderRefreshListener mOnHeaderRefreshListener = null;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.draglistview_header, this, false);
		mArrowImageView = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mUpdatedTextView = (TextView) mHeaderView.findViewById(R.id.head_updatedTextView);
		// Measured by hand, because the header must be hidden above the top before any layout.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to the height pushes the header fully above the top, so it takes
		// no visible space until pulled.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);

		mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		// fillAfter keeps the arrow rotated after the flip ends, so it stays turned while the
		// state lasts.
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * Hides the header after a refresh and shows lastUpdated under its tip.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mUpdatedTextView.setText(lastUpdated);
		// A null text hides the line instead of leaving an empty row in the header.
		mUpdatedTextView.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
		setHeaderTopMargin(-mHeaderHeight);
		mProgressBar.setVisibility(View.GONE);
		mArrowImageView.setVisibility(View.VISIBLE);
		mArrowImageView.clearAnimation();
		mTipsTextView.setText(R.string.pulldown_action);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * True when the list shows its first row from the top, so a pull down belongs to the header.
	 */
	private boolean isListAtTop() {
		// Child 0 is the header added in the constructor, so the content is expected as the second
		// child.
		View content = getChildAt(1);
		if (!(content instanceof AdapterView)) {
			// Content that is not a list counts as at the top when it is not scrolled, or when no
			// content has been added yet.
			return content == null || content.getScrollY() == 0;
		}
		AdapterView<?> list = (AdapterView<?>) content;
		if (list.getChildCount() == 0) {
			return true;
		}
		// The first row must be the adapter's first and must not be scrolled above the list's top
		// padding.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh no gesture is taken from the list, so it keeps scrolling normally.
		if (mHeaderState == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward motion beyond the slop counts. Returning true takes the rest of the
			// gesture into onTouchEvent.
			if (ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mDownY = (int) ev.getY();
				isDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeaderState == REFRESHING) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = (int) event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging) {
				// Touches that reach here without interception still need the slop and top checks
				// before a drag starts.
				if (event.getY() - mDownY <= mTouchSlop || !isListAtTop()) {
					return true;
				}
				mDownY = (int) event.getY();
				isDragging = true;
			}
			// The cast binds before the division, so a 151 px move gives 151 / 2 = 75, and upward
			// moves clamp to 0. With mHeaderHeight 60, the margin becomes 15 and the state
			// switches to RELEASE_TO_REFRESH.
			int offset = Math.max(0, (int) (event.getY() - mDownY) / RATIO);
			setHeaderTopMargin(offset - mHeaderHeight);
			// The state changes only when the offset crosses the height, so each flip animation
			// runs once per crossing rather than on every move.
			if (offset >= mHeaderHeight && mHeaderState != RELEASE_TO_REFRESH) {
				mTipsTextView.setText(R.string.release_action);
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mFlipAnimation);
				mHeaderState = RELEASE_TO_REFRESH;
			} else if (offset < mHeaderHeight && mHeaderState == RELEASE_TO_REFRESH) {
				mTipsTextView.setText(R.string.pulldown_action);
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mReverseFlipAnimation);
				mHeaderState = PULL_TO_REFRESH;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			if (mHeaderState == RELEASE_TO_REFRESH) {
				// Margin 0 pins the fully shown header in place for the refresh.
				setHeaderTopMargin(0);
				mArrowImageView.clearAnimation();
				mArrowImageView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mTipsTextView.setText(R.string.status_loading);
				mHeaderState = REFRESHING;
				if (mOnHeaderRefreshListener != null) {
					// By now the header already shows the loading state. The listener must later
					// call onHeaderRefreshComplete to hide it.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				// Released short of the full height, the header slides back out of view and no
				// refresh happens.
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The params are set again after changing the margin so the container is laid out anew.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
