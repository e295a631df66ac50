/*
 * A ListView with pull-down-to-refresh at the top and pull-up-to-load-more at the bottom, plus a
 * tap target on the footer that also loads more. Each touch event goes to the header handlers and
 * then to the footer (_B) handlers. Each side compares finger travel with where it started
 * recording and moves its view by changing padding. onScroll keeps the visible indices that decide
 * when recording may start. Host code sets an OnRefreshLoadingMoreListener, calls addFooterView_
 * to attach the footer, and reports back through onRefreshComplete and onLoadMoreComplete.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

public class DragWrapListView extends ListView implements AbsListView.OnScrollListener,
		View.OnClickListener {
	/**
	 * May be null: every call through it is guarded by a null check.
	 */
	private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;
	private View mHeadView;
	private View mFootView;
	private View mLoadingView;
	private ImageView mArrowImageView;
	private ImageView mArrowImageView_B;
	private ProgressBar mHeadProgressBar;
	private ProgressBar mHeadProgressBar_B;
	private TextView mRefreshTextview;
	private TextView mRefreshTextview_B;

	private Animation animation;
	private Animation reverseAnimation;

	public DragWrapListView(Context context) {
		super(context, null);
		initDragListView(context);
	}

	public DragWrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragListView(context);
	}

	public void setOnRefreshListener(
			OnRefreshLoadingMoreListener onRefreshLoadingMoreListener) {
		this.onRefreshLoadingMoreListener = onRefreshLoadingMoreListener;
	}

	/**
	 * Registering itself as scroll listener is what feeds mFirstItemIndex and mLastItemIndex, so
	 * no drag is recorded until onScroll has run at least once.
	 */
	public void initDragListView(Context context) {
		initHeadView(context);
		initLoadMoreView(context);
		this.setOnScrollListener(this);
	}

	/**
	 * Halves finger travel: a 100 px drag moves the header or footer 50 px.
	 */
	private static final int RATIO = 2;
	/**
	 * Measured once at init. It is the hidden offset of the header and the release threshold for
	 * both the header and the footer drags.
	 */
	private int mHeadViewHeight;

	public void initHeadView(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(
				R.layout.draglistview_header, null);
		mArrowImageView = (ImageView) mHeadView
				.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView
				.findViewById(R.id.head_progressBar);
		mRefreshTextview = (TextView) mHeadView
				.findViewById(R.id.head_tipsTextView);

		// The header is measured by hand because its height is needed now, before any layout pass,
		// to hide it with negative padding.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();

		addHeaderView(mHeadView, null, false);
		// A top padding of minus its own height pushes the header's content out of sight until a
		// drag shrinks it.
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);

		initAnimation();
	}

	private void initLoadMoreView(Context context) {
		mFootView = LayoutInflater.from(context).inflate(
				R.layout.draglistview_footer, null);
		mLoadingView = (LinearLayout) mFootView
				.findViewById(R.id.loading_layout);
		mArrowImageView_B = (ImageView) mFootView
				.findViewById(R.id.foot_arrowImageView);
		mHeadProgressBar_B = (ProgressBar) mFootView
				.findViewById(R.id.foot_progressBar);
		mRefreshTextview_B = (TextView) mFootView
				.findViewById(R.id.foot_tipsTextView);
		// Taps on the footer's loading area go to onClick, a second way to request more data.
		mLoadingView.setOnClickListener(this);

	}

	/**
	 * The footer is inflated at init but only joins the list here, so without this call the
	 * load-more footer never shows.
	 */
	public void addFooterView_() {
		addFooterView(mFootView);
	}

	/**
	 * Both rotations last 250 ms and keep their end angle. The forward one flips the arrow on
	 * entering release, and the reverse one flips it back.
	 */
	private void initAnimation() {
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);

	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With the parent spec given as 0, the width follows only the layout params.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is used exactly; otherwise the height is unbounded so
		// wrap_content yields the natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Shared by the header and footer handlers, which both overwrite them on every event.
	 */
	private int mStartY;
	private int mMoveY;

	/**
	 * -1 until onScroll runs, so neither drag can start recording before the first scroll
	 * callback.
	 */
	private int mFirstItemIndex = -1;
	private int mLastItemIndex = -1;
	private boolean mIsRecord = false;
	private boolean mIsRecord_B = false;
	private DListViewState mlistViewState = DListViewState.LV_NORMAL;
	private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;
	/**
	 * Set when a drag goes back from release to pull, so the arrow plays the reverse rotation
	 * once.
	 */
	private boolean mBack = false;
	private boolean mBack_B = false;
	/**
	 * Cleared when a drag is pushed back past its start point, and restored on ACTION_UP.
	 */
	private boolean isScroller = true;


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doActionDown(ev);
			doActionDown_B(ev);
			break;

		case MotionEvent.ACTION_UP:
			doActionUp(ev);
			doActionUp_B(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			doActionMove(ev);
			doActionMove_B(ev);
			break;

		default:
			break;
		}
		// While isScroller is false the event is consumed without reaching ListView, so the list
		// does not scroll for the rest of that gesture.
		if (isScroller) {
			return super.onTouchEvent(ev);
		} else {
			return true;
		}
	}

	void doActionDown(MotionEvent ev) {
		// Index 0 is the header row, so recording only starts when the list is at its top.
		if (mIsRecord == false && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;

		}
	}

	void doActionMove(MotionEvent ev) {
		mMoveY = (int) ev.getY();

		// Also starts recording mid-gesture, for a move that brings the list to its top after the
		// finger went down lower.
		if (mIsRecord == false && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}

		if (mIsRecord == true && mlistViewState != DListViewState.LV_LOADING) {

			// With a start of 100 and a move to 260, offset is (260 - 100) / 2 = 80.
			int offset = (mMoveY - mStartY) / RATIO;

			switch (mlistViewState) {
			case LV_NORMAL:
				if (offset > 0) {

					// The header's top padding starts at minus its height and grows with the drag.
					// With a height of 80 and offset of 30, the padding is -50, so 30 px of header
					// show.
					mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
					switchViewState(DListViewState.LV_PULL_REFRESH);

				}
				break;

			case LV_PULL_REFRESH:
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
				mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
				if (offset < 0) {
					isScroller = false;
					switchViewState(DListViewState.LV_NORMAL);
					Log.e("jj", "isScroller=" + isScroller);
				} else if (offset > mHeadViewHeight) {
					switchViewState(DListViewState.LV_RELEASE_REFRESH);
				}

				break;

			case LV_RELEASE_REFRESH:

				setSelection(0);
				mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
				// Coming back within the header height disarms the refresh; mBack makes the arrow
				// rotate back.
				if (offset >= 0 && offset <= mHeadViewHeight) {
					mBack = true;
					switchViewState(DListViewState.LV_PULL_REFRESH);
				} else if (offset < 0) {
					switchViewState(DListViewState.LV_NORMAL);
				}

				break;
			}
		}
	}

	public void doActionUp(MotionEvent ev) {

		// Recording flags reset on every release, so the next gesture must meet the top or bottom
		// condition again.
		mIsRecord = false;
		isScroller = true;

		mBack = false;

		// While loading, the gesture is ignored until onRefreshComplete restores LV_NORMAL.
		if (mlistViewState != DListViewState.LV_LOADING) {

			switch (mlistViewState) {
			case LV_NORMAL:

				break;

			case LV_PULL_REFRESH:
				mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
				switchViewState(DListViewState.LV_NORMAL);
				break;

			case LV_RELEASE_REFRESH:
				// Zero padding shows the whole header during loading.
				mHeadView.setPadding(0, 0, 0, 0);
				switchViewState(DListViewState.LV_LOADING);

				onRefresh();
				break;
			}
		}
	}

	/**
	 * Updates the arrow, progress bar and tip text for the new state, then stores the state last.
	 */
	private void switchViewState(DListViewState state) {
		switch (state) {
		case LV_NORMAL:
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);

			break;

		case LV_PULL_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mRefreshTextview.setText(R.string.pulldown_action);
			mArrowImageView.clearAnimation();
			if (mBack) {
				mBack = false;
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(reverseAnimation);

			}
			break;

		case LV_RELEASE_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mRefreshTextview.setText(R.string.release_action);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(animation);
			break;

		case LV_LOADING:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_LOADING");
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mRefreshTextview.setText(R.string.status_loading);
			break;
		}

		mlistViewState = state;
	}

	void doActionDown_B(MotionEvent ev) {
		// mLastItemIndex is one past the last visible row, so equality with getCount (which counts
		// header and footer) means the bottom row is on screen.
		if (mIsRecord_B == false && mLastItemIndex == getCount()) {
			mStartY = (int) ev.getY();
			mIsRecord_B = true;

		}
	}

	void doActionMove_B(MotionEvent ev) {
		mMoveY = (int) ev.getY();

		if (mIsRecord_B == false && mLastItemIndex == getCount()) {
			mStartY = (int) ev.getY();
			mIsRecord_B = true;
		}

		if (mIsRecord_B == true
				&& loadingMoreState != DListViewLoadingMore.LV_LOADING) {

			// Dragging up gives a negative offset: start 500, move to 300 gives (300 - 500) / 2 =
			// -100.
			int offset = (mMoveY - mStartY) / RATIO;

			switch (loadingMoreState) {
			case LV_NORMAL:
				if (offset < 0) {
					// Dragging up gives a negative offset. For example, offset -50 gives 50 px of
					// bottom padding under the footer.
					mFootView.setPadding(0, 0, 0, -offset);
					switchViewState_B(DListViewLoadingMore.LV_PULL_REFRESH);
				}
				break;
			case LV_PULL_REFRESH:
				setSelection(getCount());
				mFootView.setPadding(0, 0, 0, -offset);
				if (offset > 0) {
					isScroller = false;
					switchViewState_B(DListViewLoadingMore.LV_NORMAL);
					Log.e("jj", "isScroller=" + isScroller);
				} else if (-offset > mHeadViewHeight) {
					switchViewState_B(DListViewLoadingMore.LV_RELEASE_REFRESH);
				}
				break;
			case LV_RELEASE_REFRESH:

				setSelection(getCount());
				mFootView.setPadding(0, 0, 0, -offset);
				// An upward drag within that height disarms the load; mBack_B plays the reverse
				// rotation.
				if (offset <= 0 && offset >= -mHeadViewHeight) {
					mBack_B = true;
					switchViewState_B(DListViewLoadingMore.LV_PULL_REFRESH);
				} else if (offset > 0) {
					switchViewState_B(DListViewLoadingMore.LV_NORMAL);
				}

				break;
			}
		}
	}

	public void doActionUp_B(MotionEvent ev) {

		mIsRecord_B = false;
		isScroller = true;
		mBack_B = false;

		// LV_OVER reaches the default branch, so after the data is marked over, a release neither
		// resets padding nor loads.
		if (loadingMoreState != DListViewLoadingMore.LV_LOADING) {

			switch (loadingMoreState) {
			case LV_NORMAL:
				mFootView.setPadding(0, 0, 0, 0);
				switchViewState_B(DListViewLoadingMore.LV_NORMAL);
				break;

			case LV_PULL_REFRESH:
				mFootView.setPadding(0, 0, 0, 0);
				switchViewState_B(DListViewLoadingMore.LV_NORMAL);
				break;

			case LV_RELEASE_REFRESH:
				mFootView.setPadding(0, 0, 0, 0);
				switchViewState_B(DListViewLoadingMore.LV_LOADING);

				if (null != onRefreshLoadingMoreListener) {
					onRefreshLoadingMoreListener.onLoadMore();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The default branch returns before storing, so LV_OVER is never set here; only
	 * updateLoadMoreViewState sets it.
	 */
	private void switchViewState_B(DListViewLoadingMore state) {
		switch (state) {
		case LV_NORMAL:
			mArrowImageView_B.clearAnimation();
			mArrowImageView_B
					.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);

			break;
		case LV_LOADING:
			mHeadProgressBar_B.setVisibility(View.VISIBLE);
			mArrowImageView_B.clearAnimation();
			mArrowImageView_B.setVisibility(View.GONE);
			mRefreshTextview_B.setText("载入中...");
			break;
		case LV_PULL_REFRESH:
			mHeadProgressBar_B.setVisibility(View.GONE);
			mArrowImageView_B.setVisibility(View.VISIBLE);
			mRefreshTextview_B.setText("加载更多");
			mArrowImageView_B.clearAnimation();
			if (mBack_B) {
				mBack_B = false;
				mArrowImageView_B.clearAnimation();
				mArrowImageView_B.startAnimation(reverseAnimation);

			}

			break;
		case LV_RELEASE_REFRESH:
			mHeadProgressBar_B.setVisibility(View.GONE);
			mArrowImageView_B.setVisibility(View.VISIBLE);
			mRefreshTextview_B.setText("松开获取更多");

			mArrowImageView_B.clearAnimation();
			mArrowImageView_B.startAnimation(animation);
			break;
		default:
			return;
		}

		loadingMoreState = state;
	}

	/**
	 * After notifying the listener, the footer is reset to LV_NORMAL, which lifts any LV_OVER so
	 * more can be loaded after a refresh.
	 */
	private void onRefresh() {
		if (null != onRefreshLoadingMoreListener) {
			onRefreshLoadingMoreListener.onRefresh();
			updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL, false);
		}
	}

	/**
	 * Hides the header and returns to LV_NORMAL, which re-enables header drags.
	 */
	public void onRefreshComplete() {
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		switchViewState(DListViewState.LV_NORMAL);

	}

	/**
	 * visible true marks the footer LV_OVER, which stops both drag and tap loading; false returns
	 * it to LV_NORMAL.
	 */
	public void onLoadMoreComplete(boolean visible, boolean isReadDb) {
		if (visible) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_OVER, isReadDb);
		} else {
			updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL, false);
		}
	}

	/**
	 * Puts the footer back to LV_NORMAL, for example if the screen is left mid-load.
	 */
	public void onPauseActivity() {
		updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL, false);
	}

	public void setFootViewVisible(boolean visible) {
		if (visible)
			mFootView.setVisibility(View.VISIBLE);
		else
			mFootView.setVisibility(View.GONE);
	}

	/**
	 * Sets the footer widgets and state directly. Unlike switchViewState_B it accepts LV_OVER, and
	 * its LV_NORMAL case leaves the arrow image and rotation unchanged.
	 */
	private void updateLoadMoreViewState(DListViewLoadingMore status,
			boolean isReadDb) {
		switch (status) {
		case LV_NORMAL:
			mHeadProgressBar_B.setVisibility(View.GONE);
			mRefreshTextview_B.setVisibility(View.VISIBLE);
			mRefreshTextview_B.setText("加载更多");
			mArrowImageView_B.setVisibility(View.VISIBLE);
			break;
		case LV_LOADING:
			mHeadProgressBar_B.setVisibility(View.VISIBLE);
			mArrowImageView_B.clearAnimation();
			mArrowImageView_B.setVisibility(View.GONE);
			mRefreshTextview_B.setText("载入中...");
			break;
		case LV_OVER:
			mHeadProgressBar_B.setVisibility(View.GONE);
			mRefreshTextview_B.setVisibility(View.VISIBLE);
			mArrowImageView_B.setVisibility(View.VISIBLE);
			mRefreshTextview_B.setText(R.string.netdata_over);
			break;
		}
		loadingMoreState = status;
	}


	/**
	 * First visible position, captured only when scrolling comes to rest.
	 */
	private int mCurLVPosition;

	public int getCurLVPosition() {
		return mCurLVPosition;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mCurLVPosition = getFirstVisiblePosition();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
		mLastItemIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * onRefresh follows a header release; onLoadMore follows a footer release or a footer tap.
	 */
	public interface OnRefreshLoadingMoreListener {
		public void onRefresh();

		public void onLoadMore();

	}

	private enum DListViewState {
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
	}

	private enum DListViewLoadingMore {
		LV_NORMAL, LV_LOADING, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_OVER
	}

	@Override
	public void onClick(View v) {

		// Only LV_NORMAL accepts a tap, so taps while loading or after LV_OVER are ignored. The
		// state moves to loading before the listener runs, which blocks a second tap.
		if (null != onRefreshLoadingMoreListener
				&& loadingMoreState == DListViewLoadingMore.LV_NORMAL) {

			updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING, false);
			onRefreshLoadingMoreListener.onLoadMore();
		}

	}

	// Measure with an unbounded AT_MOST height so every item is laid out
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the bits MeasureSpec leaves for size, since its top two
		// bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
