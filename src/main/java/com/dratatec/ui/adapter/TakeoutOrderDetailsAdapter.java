/*
 * Shows an order's dishes with working plus and minus buttons for changing each dish's count.
 * getView binds the name, the raw unit price string, a zero-padded count and the line amount. It
 * also tags both buttons with the row position for the shared click listener. updateNumber applies
 * the change to the dish and to its category's count in the DishManage singleton, redraws, and
 * passes the whole list to the OnUpdateComplete listener.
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

public class TakeoutOrderDetailsAdapter extends BaseAdapter {
	
	/**
	 * Public so that callers of updateNumber can pass them: 1 subtracts and 2 adds.
	 */
	public static final int SUB_FLAG = 1;
	public static final int ADD_FLAG = 2;
	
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
	private List<TakeoutDishItem> list;

	public TakeoutOrderDetailsAdapter(Context c, List<TakeoutDishItem> list) {
		this.c = c;
		this.list = list;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the adapter can be built before data arrives.
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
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
		
		holder.menu_name_tv.setText(list.get(position).Name);
		
		// The amount is unit price times count, computed in float: "12.5" with count 3 gives 37.5,
		// and "12" gives 36.0. A UnitPrice that is not a number makes Float.valueOf throw.
		float amount = list.get(position).Count;
		amount = Float.valueOf(list.get(position).UnitPrice) * amount;
		
		holder.amount_tv.setText(String.valueOf(amount));
		holder.number_tv.setText((list.get(position).Count >= 10 ? list.get(position).Count : "0"+list.get(position).Count)+ "");
		// The price is shown as stored, with no float formatting.
		holder.unit_price_tv.setText(list.get(position).UnitPrice);
		
		// One listener serves every row. The position tag, rewritten on each bind because views
		// are recycled, tells it which dish to change.
		holder.add_bt.setOnClickListener(lister);
		holder.add_bt.setTag(position);
		holder.sub_bt.setOnClickListener(lister);
		holder.sub_bt.setTag(position);

		
		// 如果当前列表为最后一项则隐藏分割线
		if(position == list.size()-1) {
			holder.diver_view.setVisibility(View.GONE);
		} else {
			holder.diver_view.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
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

	public void updateNumber(int position, View v, int flag) {
		int num = list.get(position).Count;
		
		switch (flag) {
		// 减
		case SUB_FLAG:
			// A decrease at zero leaves the count unchanged, shakes the button and shows a
			// message. Otherwise the dish and the category at its getTypePosition index move by
			// one together, so category totals stay equal to their dishes' counts.
			if (num >= 1) {
				num--;
				DishManage.getInstance().getDishType()
						.get(list.get(position).getTypePosition()).count--;
			} else {
				v.setAnimation(shakeAnimation(8));
				ShowMessage.showMessage(c, "没法再减了，亲！");
			}

			break;
		// 加
		case ADD_FLAG:
			num++;
			DishManage.getInstance().getDishType()
					.get(list.get(position).getTypePosition()).count++;
			break;
		}

		// The count is stored and the list redrawn before the listener runs, so the listener sees
		// the updated count.
		list.get(position).Count = num;
		notifyDataSetChanged();
		if (onupdatecomplete != null) {
			onupdatecomplete.Complete(list);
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
		// Moves between 0 and 5 pixels on x. CycleInterpolator makes progress sin(2π·counts·t), so
		// the view swings between -5 and +5 pixels counts times within 1000 ms.
		Animation translateAnimation = new TranslateAnimation(0, 5, 0, 0);
		Interpolator interpolator = new CycleInterpolator(counts);
		translateAnimation.setInterpolator(interpolator);
		translateAnimation.setDuration(1000);
		return translateAnimation; 
	}

}
