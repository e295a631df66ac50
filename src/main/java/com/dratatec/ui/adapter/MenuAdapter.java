/*
 * Binds each map to a menu_list_item row, caching its icon and text views in a ViewHolder tag; the
 * list is the caller's own, not a copy.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the side menu: each map holds a drawable id under "img" and a string id under "text".
 */
public class MenuAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Integer>> mData = null;
	private WeakReference<Context> mRefer = null;

	public MenuAdapter(Context cxt, ArrayList<HashMap<String, Integer>> data) {
		mRefer = new WeakReference<Context>(cxt);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public HashMap<String, Integer> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView iv_icon = null;
		TextView tv_text = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(R.layout.menu_list_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			holder.tv_text = (TextView) convertView.findViewById(R.id.menu_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Integer> map = mData.get(position);
		// Each map must hold both keys: a missing key unboxes null and throws
		// NullPointerException.
		holder.iv_icon.setImageResource(map.get("img"));
		// The Integer is used as a string resource id, not as text to show.
		holder.tv_text.setText(map.get("text"));
		return convertView;
	}
}
