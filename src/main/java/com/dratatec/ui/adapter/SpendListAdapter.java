/*
 * Shows spending records with the time and the amount followed by a currency suffix. The last row
 * gets a separate bottom background and every other row a white one. The Context is held weakly
 * and is used only to inflate new rows.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.SpendItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SpendListAdapter extends BaseAdapter {

	private ArrayList<SpendItem> mData = null;
	private WeakReference<Context> mRefer =null;
	
	public SpendListAdapter(Context context, ArrayList<SpendItem> data) {
		mRefer = new WeakReference<Context>(context);
		mData = data;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public SpendItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		
		public TextView tv_usetime;
		public TextView tv_usemoney;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(R.layout.lv_spend_item, null);
			// The row's layout params fill the parent in both directions instead of using a fixed
			// height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			holder = new ViewHolder();
			holder.tv_usetime = (TextView)convertView.findViewById(R.id.tv_spend_item_usedate);
			holder.tv_usemoney = (TextView)convertView.findViewById(R.id.tv_spend_item_spend);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		SpendItem item = mData.get(position);
		// A null entry skips the text binding for that row.
		if(item != null) {
			holder.tv_usetime.setText(item.SpendingTime);
			// Float.toString formats the amount. For example, a Spending of 12.5 shows as "12.5元".
			holder.tv_usemoney.setText(Float.toString(item.Spending)+"元");
		}

		// Only the last position gets the list_down background. It is set on every bind because a
		// recycled view may have been the last row before. With 5 items, only position 4 gets it.
		if(position == mData.size()-1) {
			convertView.setBackgroundResource(R.drawable.list_down);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		return convertView;
	}

}
