/*
 * Grid view that reads a row count, a column count, spacing and a style from its XML attributes,
 * then derives an item width and height from its own measured content size. The results go into
 * the shared ELProperties store under ITEM_WIDTH and ITEM_HEIGHT for other code to read; once a
 * nonzero width is stored, later measures skip the calculation.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dratatec.cantinbooking.R;
import com.dratatec.utils.ELProperties;

public class AutoSizeGridView extends GridView {

	public static final String ITEM_WIDTH = "Item_width"; // 元素的宽度
	public static final String ITEM_HEIGHT = "Item_height"; // 元素的高度
	private int mItemHeight = 0;
	private int mItemWidth = 0;
	private int columnNum = 0;
	private int rowNum = 0;
	private int mHeight = 0;
	private int mWidth = 0;
	private int mVerticalSpacing = 0;
	private int mHorizontalSpacing = 0;
	private int mStyle = 1;

	public AutoSizeGridView(Context context) {
		super(context);

	}

	public AutoSizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AutoSizeGridView);
		if (a != null) {
			// TypedArray indexes follow the order of the AutoSizeGridView styleable, so 0 is the
			// column count, 1 the row count, 2 horizontal and 3 vertical spacing, 4 the style.
			columnNum = a.getInteger(0, 0); // 列数
			rowNum = a.getInteger(1, 0); // 行数
			mVerticalSpacing = a.getDimensionPixelSize(3, 0);
			mHorizontalSpacing = a.getDimensionPixelSize(2, 0);
			mStyle = a.getInteger(4, 1);
			a.recycle();
			this.setHorizontalSpacing(mHorizontalSpacing);
			this.setVerticalSpacing(mVerticalSpacing);
		}
		// rowNum, the value at index 1, is the number of items per row both here and in
		// calculateItemSize.
		setNumColumns(rowNum);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measure runs first so the grid lays out normally; only the item size is
		// derived afterwards.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mHeight = measureHeight(heightMeasureSpec);
		mWidth = measureWidht(widthMeasureSpec);
		calculateItemSize();
	}

	/**
	 * 计算一行中子元素的宽度，高度
	 */
	private void calculateItemSize() {
		// A missing key reads as "0", so the sizes are computed until a nonzero width has been
		// stored.
		if (ELProperties.getInstance().getProperty(ITEM_WIDTH, "0")
				.equals("0")) { // 不存在,计算
			if (mStyle == 2) {
				if (rowNum != 0) {
					// Style 2 leaves gaps only between items, e.g. width 700, 3 per row, spacing
					// 20 gives (700 - 40) / 3 = 220.
					mItemWidth = (mWidth - (rowNum - 1) * mHorizontalSpacing)
							/ rowNum; // 实际的宽度
				}
				if (columnNum != 0) {
					mItemHeight = (mHeight - (columnNum - 1) * mVerticalSpacing)
							/ columnNum;
				}
			} else if (mStyle == 1) {
				if (rowNum != 0) {
					// Style 1 also counts one gap per item, e.g. (700 - 60) / 3 = 213 after
					// integer division, and the item is made square.
					mItemWidth = (mWidth - rowNum * mHorizontalSpacing) / rowNum;
				}
				mItemHeight = mItemWidth;
			}
			ELProperties.getInstance().put(ITEM_WIDTH, mItemWidth + "");
			ELProperties.getInstance().put(ITEM_HEIGHT, mItemHeight + "");
			// Redraws so views reading the new sizes can lay out again.
			invalidate();
		}
	}

	private int measureWidht(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// Exact and at-most specs both drop the padding; an unspecified spec uses its size as
		// given.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize - this.getPaddingLeft() - this.getPaddingRight();
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = specSize - this.getPaddingLeft() - this.getPaddingRight();
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = specSize;
		}
		return result;
	}

	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize - this.getPaddingTop() - this.getPaddingBottom();
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = specSize - this.getPaddingTop() - this.getPaddingBottom();
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = specSize;
		}
		return result;
	}

}
