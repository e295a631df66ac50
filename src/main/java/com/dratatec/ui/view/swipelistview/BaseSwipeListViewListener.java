package com.dratatec.ui.view.swipelistview;

/**
 * What a swipe list tells its owner; every method does nothing until overridden.
 * Positions are list positions (header rows counted), except in onDismiss, which gives adapter
 * positions, highest first.
 */
public class BaseSwipeListViewListener {

	/** A tap on a row's front view while the row is closed. */
	public void onClickFrontView(int position) {
	}

	/** The row has been swiped open; toRight is false, as rows open to the left only. */
	public void onOpened(int position, boolean toRight) {
	}

	/** The row is closed again; fromRight is false, as rows open to the left only. */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The rows have been animated away; the owner removes them from its data. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
