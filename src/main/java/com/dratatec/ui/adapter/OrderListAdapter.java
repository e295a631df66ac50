/*
 * Shows a read-only list of MyOrderItem orders with customer name, sex icon, time, phone, order
 * date and a status label. It has no click handling. The numeric Status string is parsed and
 * passed to getState, which turns it into the text shown in the row. The Context is held weakly
 * and is used only for inflation.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.utils.ELGlobals;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

	private ArrayList<MyOrderItem> mData = null;
	private WeakReference<Context> mRefer = null;

	public OrderListAdapter(Context cxt, ArrayList<MyOrderItem> data) {
		mData = data;
		mRefer = new WeakReference<Context>(cxt);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MyOrderItem getItem(int arg0) {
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
		TextView ibtn_confirm = null;
		ImageView iv_sex = null;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(
					R.layout.lv_order_item, null);
			// Fixed row height of 60 dp in pixels, for example 180 px at a density of 3.0.
			int itemHeight = (int) (60 * ELGlobals.screenDensity);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			holder = new ViewHolder();
			// In this layout the holder's ibtn_confirm is a TextView that shows the status label,
			// not a button.
			holder.ibtn_confirm = (TextView) convertView
					.findViewById(R.id.ibtn_myorder_state);
			holder.tv_customer = (TextView) convertView
					.findViewById(R.id.tv_myorder_customer_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_myorder_time);
			holder.tv_tabel = (TextView) convertView
					.findViewById(R.id.tv_myorder_tabel);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_myorder_phone);
			holder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_myorder_icon_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String cust = mData.get(arg0).Name;
		holder.tv_customer.setText(cust);
		holder.iv_sex
				.setImageResource(mData.get(arg0).Sex == 1 ? R.drawable.ic_man
						: R.drawable.ic_women);
		holder.tv_time.setText(mData.get(arg0).WorkTimeName);
		holder.tv_phone.setText(mData.get(arg0).Phone);
		// The tv_tabel view shows OrderDate in this adapter rather than a table name.
		holder.tv_tabel.setText(mData.get(arg0).OrderDate);
		// Status must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException otherwise. For example, "2" becomes 2, which getState maps to the
		// third label.
		holder.ibtn_confirm.setText(getState(Integer.parseInt(mData.get(arg0).Status)));
		return convertView;
	}

	/**
	 * Maps the status codes 0 to 3 to four fixed labels in that order. Any other code returns
	 * null.
	 */
	private String getState(int Status) {
		String state = null;
		switch (Status) {
		case 0:
			state = "预约";
			break;
		case 1:
			state = "到达";

			break;
		case 2:
			state = "完成";

			break;
		case 3:
			state = "取消";

			break;
		default:
			break;
		}
		return state;
	}

}
