/*
 * Shows the dish categories as a list, each row with an icon, a name and a badge holding the
 * category's count. A row flagged as selected gets a white background, the highlighted icon and
 * the selected text colour. The other rows get the list background, the plain icon and the default
 * text colour.
 */
package com.dratatec.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishTypeItem;
import com.dratatec.ui.view.BadgeView;

import java.util.List;

/*
 * 菜品分类适配器
 */
public class TakeoutDishTypeAdapter extends CommonAdapter<TakeoutDishTypeItem> {

	private Activity mContext;

	public TakeoutDishTypeAdapter(Activity context, List<TakeoutDishTypeItem> datas) {
		super(context, datas);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_takeout_dish_type, null);
		}

		final TakeoutDishTypeItem bean = mDatas.get(position);
		FrameLayout fl = ViewHolder.get(convertView,
				R.id.item_takeout_dishType_FL);
		ImageView dishTypeIV = ViewHolder.get(convertView,
				R.id.item_takeout_dishType_iv);
		TextView dishType = ViewHolder.get(convertView,
				R.id.item_takeout_dishType_tv);
		BadgeView badgeView = ViewHolder.get(convertView,
				R.id.item_takeout_dishType_badgeView);

		// INVISIBLE rather than GONE keeps the badge's space, so a row's layout doesn't shift when
		// its count drops to zero. The badge text is set either way.
		if (bean.count > 0) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.INVISIBLE);
		}
		badgeView.setText(bean.count + "");

		Resources res = mContext.getResources();
		// Both branches set all three properties, because a recycled row may still carry the other
		// state's styling.
		if (bean.isSelected) {
			fl.setBackgroundColor(res.getColor(R.color.white));
			dishTypeIV
					.setImageResource(R.drawable.takout_menu_01_h);
			dishType.setTextColor(res.getColor(R.color.takeout_dish_textcolor_p));
		} else {
			fl.setBackgroundColor(res.getColor(R.color.takeout_draglist_bg));
			dishTypeIV
					.setImageResource(R.drawable.takout_menu_01);
			dishType.setTextColor(res.getColor(R.color.takeout_dish_textcolor));
		}

		dishType.setText(bean.Name);

		return convertView;
	}

}
