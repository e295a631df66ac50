/*
 * A horizontal strip of tabs tied to a ViewPager. setViewPager makes this the pager's page change
 * listener and builds one equal-width TextView per page from the adapter's titles. A tap sets the
 * pager's page, the pager calls onPageSelected, and setCurrentItem recolours the tab texts,
 * scrolls the chosen tab toward the centre and redraws the bar. mSelectedIndex is the state shared
 * with the inner layout's dispatchDraw, which paints the bar under that tab.
 */
package com.dratatec.ui.view.tabviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

/**
 * A row of tabs bound to a ViewPager: one tab per page titled with the adapter's page title.
 * Tapping a tab shows its page, and the tab of the shown page is marked with a bar under it.
 * It sets itself as the pager's page change listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * The index of the marked tab, read by the inner layout's dispatchDraw.
	 */
	private int mSelectedIndex = 0;
	private Paint mBarPaint = new Paint();
	/**
	 * 3 dp in pixels; for example, a density of 2.0 gives 6.
	 */
	private int mBarHeight;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport lets the weighted tabs stretch across the full width of the strip.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				// The bar is drawn after the tabs, so it lies on top of them along the layout's
				// bottom edge, from the selected tab's left to its right.
				super.dispatchDraw(canvas);
				View tab = getChildAt(mSelectedIndex);
				if (tab != null) {
					canvas.drawRect(tab.getLeft(), getHeight() - mBarHeight, tab.getRight(), getHeight(), mBarPaint);
				}
			}
		};
		mTabLayout.setWillNotDraw(false);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBarPaint.setColor(getResources().getColor(R.color.tab_indicator_selected));
		mBarHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any page change listener already set on the pager.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	private void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// A pager without an adapter gets no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		// The same 12 dp of padding goes on every side of each tab.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			// A final copy of i, for the click listener to use.
			final int index = i;
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 makes the tabs share the strip's width equally.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the page the pager already shows, because building the tabs does not change the
		// page.
		setCurrentItem(mViewPager.getCurrentItem());
	}

	private void setCurrentItem(int item) {
		mSelectedIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setTextColor(getResources().getColor(
					i == item ? R.color.tab_indicator_selected : R.color.tab_indicator_text));
		}
		final View selected = mTabLayout.getChildAt(item);
		if (selected != null) {
			// Posted so the scroll uses sizes from the next layout; tabs that were just added have
			// no width yet.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: a tab at left 400 and 200 wide, in a strip 480 wide, gives
					// 400 - 140 = 260. smoothScrollTo keeps the value within the scroll range.
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
		// Redraws the layout so the bar moves under the new tab.
		mTabLayout.invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
