/*
 * Binds CouponItem rows from the caller's list into coupon_list_item views, caching the four
 * TextViews in a ViewHolder tag so that recycled rows skip findViewById. Every field is set on
 * every bind, because a recycled row still shows the previous coupon's values.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.CouponItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A member's coupons: name, state, expiry date and remark. Status 0 is a coupon not yet used.
 */
public class CouponListAdapter extends BaseAdapter {

	private ArrayList<CouponItem> mData = null;
	/**
	 * Held weakly, so the adapter does not keep the context alive.
	 */
	private WeakReference<Context> mRefer = null;

	public CouponListAdapter(Context cxt, ArrayList<CouponItem> data) {
		mRefer = new WeakReference<Context>(cxt);
		// Not copied: changes to the caller's list show once the adapter is told the data changed.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CouponItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the coupon's ID, not its position.
		return mData.get(position).ID;
	}

	class ViewHolder {
		TextView tv_name = null;
		TextView tv_status = null;
		TextView tv_expired = null;
		TextView tv_remark = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mRefer.get()).inflate(R.layout.coupon_list_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.coupon_item_name);
			holder.tv_status = (TextView) convertView.findViewById(R.id.coupon_item_status);
			holder.tv_expired = (TextView) convertView.findViewById(R.id.coupon_item_expired);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.coupon_item_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponItem item = mData.get(position);
		holder.tv_name.setText(item.Name);
		// Status 0 shows as unused; any other value shows as used.
		holder.tv_status.setText(item.Status == 0 ? R.string.coupon_status_unused : R.string.coupon_status_used);
		// A null Expired fills the format with an empty string instead of "null".
		holder.tv_expired.setText(convertView.getResources().getString(R.string.coupon_expired_format,
				item.Expired == null ? "" : item.Expired));
		holder.tv_remark.setText(item.Remark);
		// Hidden when null or empty; visibility is set both ways on each bind so a reused row does
		// not keep an old state.
		holder.tv_remark.setVisibility(item.Remark == null || item.Remark.length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
