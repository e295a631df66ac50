/*
 * Copies the caller's rows, inflates main_grid_item cells with a MainHolder tag, and on each bind
 * sizes the cell and picks its colours. Colours are checked in the order past day, then booked,
 * then free, and they are set on every bind so recycled cells carry nothing over.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.ui.adapter.holder.MainHolder;
import com.dratatec.ui.view.AutoSizeGridView;
import com.dratatec.utils.ELProperties;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The table grid of the main board: one cell per table with its name. A table with bookings and
 * a free table look apart, and on a past day every cell is greyed. Cells take the size
 * AutoSizeGridView stored under ITEM_WIDTH and ITEM_HEIGHT.
 */
public class MainAdapter extends BaseAdapter {

	private ArrayList<MainItem> mData = null;
	private WeakReference<Context> mRefer = null;
	private boolean isPast = false;

	public MainAdapter(Context cxt, ArrayList<MainItem> data, boolean isPast) {
		mRefer = new WeakReference<Context>(cxt);
		mData = data == null ? null : new ArrayList<MainItem>(data); // its own rows, as the caller refills its list
		this.isPast = isPast;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MainItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the copied list's order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(R.layout.main_grid_item, null);
			holder = new MainHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MainHolder) convertView.getTag();
		}

		// A missing property reads as "0"; the size is applied only when both values are positive,
		// otherwise no size is set here.
		int width = Integer.parseInt(ELProperties.getInstance().getProperty(AutoSizeGridView.ITEM_WIDTH, "0"));
		int height = Integer.parseInt(ELProperties.getInstance().getProperty(AutoSizeGridView.ITEM_HEIGHT, "0"));
		if (width > 0 && height > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		}

		MainItem item = mData.get(position);
		holder.tv_name.setText(item.Name);
		Resources res = convertView.getResources();
		// isPast comes first: a table with OrderCount 3 on a past day is still grey; on other days
		// any OrderCount above 0 marks it as booked.
		if (isPast) {
			convertView.setBackgroundColor(res.getColor(R.color.main_cell_past_bg));
			holder.tv_name.setTextColor(res.getColor(R.color.main_cell_past_text));
		} else if (item.OrderCount > 0) {
			convertView.setBackgroundColor(res.getColor(R.color.main_cell_booked_bg));
			holder.tv_name.setTextColor(res.getColor(R.color.main_cell_booked_text));
		} else {
			convertView.setBackgroundColor(res.getColor(R.color.main_cell_free_bg));
			holder.tv_name.setTextColor(res.getColor(R.color.main_cell_free_text));
		}
		return convertView;
	}
}
