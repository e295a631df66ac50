/*
 * Lists MainItem entries with a name and three lines: number of people, position and remark. Each
 * of those lines is prefixed by a string resource label and a colon. The Context is held weakly,
 * and it is used both to inflate rows and to load those labels on every bind. getData exposes the
 * backing list.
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
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.utils.ELGlobals;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabelAdapter extends BaseAdapter {
	
	/**
	 * A weak reference, so the Context must still be alive while rows are bound; the label lookups
	 * in getView dereference it.
	 */
	private WeakReference<Context> mRefer = null;
	private ArrayList<MainItem> mData = null;
	
	class ViewHolder {
		
		TextView tv_name = null;
		TextView tv_personNum = null;
		TextView tv_position = null;
		TextView tv_remark = null;
	}
	
	public TabelAdapter(Context cxt, ArrayList<MainItem> data) {

		mRefer = new WeakReference<Context>(cxt);
		mData = data; 
	}
	
	/**
	 * Returns the backing list itself, not a copy, so the caller's changes show up once the
	 * adapter is refreshed.
	 */
	public ArrayList<MainItem> getData() {
		return mData;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(R.layout.layout_tabel_m_lv_item, null);
			// Fixed row height of 60 dp in pixels, for example 120 px at a density of 2.0.
			int itemHeight = (int)(60 * ELGlobals.screenDensity);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			holder = new ViewHolder();
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_tabel_item_name);
			holder.tv_personNum = (TextView)convertView.findViewById(R.id.tv_tabel_item_person);
			holder.tv_position = (TextView)convertView.findViewById(R.id.tv_tabel_item_position);
			holder.tv_remark = (TextView)convertView.findViewById(R.id.tv_tabel_item_remark);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Labels are read from resources on every bind and end in a colon with no space. A
		// Location of "Hall" therefore shows as the position label followed by ":Hall".
		String lN = mRefer.get().getString(R.string.person_number)+":";
		String lP = mRefer.get().getString(R.string.position)+":";
		String lR = mRefer.get().getString(R.string.remark)+":";
		holder.tv_name.setText(mData.get(position).Name);
		// The value is joined to the label by string concatenation, so a NumberOfPeople of 4
		// displays as the label, a colon and 4.
		holder.tv_personNum.setText(lN+mData.get(position).NumberOfPeople);
		holder.tv_position.setText(lP+mData.get(position).Location);
		holder.tv_remark.setText(lR+mData.get(position).Remarks);
		return convertView;
	}

}
