/*
 * Inflates a footer once, hides its arrow, and routes taps on its loading area to onClick. Two
 * flags, hasMore and isLoading, decide both the footer text and whether a tap starts a load.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

/**
 * A ListView with a "load more" footer and no header, so item positions are adapter positions.
 * Tapping the footer shows it loading and runs the bottom listener; onBottomComplete turns it
 * back. With setHasMore(false) the footer says all is loaded and ignores taps.
 */
public class DropDownListView extends ListView implements View.OnClickListener {

	private View mFootView;
	private ProgressBar mFootProgressBar;
	private TextView mFootTextView;
	private View.OnClickListener mOnBottomListener = null;
	private boolean hasMore = true;
	private boolean isLoading = false;

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFootView = LayoutInflater.from(context).inflate(R.layout.draglistview_footer, null);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.foot_progressBar);
		mFootTextView = (TextView) mFootView.findViewById(R.id.foot_tipsTextView);
		mFootView.findViewById(R.id.foot_arrowImageView).setVisibility(View.GONE);
		mFootView.findViewById(R.id.loading_layout).setOnClickListener(this);
		// Not selectable, so list item clicks never fire for the footer; it is added in the
		// constructor, before any adapter can be set.
		addFooterView(mFootView, null, false);
		updateFooter();
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		mOnBottomListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		updateFooter();
	}

	/**
	 * Ends a load started from the footer.
	 */
	public void onBottomComplete() {
		// Must be called after every load, failed ones included; until then the footer stays in
		// its loading state and ignores taps.
		isLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		// While loading, the spinner and loading text show; otherwise the spinner is hidden and
		// the text says either that more can be loaded or that all is loaded.
		mFootProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		if (isLoading) {
			mFootTextView.setText(R.string.listview_loading_data);
		} else if (hasMore) {
			mFootTextView.setText(R.string.drop_down_more);
		} else {
			mFootTextView.setText(R.string.netdata_over);
		}
	}

	@Override
	public void onClick(View v) {
		if (hasMore && !isLoading && mOnBottomListener != null) {
			// Set before the listener runs, so a second tap during the load is ignored, and a
			// listener that finishes at once can call onBottomComplete.
			isLoading = true;
			updateFooter();
			mOnBottomListener.onClick(v);
		}
	}
}
