/*
 * Adds pull-to-refresh and pull-up-to-load-more to a ListView, using a header row and a footer row
 * that it inflates itself. Touch events go first to the header handlers and then to the footer
 * handlers, which share the start and current Y fields and the isScroller flag. The header is
 * hidden with a negative top padding, and the footer grows with bottom padding. Each one runs its
 * own state machine and calls OnRefreshLoadingMoreListener on release. The caller must later call
 * onRefreshComplete or onLoadMoreComplete, or the row stays in its loading state and ignores
 * drags.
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

public class DragListView extends ListView implements AbsListView.OnScrollListener,
        View.OnClickListener {
    /**
     * Finger travel is divided by this before it becomes padding: a 300 px drag gives an offset of
     * 150 px.
     */
    private static final int RATIO = 2;// 实际的padding的距离与界面上偏移距离的比例

    /**
     * 下拉刷新监听器
     *
     */
    public interface OnRefreshLoadingMoreListener {
        // 刷新
        void onRefresh();

        // 加载更多
        void onLoadMore();
    }

    /**
     * ListView当前状态
     */
    private enum DListViewState {
        LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
    }

    /**
     * ListView footer 状态
     */
    private enum DListViewLoadingMore {
        LV_NORMAL, LV_LOADING, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_OVER
    }

    /**
     * Turns the arrow from 0 to -180 degrees; reverseAnimation turns it back, and both keep their
     * end angle.
     */
    private Animation animation;
    private Animation reverseAnimation;

    private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;

    private View mHeadView;
    private ImageView mArrowImageView;
    private ProgressBar mHeadProgressBar;
    private TextView mRefreshTextview;

    /**
     * Stays -1 until the first onScroll call, so no header drag is recorded before the list has
     * reported its position.
     */
    private int mFirstItemIndex = -1;
    /**
     * One past the last visible position; it equals getCount() when the last row, which can be the
     * footer, is on screen.
     */
    private int mLastItemIndex = -1;
    /**
     * Shared by the header and footer handlers; whichever records first sets it, and the other may
     * overwrite it on the same event.
     */
    private int mStartY;
    private int mHeadViewHeight;
    private int mMoveY;
    private int mCurLVPosition; // 记录在滚动状态改变时,ListView最顶部item的位置

    /**
     * Set while a header drag is being tracked and cleared on ACTION_UP or ACTION_CANCEL;
     * mIsRecord_B does the same for the footer.
     */
    private boolean mIsRecord = false;
    private boolean mIsRecord_B = false;// 标记是否是第一次记录数据
    /**
     * Set only when a drag moves from the release range back into the pull range, so
     * switchViewState plays the reverse arrow animation; mBack_B does the same for the footer.
     */
    private boolean mBack = false;
    private boolean mBack_B = false;

    private DListViewState mlistViewState = null;
    private DListViewLoadingMore loadingMoreState = null;

    // --------------------------------------------
    private View mFootView;
    private ImageView mArrowImageView_B;
    private ProgressBar mHeadProgressBar_B;
    private TextView mRefreshTextview_B;
    private View mLoadingView;
    /**
     * Set false when a drag pushes a row back past its resting place; onTouchEvent then consumes
     * events without scrolling the list.
     */
    private boolean isScroller = true;

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        onRefreshLoadingMoreListener = listener;
    }

    // --------------------------------------------values area-------------end-------------
    public DragListView(Context context) {
        // The states are set before initDragListView because the scroll and touch callbacks it
        // enables read them.
        super(context, null);
        mlistViewState = DListViewState.LV_NORMAL;
        loadingMoreState = DListViewLoadingMore.LV_NORMAL;
        initDragListView(context);
    }

    public DragListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mlistViewState = DListViewState.LV_NORMAL;
        loadingMoreState = DListViewLoadingMore.LV_NORMAL;
        initDragListView(context);
    }

    /**
     * The header must be added first so it is adapter position 0, which the mFirstItemIndex == 0
     * checks depend on. The view registers itself as its own scroll listener to track the first
     * and last visible rows.
     */
    public void initDragListView(final Context context) {
        initHeadView(context);
        initLoadMoreView(context);
        setOnScrollListener(this);
    }

    public void initHeadView(Context context) {
        // It is inflated with a null root, so it has no layout params and measureView falls back
        // to MATCH_PARENT by WRAP_CONTENT.
        mHeadView = LayoutInflater.from(context).inflate(R.layout.draglistview_header, null);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mRefreshTextview = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);

        // The header is measured before any layout pass so its height is known. The top padding of
        // minus that height then lifts it fully out of view.
        measureView(mHeadView);
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        // Passing false makes the header row not selectable.
        addHeaderView(mHeadView, null, false);
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        initAnimation();
    }

    private void initLoadMoreView(Context context) {
        mFootView = LayoutInflater.from(context).inflate(R.layout.draglistview_footer, null);
        // Only this inner layout takes clicks, which lets the user load more by tapping as well as
        // by dragging.
        mLoadingView = (LinearLayout) mFootView.findViewById(R.id.loading_layout);
        mArrowImageView_B = (ImageView) mFootView.findViewById(R.id.foot_arrowImageView);
        mHeadProgressBar_B = (ProgressBar) mFootView.findViewById(R.id.foot_progressBar);
        mRefreshTextview_B = (TextView) mFootView.findViewById(R.id.foot_tipsTextView);
        mLoadingView.setOnClickListener(this);
    }

    /**
     * 添加“正在加载”footerView
     */
    public void addFooterView_() {
        // The constructor does not attach the footer, so the load-more behaviour appears only
        // after the caller adds it here.
        addFooterView(mFootView);
    }

    public void removeFooterView_() {
        removeFooterView(mFootView);
    }

    /**
     * 初始化箭头动画
     */
    private void initAnimation() {
        animation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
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

        // The parent spec is zero, so the width is not constrained. The height is exact only when
        // the layout params give a positive pixel value; otherwise it is UNSPECIFIED, so the view
        // reports its natural content height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both handlers run for each action, so a single gesture can drive the header and the
        // footer state machines.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doActionDown(event);
                doActionDown_B(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                doActionUp(event);
                doActionUp_B(event);
                break;
            case MotionEvent.ACTION_MOVE:
                doActionMove(event);
                doActionMove_B(event);
                break;
        }
        // When isScroller is false the event is consumed without reaching ListView, so pushing the
        // header back up does not also scroll the list; ACTION_UP or ACTION_CANCEL sets it back
        // to true.
        return isScroller ? super.onTouchEvent(event) : true;
    }

    void doActionDown(MotionEvent ev) {
        // A drag is tracked only when the header row is the first visible item, meaning the list
        // is scrolled to the top.
        if (!mIsRecord && mFirstItemIndex == 0) {
            mStartY = (int) ev.getY();
            mIsRecord = true;
        }
    }

    void doActionMove(MotionEvent event) {
        mMoveY = (int) event.getY();

        // The start is also recorded on a move, because a fling or drag can reach the top partway
        // through the gesture.
        if (!mIsRecord && mFirstItemIndex == 0) {
            mStartY = (int) event.getY();
            mIsRecord = true;
        }

        // While a refresh is loading, the header ignores drags until onRefreshComplete resets the
        // state.
        if (mIsRecord && mlistViewState != DListViewState.LV_LOADING) {

            // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，
            // 当在上推的时候，列表会同时进行滚动

            final int offset = (mMoveY - mStartY) / RATIO;

            switch (mlistViewState) {

                case LV_NORMAL:
                    if (offset > 0) {
                        mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
                        switchViewState(DListViewState.LV_PULL_REFRESH);
                    }
                    break;

                case LV_PULL_REFRESH:

                    // Keeping the selection on row 0 pins the header at the top while its padding
                    // changes.
                    setSelection(0);
                    mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);

                    // 往上推回，head已完全隐藏
                    if (offset < 0) {
                        // When the finger moves above the start point, the header is fully hidden
                        // again and list scrolling is blocked until the finger lifts.
                        isScroller = false;
                        switchViewState(DListViewState.LV_NORMAL);
                    } else if (offset > mHeadViewHeight) {
                        // 可以松手去刷新了
                        switchViewState(DListViewState.LV_RELEASE_REFRESH);
                    }
                    break;

                case LV_RELEASE_REFRESH:
                    setSelection(0);
                    mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);

                    // 往回推，但head还未完全隐藏
                    if (offset >= 0 && offset <= mHeadViewHeight) {
                        mBack = true;
                        switchViewState(DListViewState.LV_PULL_REFRESH);
                    }
                    // 往上推回，head已完全隐藏
                    else if (offset < 0) {
                        switchViewState(DListViewState.LV_NORMAL);
                    }
                    break;
            }
        }
    }

    public void doActionUp(MotionEvent event) {
        // All the drag flags are cleared on every release, whatever the state, so the next gesture
        // starts fresh.
        mIsRecord = false;
        isScroller = true;
        mBack = false;
        if (mlistViewState != DListViewState.LV_LOADING) {
            switch (mlistViewState) {
                case LV_PULL_REFRESH:
                    // A release before passing the threshold hides the header again without
                    // refreshing.
                    mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
                    switchViewState(DListViewState.LV_NORMAL);
                    break;

                case LV_RELEASE_REFRESH:
                    // Zero padding keeps the whole header visible while it shows the loading
                    // spinner.
                    mHeadView.setPadding(0, 0, 0, 0);
                    switchViewState(DListViewState.LV_LOADING);
                    onRefresh();
                    break;
            }
        }
    }

    @SuppressWarnings("ResourceType")
    private void switchViewState(DListViewState state) {
        switch (state) {
            case LV_NORMAL:
                mArrowImageView.clearAnimation();
                mArrowImageView
                        .setImageResource(R.drawable.ic_pulltorefresh_arrow);
                break;

            case LV_PULL_REFRESH:
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mRefreshTextview.setText(R.string.pulldown_action);
                // Any earlier arrow animation is cleared, so entering the pull state from normal
                // leaves the arrow in its default orientation.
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

    // --------------------------------------------------------
    void doActionDown_B(MotionEvent ev) {
        // Footer tracking starts only when the last visible position equals getCount(), which
        // happens when the view is scrolled to the bottom.
        if (!mIsRecord_B && mLastItemIndex == getCount()) {
            mStartY = (int) ev.getY();
            mIsRecord_B = true;
        }
    }

    void doActionMove_B(MotionEvent event) {
        mMoveY = (int) event.getY();

        if (!mIsRecord_B && mLastItemIndex == getCount()) {
            mStartY = (int) event.getY();
            mIsRecord_B = true;
        }

        // No case matches LV_LOADING or LV_OVER, so in either state an upward drag leaves the
        // footer unchanged.
        if (mIsRecord_B
                && loadingMoreState != DListViewLoadingMore.LV_LOADING) {
            // 保证在设置padding的过程中，当前的位置一直是在footer，否则如果当listView超出屏幕的话，
            // 当在下拉的时候，listView会同时进行滚动
            final int offset = (mMoveY - mStartY) / RATIO;

            switch (loadingMoreState) {

                case LV_NORMAL:
                    if (offset < 0) {
                        mFootView.setPadding(0, 0, 0, -offset);
                        switchViewState_B(DListViewLoadingMore.LV_PULL_REFRESH);
                    }
                    break;

                case LV_PULL_REFRESH:
                    // Selecting getCount() keeps the view scrolled to the bottom while the footer
                    // padding grows.
                    setSelection(getCount());
                    mFootView.setPadding(0, 0, 0, -offset);

                    // 往下推回，footer已恢复原状
                    if (offset > 0) {
                        isScroller = false;
                        switchViewState_B(DListViewLoadingMore.LV_NORMAL);
                        Log.e("jj", "isScroller=" + isScroller);
                    } else if (-offset > mHeadViewHeight) {
                        // 可以松手去加载更多了
                        switchViewState_B(DListViewLoadingMore.LV_RELEASE_REFRESH);
                    }
                    break;

                case LV_RELEASE_REFRESH:
                    setSelection(getCount());
                    mFootView.setPadding(0, 0, 0, -offset);

                    // 往回推，但还未推回原状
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

        // In every state except LV_LOADING and LV_OVER, the footer padding goes back to zero. Only
        // a release past the threshold starts a load, and only when a listener is set.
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
                    if (onRefreshLoadingMoreListener != null) {
                        onRefreshLoadingMoreListener.onLoadMore();
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors switchViewState for the footer. It uses literal text instead of string resources and
     * stores the state at the end.
     */
    private void switchViewState_B(DListViewLoadingMore state) {
        switch (state) {

            case LV_NORMAL:
                mArrowImageView_B.clearAnimation();
                mArrowImageView_B.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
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
        }
        loadingMoreState = state;
    }

    /**
     * 刷新
     */
    private void onRefresh() {
        // The footer resets to normal only when a listener exists, so a tap can request more data
        // once the new first page has arrived.
        if (onRefreshLoadingMoreListener != null) {
            onRefreshLoadingMoreListener.onRefresh();
            // footer暂设为正常状态,点击footer会变成LV_LOADING状态
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        }
    }

    /**
     * 刷新完毕
     */
    public void onRefreshComplete() {
        // Must be called after onRefresh has been delivered; until then the header stays in
        // LV_LOADING and all pulls are ignored.
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        switchViewState(DListViewState.LV_NORMAL);
    }

    /**
     * 加载完毕
     *
     */
    public void onLoadMoreComplete(boolean isOver) {
        // When isOver is true, the footer enters LV_OVER and is hidden. No drag or tap can load
        // more again until something sets LV_NORMAL, for example a refresh or onPauseActivity.
        if (isOver)
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        else
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        setFootViewVisible(!isOver);
    }

    /**
     * activity 暂停时重置footer状态
     */
    public void onPauseActivity() {
        // Puts the footer back to normal so a load that was interrupted does not leave it stuck in
        // LV_LOADING.
        updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
    }

    /**
     * 是否显示footView
     *
     */
    public void setFootViewVisible(boolean isVisible) {
        if (isVisible)
            mFootView.setVisibility(View.VISIBLE);
        else
            mFootView.setVisibility(View.GONE);
    }

    /**
     * 根据不同的状态设置FooterView里的内容
     *
     */
    private void updateLoadMoreViewState(DListViewLoadingMore state) {
        // Sets the footer's visuals directly, without the drag animations, for states set from
        // code rather than by touch. It then stores the state, which onClick and doActionMove_B
        // read.
        switch (state) {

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

            default:
                break;
        }
        loadingMoreState = state;
    }

    /**
     * Returns the first visible position as it was when scrolling last came to rest, not the live
     * position.
     */
    public int getCurLVPosition() {
        return mCurLVPosition;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // The position is saved only when scrolling goes idle, so it ignores intermediate
            // positions during a fling.
            mCurLVPosition = getFirstVisiblePosition();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // These two indices are the only input to the top and bottom checks that the touch
        // handlers make.
        mFirstItemIndex = firstVisibleItem;
        mLastItemIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onClick(View view) {
        // A tap starts a load only in LV_NORMAL, so taps during loading, after LV_OVER, or in the
        // middle of a drag do nothing.
        if (onRefreshLoadingMoreListener != null
                && loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
            onRefreshLoadingMoreListener.onLoadMore();
        }
    }
}
