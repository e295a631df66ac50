/*
 * Supplies BaseAdapter's count, item and id from its private list; ids are positions, so they
 * shift when the items are replaced.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the takeout list adapters. The adapter keeps its own list, so replayDatas and
 * removeAllData never change the caller's list; the items themselves are the caller's objects.
 * A null list shows as an empty list. Subclasses write getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	/**
	 * Filled by copying, so later changes to the caller's list need replayDatas to show.
	 */
	protected List<T> mDatas = new ArrayList<T>();

	public CommonAdapter(Context context, List<T> datas) {
		mInflater = LayoutInflater.from(context);
		if (datas != null) {
			mDatas.addAll(datas);
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the given items in place of the current ones.
	 */
	public void replayDatas(List<T> datas) {
		// Clearing first means that null or an empty list leaves the adapter empty;
		// notifyDataSetChanged then redraws the rows.
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	public void removeAllData() {
		mDatas.clear();
		notifyDataSetChanged();
	}
}
