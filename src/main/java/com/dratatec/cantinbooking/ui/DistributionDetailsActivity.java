/*
 * Shows the details of one takeout order and lets its state be changed. onCreate binds the views,
 * then reads the order ID from the intent and fetches the details on a serial executor. setData
 * fills the text fields and hands the dish list to an adapter whose completion callback recomputes
 * the total. The three button handlers send the ID with a flag value through updateOrderFlag,
 * which closes the screen once the server answers without an error message.
 */
package com.dratatec.cantinbooking.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.PublicData;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.cantinbooking.analysis.bean.TakeoutOrderDetailsItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.TakeoutDistributionDetailsAdapter;
import com.dratatec.ui.view.WrapListView;
import com.dratatec.utils.ShowMessage;

import java.util.List;

/**
 * 外卖详情
 */
public class DistributionDetailsActivity extends CBActivity {
	// 数据
	private List<TakeoutDishItem> mDishList;
	private TakeoutDistributionDetailsAdapter adapter;
	public static final String DELIVERIES_DETAILS_DATA = "deliveries_data";

	private TextView orderUser_tv; // 下单人
	private TextView phone_tv; // 电话
	private TextView address_tv; // 地址
	private TextView distributionTime_tv; // 配送时间
	private TextView orderTime_tv; // 订餐时间
	private TextView remark_tv; // 备注
	private TextView totalPrice_tv; // 合计
	private WrapListView mListView; // 份数listView
	/**
	 * Taken from the "ID" extra; -1 when the extra is absent, and then sent to the service as the
	 * string "-1".
	 */
	private int ID; // 外卖的ID
	private float totalPrice; // 总价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deliveries_details);
		initView();
		getData();
	}

	// 初始化控件
	private void initView() {

		orderUser_tv = getView(R.id.orderUser);
		phone_tv = getView(R.id.phone);
		address_tv = getView(R.id.address);
		distributionTime_tv = getView(R.id.distributionTime);
		orderTime_tv = getView(R.id.orderTime);
		remark_tv = getView(R.id.remark);
		totalPrice_tv = getView(R.id.totalPrice);
		mListView = getView(R.id.listView);
	}

	// 获取数据
	private void getData() {

		if (getIntent() != null) {
			ID = getIntent().getIntExtra("ID", -1);
		}

		// Requests the details for ID; an error message is shown as a toast, and a null result
		// without one leaves the fields empty.
		autoCancel(new AutoCancelServiceFramework<String, Void, TakeoutOrderDetailsItem>(getActivity(), true) {

			@Override
			protected TakeoutOrderDetailsItem doInBackground(String... params) {
				TakeoutOrderDetailsItem item = null;
				createIPlatCokeService();
				try {
					item = mIPlatCokeService.getTakeoutOrderDetails(params[0]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return item;
			}

			@Override
			protected void onPostExecute(TakeoutOrderDetailsItem result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage);
				} else {
					if (result != null) {
						setData(result);
					}
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(getSerialExecutor(), String.valueOf(ID)));

	}

	// 给控件赋值
	private void setData(TakeoutOrderDetailsItem bean) {
		orderUser_tv.setText(bean.Name);
		phone_tv.setText(bean.Phone);
		address_tv.setText(bean.Address);
		orderTime_tv.setText(bean.AddTime);
		remark_tv.setText(bean.Remark);
		// The server's Total is shown first and is replaced by the adapter's sum once the adapter
		// reports a non-empty list.
		totalPrice_tv.setText(String.valueOf(bean.Total));
		distributionTime_tv.setText(bean.ToTime);
		mDishList = bean.DishList;

		adapter = new TakeoutDistributionDetailsAdapter(this, mDishList);
		adapter.setUpdateCompleteLister(new TakeoutDistributionDetailsAdapter.OnUpdateComplete() {

			@Override
			public void Complete(List<TakeoutDishItem> mList) {
				// An empty list keeps the server Total, since totalPrice is reset and written only
				// inside this check.
				if (mList.size() > 0) {
					totalPrice = 0;
					for (TakeoutDishItem item : mList) {
						// UnitPrice is read as the adapter reads it; e.g. Count 2 with UnitPrice
						// "15" adds 30.0, "12.5" adds 25.0.
						totalPrice += (item.Count * Float.parseFloat(item.UnitPrice));
					}
					totalPrice_tv.setText(String.valueOf(totalPrice));
				}
			}
		});

		mListView.setAdapter(adapter);
	}

	/** 配餐中 */
	public void enterLister(View v) {
		// ID, Flag=2
		updateOrderFlag(2);
	}

	/** 正在配送 */
	public void deliveriesLister(View v) {
		// ID,Flag=3
		updateOrderFlag(3);
	}

	/** 拒绝配送 */
	public void cancelLister(View v) {
		// ID,Flag=4
		updateOrderFlag(4);
	}

	/** 返回上一界面 */
	public void backLister(View v) {
		finish();
	}

	/**
	 * status is sent as the second parameter after the order ID; the handlers pass 2, 3 or 4.
	 */
	private void updateOrderFlag(final int status) {
		autoCancel(new AutoCancelServiceFramework<String, Void, PublicData>(getActivity(), true) {

			@Override
			protected PublicData doInBackground(String... params) {
				PublicData bean = null;

				createIPlatCokeService();

				try {
					bean = mIPlatCokeService.UpdateOrderFlag(params[0], params[1]);

				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return bean;
			}

			@Override
			protected void onPostExecute(PublicData result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage);
				} else {
					if (result != null) {
						// getState is parsed as an integer: 0 reports success, 1 failure, and any
						// other number a generic error.
						switch (Integer.parseInt(result.getState())) {
						case 0:
							ShowMessage.showMessage(getApplicationContext(), "操作成功");
							break;

						case 1:
							ShowMessage.showMessage(getApplicationContext(), "操作失败");
							break;
						default:
							ShowMessage.showMessage(getApplicationContext(), "其他错误");
							break;
						}
					}
					// Closes the screen whenever no error message was set, even when the result is
					// null; after an error the screen stays open so the action can be tried again.
					finish();
				}
				super.onPostExecute(result);
			}
		}.executeOnExecutor(getSerialExecutor(), String.valueOf(ID), String.valueOf(status)));
	}
}
