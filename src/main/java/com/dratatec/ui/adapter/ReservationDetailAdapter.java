/*
 * Lists ReservationItem entries with name, phone, a "start-end" time range and a registration
 * checkbox. Checking a box reports its row position to the OnResItemStateChangeListener and
 * disables the box. When the passTime flag was given as true, check changes are neither reported
 * nor locked. On each bind, getView restores the box from Status, with "2" meaning checked and
 * locked. It detaches the shared listener while it does so.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.utils.ELGlobals;

import java.util.ArrayList;

public class ReservationDetailAdapter extends BaseAdapter {

	private ArrayList<ReservationItem> mData = null;
	private LayoutInflater mInflater = null;
	private Context mCxt = null;
	private OnResItemStateChangeListener mResListener = null;
	/**
	 * When true, the checkbox listener ignores every change.
	 */
	private boolean passTime = false;

	public ReservationDetailAdapter(Context cxt,
			ArrayList<ReservationItem> data, OnResItemStateChangeListener listener,
			boolean passtiem) {
		passTime = passtiem;
		// The inflater is created once here instead of on every getView call.
		mInflater = LayoutInflater.from(cxt);
		mData = data;
		mCxt = cxt;
		mResListener = listener;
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

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_res_lv_item, null);
			int itemHeight = (int) (60 * ELGlobals.screenDensity);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			holder = new ViewHolder();
			holder.tv_accName = (TextView) convertView
					.findViewById(R.id.tv_res_acc_name);
			holder.tv_contractNum = (TextView) convertView
					.findViewById(R.id.tv_res_phone);
			holder.tv_res_time = (TextView) convertView
					.findViewById(R.id.tv_res_time);
			holder.cb_confirm = (CheckBox) convertView
					.findViewById(R.id.cb_registration);
			// Attached when the row is created. It is also re-attached on every bind below, after
			// the state is restored.
			holder.cb_confirm.setOnCheckedChangeListener(checkedChangeListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position tag is set before the checked state is restored, so the listener always
		// reads this row's position.
		holder.cb_confirm.setTag(Integer.valueOf(arg0));
		holder.tv_accName.setText(mData.get(arg0).Name);
		holder.tv_contractNum.setText(mData.get(arg0).Phone);
		// Joins start and end times with a dash. For example, "11:00" and "13:00" become
		// "11:00-13:00".
		holder.tv_res_time
				.setText(mData.get(arg0).OrderStartTime + "-" + mData.get(arg0).OrderEndTime);
		// Restoring the stored state must not be reported as a user change
		holder.cb_confirm.setOnCheckedChangeListener(null);
		// Status "2" keeps the box checked and disabled. Any other value enables the box and
		// unchecks it, which also clears a recycled row's lock from an earlier check.
		if (mData.get(arg0).Status.equals("2")) {
			holder.cb_confirm.setChecked(true);
			holder.cb_confirm.setEnabled(false);
		} else {
			holder.cb_confirm.setEnabled(true);
			holder.cb_confirm.setChecked(false);
		}
		// Re-attached only after the state is set, so only later user taps reach the listener.
		holder.cb_confirm.setOnCheckedChangeListener(checkedChangeListener);

		return convertView;
	}

	class ViewHolder {

		public TextView tv_accName = null;
		public TextView tv_contractNum = null;
		public TextView tv_res_time = null;
		public CheckBox cb_confirm = null;
	}

	CheckBox.OnCheckedChangeListener checkedChangeListener =new CheckBox.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When passTime is true the box still toggles on screen, but nothing is reported.
			if (!passTime) {
				int position = (Integer) buttonView.getTag();
				// Unchecking is never reported. A check is reported once, after which the box
				// stays disabled until the row is bound again.
				if (isChecked) {
					if (mResListener != null) {
						mResListener.onChange(position);
					}
					buttonView.setEnabled(false);
				}
			}
		}
	};

	public interface OnResItemStateChangeListener {
		void onChange(int position);
	}

}
