/*
 * Shows a list of MyOrderItem orders with customer name, sex icon, time, table name and type,
 * phone and a confirm button. Each confirm button carries its row position as a tag. One shared
 * click listener passes that position to the MyOrderConfirmListener given to the constructor. Rows
 * whose Status is "2" get a pressed image and a disabled button, so they cannot be confirmed
 * again. The Context is held weakly and is only needed while rows are inflated.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.utils.ELGlobals;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

	private ArrayList<MyOrderItem> mData = null;
	/**
	 * A weak reference keeps the adapter from holding the Context alive. Inflation in getView
	 * therefore needs the Context to still exist.
	 */
	private WeakReference<Context> mRefer = null;
	private MyOrderConfirmListener mOrderConfirmListener = null;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {

			int position = (Integer)paramView.getTag();
			// With no listener supplied, confirm taps are ignored.
			if(mOrderConfirmListener != null) {
				mOrderConfirmListener.onConfirm(position);
			}
		}
	};
	
	public MyOrderAdapter(Context cxt, ArrayList<MyOrderItem> data, MyOrderConfirmListener confirlistener) {
		mData = data;
		mRefer = new WeakReference<Context>(cxt);
		mOrderConfirmListener = confirlistener;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	class ViewHolder {
		
		TextView tv_customer = null;
		TextView tv_time = null;
		TextView tv_tabel = null;
		TextView tv_phone = null;
		ImageButton ibtn_confirm = null;
		ImageView iv_sex = null;
	}
	
	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(R.layout.layout_myorder_lv_item, null);
			// 60 dp are converted to pixels for a fixed row height. For example, a density of 2.0
			// gives 120 px, and a density of 1.5 gives 90 px; the cast drops any fraction.
			int itemHeight = (int)(60 * ELGlobals.screenDensity);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			holder = new ViewHolder();
			holder.ibtn_confirm = (ImageButton)convertView.findViewById(R.id.ibtn_myorder_check);
			holder.tv_customer = (TextView)convertView.findViewById(R.id.tv_myorder_customer_name);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_myorder_time);
			holder.tv_tabel = (TextView)convertView.findViewById(R.id.tv_myorder_tabel);
			holder.tv_phone = (TextView)convertView.findViewById(R.id.tv_myorder_phone);
			holder.ibtn_confirm.setOnClickListener(clickListener);
			holder.iv_sex = (ImageView)convertView.findViewById(R.id.iv_myorder_icon_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The tag is written on every bind, not only at creation, because recycled views move
		// between positions.
		holder.ibtn_confirm.setTag(Integer.valueOf(arg0));
		String cust = mData.get(arg0).Name;
		holder.tv_customer.setText(cust);
		holder.iv_sex.setImageResource(mData.get(arg0).Sex == 1 ? 
				R.drawable.ic_man : R.drawable.ic_women);
		holder.tv_time.setText(mData.get(arg0).WorkTimeName);
		// Combines the object's name with its type in parentheses. For example, ObjectName "T3"
		// and ObjectTypeName "Room" display as "T3(Room)".
		holder.tv_tabel.setText(mData.get(arg0).ObjectName+"("+mData.get(arg0).ObjectTypeName+")");
		holder.tv_phone.setText(mData.get(arg0).Phone);
		// Status is compared as a string. The else branch re-enables the button and restores its
		// image, because a recycled row may have come from a confirmed order.
		if(mData.get(arg0).Status.equals("2")) {
			holder.ibtn_confirm.setImageResource(R.drawable.confirm_pressed);
			holder.ibtn_confirm.setEnabled(false);
		}
		else {
			holder.ibtn_confirm.setImageResource(R.drawable.confirm);
			holder.ibtn_confirm.setEnabled(true);
		}
			
		return convertView;
	}
	
	/**
	 * Receives the position of the row whose confirm button was tapped.
	 */
	public interface MyOrderConfirmListener {
		void onConfirm(int arg0);
	}
	

}
