/*
 * Row holder for a takeout dish: init must run on the inflated row before downloadImgIV is used,
 * because the field starts null.
 */
package com.daltetia.imagecache;

import android.view.View;
import android.widget.ImageView;

import com.dratatec.cantinbooking.R;
import com.dratatec.ui.adapter.holder.ViewHolderImpl;

/**
 * 外卖菜品行的图片
 */
public class ImageHolder extends ViewHolderImpl {
	public ImageView downloadImgIV = null; // 菜品图片

	@Override
	public void init(View view) {
		this.downloadImgIV = (ImageView) view.findViewById(R.id.item_takeout_dish_pic_iv);
	}

}
