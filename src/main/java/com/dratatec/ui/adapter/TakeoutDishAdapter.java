/*
 * Shows a menu of dishes with a picture, name, price and a minus/count/plus control on each row,
 * and keeps each dish's Count in the shared data list. getView binds a row and tags both buttons
 * with the row position. The shared click listener reads that tag and calls updateNumber.
 * updateNumber changes the Count, reports the new total of all counts to the DishDataChange
 * callback and redraws the list. Images load through a BitmapUtils instance that the constructor
 * configures once.
 */
package com.dratatec.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.daltetia.imagecache.BitmapHelp;
import com.daltetia.imagecache.CustomBitmapLoadCallBack;
import com.daltetia.imagecache.ImageHolder;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/*
 * 带图适配器
 */
public class TakeoutDishAdapter extends CommonAdapter<TakeoutDishItem> {

	private Activity mContext;
	private BitmapUtils bitmapUtils;
	private DishDataChange mDishDataChange;

	public TakeoutDishAdapter(Activity context, List<TakeoutDishItem> datas,
	        DishDataChange dishDataChange) {
		super(context, datas);
		this.mContext = context;
		this.mDishDataChange = dishDataChange;
		// The placeholder and failure images are set once here, so every row's load uses them.
		// RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops
		// alpha.
		bitmapUtils = BitmapHelp.getBitmapUtils(context
		        .getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopicture_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_takeout_dishs, null);
		}

		TakeoutDishItem dish = mDatas.get(position);
		TextView countTV = ViewHolder.get(convertView,
		        R.id.item_takeout_dish_count_tv);
		Button minusBT = ViewHolder.get(convertView,
		        R.id.item_takeout_dish_minus_bt);
		Button addBT = ViewHolder.get(convertView,
		        R.id.item_takeout_dish_add_bt);
		TextView dishName = ViewHolder.get(convertView,
		        R.id.item_takeout_dish_name_tv);
		TextView dishPrice = ViewHolder.get(convertView,
		        R.id.item_takeout_dish_price_tv);
		ImageHolder holder = ViewHolder.get(convertView, true);

		// The image address is PICHOST with the dish's DishPic appended, loaded into the holder's
		// image view.
		bitmapUtils.display(holder.downloadImgIV, GlabAffairConfig.PICHOST
		        + dish.DishPic, new CustomBitmapLoadCallBack(holder, null));

		dishName.setText(dish.Name);
		dishPrice.setText("￥ " + dish.UnitPrice);

		// Views are recycled, so the tags must be rewritten on every bind, or a click would act on
		// the row that last used this view.
		minusBT.setTag(position);
		addBT.setTag(position);
		countTV.setText(dish.Count + "");

		// At a zero count only the plus button shows, and the minus button and count reappear once
		// updateNumber raises the count and redraws.
		if (dish.Count <= 0) {
			minusBT.setVisibility(View.GONE);
			countTV.setVisibility(View.GONE);
		} else {
			minusBT.setVisibility(View.VISIBLE);
			countTV.setVisibility(View.VISIBLE);
		}

		minusBT.setOnClickListener(mOnClickListener);
		addBT.setOnClickListener(mOnClickListener);
		return convertView;

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.item_takeout_dish_minus_bt:
				updateNumber(position, v, -1);
				break;
			case R.id.item_takeout_dish_add_bt:
				updateNumber(position, v, 1);
				break;
			}
		}
	};

	/**
	 * 更新当前菜数量
	 * 
	 * @param position
	 * @param v
	 * @param changeNum
	 */
	public void updateNumber(int position, View v, int changeNum) {

		// A count above zero takes any change, but at zero or below only an increase applies: 0
		// with -1 stays 0, 0 with +1 becomes 1, 2 with -1 becomes 1.
		int number = mDatas.get(position).Count;
		if (number > 0) {
			number += changeNum;
		} else if (changeNum > 0) {
			number += changeNum;
		}
		mDatas.get(position).Count = number;

		// The item is updated first, so the total passed to the callback already includes this
		// click.
		mDishDataChange.change(countAllSelectedDish());

		notifyDataSetChanged();
	}

	/**
	 * 统计所有选中菜的数量
	 * @return 选中菜的数量
	 */
	private int countAllSelectedDish() {
		// Sums Count over every item, so counts 2, 0 and 3 give 5.
		int count = 0;
		for (TakeoutDishItem bean : mDatas) {
			count += bean.Count;
		}
		return count;
	}

	/**
	 * Implemented by the caller, which receives the total count after each change.
	 */
	public interface DishDataChange {
		public void change(int countTotal);
	}

}
