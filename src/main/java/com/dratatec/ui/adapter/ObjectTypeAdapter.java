/*
 * Serves a caller's string list to a wheel; a null list counts as empty.
 */
package com.dratatec.ui.adapter;

import com.dratatec.ui.view.WheelAdapter;

import java.util.ArrayList;

/**
 * Wheel items from a list of strings, shown as given. TimePeriodAdapter is the same adapter under
 * another name.
 */
public class ObjectTypeAdapter implements WheelAdapter {

	private ArrayList<String> mItems;

	public ObjectTypeAdapter(ArrayList<String> items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public String getItem(int index) {
		return mItems.get(index);
	}

	/**
	 * Length of the longest item, in characters.
	 */
	@Override
	public int getMaximumLength() {
		// Null items are skipped: for "AM", null and "Noon" the result is 4, and an empty list
		// gives 0.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = mItems.get(i);
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
