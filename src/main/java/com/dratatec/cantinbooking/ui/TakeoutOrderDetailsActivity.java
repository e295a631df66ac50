/*
 * Shows the takeout order summary. The dishes selected in the shared DishManage store are listed
 * through an adapter, and their total price is worked out here and again each time the adapter
 * reports an updated list. From this screen the user can go back to add more dishes, clear the
 * whole selection with the header's right button, or move on to the delivery address screen, but
 * only once something is selected.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratatec.cache.DishManage;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.ui.adapter.TakeoutOrderDetailsAdapter;
import com.dratatec.ui.view.WrapListView;
import com.dratatec.utils.ShowMessage;

import java.util.List;

/**
 * 外卖点餐订单详情界面
 *
 */
public class TakeoutOrderDetailsActivity extends CBActivity {
	
	private WrapListView order_details_lv;
	private TextView amount_tv;
	private TakeoutOrderDetailsAdapter adapter;
	private List<TakeoutDishItem> list;
	private float totalPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_details);
		initView();
	}
	
	private void initView() {
		order_details_lv=(WrapListView) findViewById(R.id.order_details_lv);
		amount_tv=(TextView) findViewById(R.id.amount_tv);
		dealHeader();
		getData();
		
	}
	
	private void getData() {
		// Reads the selection held by the DishManage singleton, which is the same store the
		// header's clear action empties.
		list=DishManage.getInstance().getSelectedDishList();
		
		totalPrice=0;
		for (TakeoutDishItem dishBean : list) {
			// UnitPrice is stored as text and parsed for each item. With Count 2 and UnitPrice
			// "12.5", this step adds 25.0. A price that is not numeric throws
			// NumberFormatException.
			totalPrice+=(dishBean.Count*Float.valueOf(dishBean.UnitPrice));
		}
		amount_tv.setText(Float.toString(totalPrice));
		adapter=new TakeoutOrderDetailsAdapter(this,list);
		adapter.setUpdateCompleteLister(new TakeoutOrderDetailsAdapter.OnUpdateComplete() {
			
			@Override
			public void Complete(List<TakeoutDishItem> datas) {
				// An emptied list shows a total of 0.0.
				totalPrice=0;
				for (TakeoutDishItem dishBean : datas) {
					totalPrice+=(dishBean.Count*Float.valueOf(dishBean.UnitPrice));
				}
				amount_tv.setText(String.valueOf(totalPrice));
			}
		});
		order_details_lv.setAdapter(adapter);
	}

	public void addMenuLister(View v){
		finish();
	}
	
	public void deliveriesLister(View v){
		// Checks the count kept by DishManage, not the local list, to decide whether delivery may
		// start.
		if(DishManage.getInstance().getSelectedSum().count>0){
			startActivity(new Intent(this,DcomfirmAddress.class));
		}else{
			ShowMessage.showMessage(this, "请先添加配送物品");
		}
	}
	private void dealHeader(){
		TakeoutHeader tHeader = new TakeoutHeader(this, new TakeoutHeader.HeaderOnClick() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.header_takout_left_bt:
					finish();
					break;
				case R.id.header_takout_right_bt:
					// The selection is emptied before leaving, whereas the left button leaves it
					// as it is.
					DishManage.getInstance().clearAllSelectedDish();
					finish();
				default:
					break;
				}
			}
		});
		tHeader.h_center.setText("订单详情");
		tHeader.h_right.setBackgroundResource(R.drawable.takeout_header_right_delete);
	}
}
