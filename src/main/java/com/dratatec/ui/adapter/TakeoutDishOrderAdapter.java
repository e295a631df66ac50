/*
 * Lists takeout orders, one row per order, with customer name, phone, time, delivery district, a
 * status label, a one-line summary of its dishes and the total. Rows reuse a cached ViewHolder
 * stored in the view's tag. Each row's delete control calls the OnDeleteLister registered through
 * setOnDeleteLister with that row's position, and the adapter removes nothing itself. refreList
 * replaces the backing list, and addList appends to it.
 */
package com.dratatec.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrderItem;
import com.dratatec.ui.view.swipelistview.SwipeRefreListView;

import java.util.ArrayList;
import java.util.List;

public class TakeoutDishOrderAdapter extends BaseAdapter {

	private Context c;
	private List<TakeoutDishOrderItem> list;
	public OnDeleteLister onDeleteLister;

	public void refreList(List<TakeoutDishOrderItem> list) {

		// The current list is emptied before the reference moves to the new one, so any other
		// holder of the old list sees it cleared.
		this.list.clear();
		this.list = null;
		this.list = list;
	}

	public void addList(List<TakeoutDishOrderItem> list) {
		// Appends into whichever list the adapter holds at the time, so that list must be mutable.
		this.list.addAll(list);
	}

	private SwipeRefreListView swipeListview;

	public TakeoutDishOrderAdapter(Context c,
			List<TakeoutDishOrderItem> list, SwipeRefreListView swipeListview) {
		this.c = c;
		this.list = list;
		this.swipeListview = swipeListview;
	}

	@Override
	public int getCount() {

		return (list.size() == 0 ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a newly inflated row looks up its child views, and recycled rows get them back from
		// the tag set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(
					R.layout.item_listview_delete, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TakeoutDishOrderItem item = list.get(position);
		holder.orderUser.setText(item.Name);
		holder.phone.setText(item.Phone);
		holder.time.setText(item.TimeName);
		holder.address.setText(item.DistributionDistrict);

		// 1-待确认 2-待配送 3-配送完成 其他-取消
		int flag = item.Status;
		holder.orderFlag.setText((flag == 1 ? "待确认"
				: (flag == 2 ? "待配送" : (flag == 3 ? "配送完成" : "取消"))));

		// Each dish adds its name, "x", its count and a space, so dishes A×2 and B×1 give "Ax2 Bx1
		// ". A null DishOrderList leaves the text empty.
		String dishInfo = "";

		ArrayList<TakeoutDishOrderItem> dishLish = item.DishOrderList;

		if (dishLish != null) {
			for (TakeoutDishOrderItem dish : dishLish) {
				dishInfo = dishInfo + dish.Name + "x" + dish.DishCount + " ";
			}
		}

		holder.dishInfo.setText(dishInfo);
		holder.totalPrice.setText(String.valueOf(item.Total));

		// 设置点击删除
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 执行删除操作
				if (onDeleteLister != null) {
					onDeleteLister.Delete(position);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated view.
	 */
	private static class ViewHolder {

		public LinearLayout front;
		public TextView orderUser;
		public TextView phone;
		public TextView time;
		public TextView address;
		public TextView orderFlag;
		public TextView dishInfo;
		public TextView totalPrice;

		public TextView delete;
		public FrameLayout FrameLayout1;

		ViewHolder(View view) {

			front = (LinearLayout) view.findViewById(R.id.front);
			orderUser = (TextView) view.findViewById(R.id.orderUser);
			phone = (TextView) view.findViewById(R.id.phone);
			time = (TextView) view.findViewById(R.id.time);
			address = (TextView) view.findViewById(R.id.address);
			orderFlag = (TextView) view.findViewById(R.id.orderTime);

			dishInfo = (TextView) view.findViewById(R.id.dishInfo);
			totalPrice = (TextView) view.findViewById(R.id.totalPrice);

			delete = (TextView) view.findViewById(R.id.delete);
			FrameLayout1 = (FrameLayout) view.findViewById(R.id.FrameLayout1);
		}
	}

	/**
	 * Receives the position of the row whose delete control was clicked.
	 */
	public interface OnDeleteLister {
		void Delete(int position);
	};

	public void setOnDeleteLister(OnDeleteLister onDeleteLister) {

		this.onDeleteLister = onDeleteLister;

	}

}
