/*
 * Supplies ListView rows for the dishes of a chosen meal, one row per Dish in the given list.
 * getView inflates three_dish_item only when no recycled view is passed in, caches its five
 * TextViews in a ThrViewHolder stored as the view's tag, then fills name, unit, unit price, count
 * and line total from the Dish and its DishItem.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatec.app.BaseActivity;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.Dish;
import com.dratatec.cantinbooking.analysis.bean.DishItem;

import java.lang.ref.SoftReference;
import java.util.List;

/**选择餐别后显示所有菜单的ListView适配器
 */
public class ThreeMenuAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, so changes to that list show up after the adapter is
	 * told its data changed.
	 */
	private List<Dish> dishList = null;
	/**
	 * The context may be cleared under memory pressure, in which case getView does not inflate a
	 * new row.
	 */
	private SoftReference<Context> contextRef = null; // context的软引用
	final class ThrViewHolder {
		TextView tUnit;	 // 单位
		TextView tPrice; // 单价
		TextView tCount; // 数量
		TextView tName;  // 菜名
		TextView tRowPrice;
	}

	public ThreeMenuAdapter(BaseActivity context,
			List<Dish> list) {
		super();
		this.contextRef = new SoftReference<Context>(context);
		this.dishList = list;
	}

	@Override
	public int getCount() {
		return dishList.size();
	}

	@Override
	public Object getItem(int position) {
		return dishList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThrViewHolder holder = null;
		// A recycled row already carries its holder as its tag, so lookups by id happen once per
		// inflated view.
		if (convertView == null) {
			Context context = contextRef.get();
			if (context != null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				holder = new ThrViewHolder();
				convertView = layoutInflater.inflate(R.layout.three_dish_item, null);
				holder.tUnit = (TextView) convertView.findViewById(R.id.td_unit);
				holder.tPrice = (TextView) convertView.findViewById(R.id.td_price);
				holder.tCount = (TextView) convertView.findViewById(R.id.td_count);
				holder.tName = (TextView) convertView.findViewById(R.id.td_name);
				holder.tRowPrice = (TextView) convertView.findViewById(R.id.td_row_price);
				convertView.setTag(holder);
			}
		} else {
			holder = (ThrViewHolder) convertView.getTag();
		}
		Dish bean = dishList.get(position);
		// A Dish without a DishItem leaves the row's text as it was, which on a recycled view is
		// the previous dish's.
		if(bean.dish!=null){
			DishItem item = bean.dish;
			holder.tName.setText(item.Name);//菜名 
			holder.tPrice.setText(String.valueOf(bean.UnitPrice));//单价
			holder.tCount.setText("*"+bean.Count);//数量
			holder.tUnit.setText(item.Unit);//单位
			// Line total is unit price times count, e.g. 2.5 and 3 give "7.5", shown beside count
			// text "*3".
			holder.tRowPrice.setText(Float.toString(bean.UnitPrice*bean.Count));//总价
		}
		return convertView;
	}

}
