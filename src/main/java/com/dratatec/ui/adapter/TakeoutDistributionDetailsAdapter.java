/*
 * Shows an order's dishes as rows of name, unit price, count and line amount. Each bind draws the
 * plus and minus buttons with their unpressed images and disables them. updateNumber changes a
 * dish's Count together with the count of its category in the DishManage singleton. It then
 * redraws and hands the whole list to the OnUpdateComplete listener. At zero a decrease shakes the
 * button and shows a message instead.
 */
package com.dratatec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dratatec.cache.DishManage;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.utils.ShowMessage;

import java.util.List;

public class TakeoutDistributionDetailsAdapter extends BaseAdapter {
	
	// lv_order_details_item
	class ViewHolder {

		View diver_view = null;
		TextView menu_name_tv = null;
		TextView unit_price_tv = null;
		TextView amount_tv = null;
		TextView number_tv = null;
		Button sub_bt = null;
		Button add_bt = null;
	}
	
	private Context c;
	private List<TakeoutDishItem> mDishList;

	public TakeoutDistributionDetailsAdapter(Context c, List<TakeoutDishItem> dishList) {
		this.c = c;
		this.mDishList = dishList;
	}

	@Override
	public int getCount() {

		return (mDishList.size() == 0 ? 0 : mDishList.size());
	}

	@Override
	public Object getItem(int position) {
		
		return mDishList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Child views are looked up only when a row is inflated, and recycled rows reuse the
		// holder stored in the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.lv_order_details_item, null);
			
			holder = new ViewHolder();
			holder.menu_name_tv = (TextView) convertView.findViewById(R.id.menu_name_tv);
			holder.unit_price_tv = (TextView) convertView.findViewById(R.id.unit_price_tv);
			holder.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.number_tv = (TextView) convertView.findViewById(R.id.number_tv);
			holder.diver_view = convertView.findViewById(R.id.diver_view);
			holder.add_bt = (Button) convertView.findViewById(R.id.add_bt);
			holder.sub_bt = (Button) convertView.findViewById(R.id.sub_bt);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TakeoutDishItem item = mDishList.get(position);
		holder.menu_name_tv.setText(item.Name);
		
		// The amount is computed in float: count 3 and price "12" give "36.0", "12.5" gives "37.5".
		holder.amount_tv.setText(String.valueOf(item.Count * Float.parseFloat(item.UnitPrice)));
		// Counts under ten get a leading zero, so 5 shows as "05" and 12 as "12".
		holder.number_tv.setText((item.Count >= 10 ? item.Count : "0"+item.Count)+ "");
		// "12" shows as "12.0", "12.5" as "12.5".
		holder.unit_price_tv.setText(String.valueOf(Float.parseFloat(item.UnitPrice)));
		
		// The buttons are reset on every bind so that a recycled row never keeps another state.
		holder.add_bt.setBackgroundResource(R.drawable.btn_add_no_press);
		holder.sub_bt.setBackgroundResource(R.drawable.btn_minus_no_press);
		
		holder.add_bt.setEnabled(false);
		holder.add_bt.setClickable(false);
		holder.sub_bt.setEnabled(false);
		holder.sub_bt.setClickable(false);
		
		// 如果当前列表为最后一项则隐藏分割线
		if(position == mDishList.size()-1) {
			holder.diver_view.setVisibility(View.GONE);
		} else {
			holder.diver_view.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Routes a click by button id, reading the row position from the clicked view's tag.
	 */
	View.OnClickListener lister = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			
			switch (v.getId()) {
			case R.id.sub_bt:
				updateNumber(position, v, SUB_FLAG);
				break;

			case R.id.add_bt:
				updateNumber(position, v, ADD_FLAG);
				break;
			}
		}
	};

	OnUpdateComplete onupdatecomplete;
	/**
	 * Flag values that tell updateNumber to subtract or to add.
	 */
	private static final int SUB_FLAG = 1;
	private static final int ADD_FLAG = 2;

	public void updateNumber(int position, View v, int flag) {
		int num = mDishList.get(position).Count;
		
		switch (flag) {
		// 减
		case SUB_FLAG:
			// A decrease stops at zero: 1 becomes 0, while 0 stays 0 and triggers the shake and
			// message. The category entry at the dish's getTypePosition index moves by the same
			// step, so the category counts stay in line with the dish counts.
			if (num >= 1) {
				num--;
				DishManage.getInstance().getDishType()
						.get(mDishList.get(position).getTypePosition()).count--;
			} else {
				v.setAnimation(shakeAnimation(8));
				ShowMessage.showMessage(c, "没法再减了，亲！");
			}

			break;
		// 加
		case ADD_FLAG:
			num++;
			DishManage.getInstance().getDishType()
					.get(mDishList.get(position).getTypePosition()).count++;
			break;
		}

		// Written back after the switch, so a refused decrease stores the unchanged value.
		mDishList.get(position).Count = num;
		notifyDataSetChanged();
		// The listener gets the full list, not only the dish that changed.
		if (onupdatecomplete != null) {
			onupdatecomplete.Complete(mDishList);
		}
	}
	
	public void setUpdateCompleteLister(OnUpdateComplete updateCompleteLister) {
		this.onupdatecomplete = updateCompleteLister;
	}
	
	public interface OnUpdateComplete {
		public void Complete(List<TakeoutDishItem> dishes);
	}
	
	/*
	 * 摇动动画
	 * @param counts
	 * @return
	 */
	public Animation shakeAnimation(int counts) {
		// Moves between 0 and 5 pixels on x. CycleInterpolator turns progress t into
		// sin(2π·counts·t), so the view swings between -5 and +5 pixels counts times within 1000
		// ms, which is 125 ms per swing when counts is 8.
		Animation translateAnimation = new TranslateAnimation(0, 5, 0, 0);
		Interpolator interpolator = new CycleInterpolator(counts);
		translateAnimation.setInterpolator(interpolator);
		translateAnimation.setDuration(1000);
		return translateAnimation; 
	}

}
