/*
 * Shows the tables of one table type, chosen on a WheelView whose positions follow the order of
 * MainActivity.tabelTypeList. The list is fetched again on every onResume and on every wheel
 * change, and each result replaces the ListView's adapter. A long press on a row opens a context
 * menu. Edit opens AddTabelActivity with the row and FLAG_EDIT. Delete sends a delete request and,
 * on success, removes that row from the adapter's data. The header's add button opens
 * AddTabelActivity with the current type ID.
 */
package com.dratatec.cantinbooking.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.TabelTypeItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.TabelAdapter;
import com.dratatec.ui.adapter.TimePeriodAdapter;
import com.dratatec.ui.view.WheelView;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

/**
 * 用户界面的订桌、订位	
 * 
 */
public class TabelManagerActivity extends CBActivity {

	private TabelAdapter mAdapter = null;
	/**
	 * Holds the row picked from the context menu. deleteTabel's result handler removes this same
	 * object from the adapter data, so it must not change before the delete finishes.
	 */
	private MainItem mItem = null;
	private ListView mLV = null;
	private WheelView mWV = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabel_manger);
		initView();

	}

	/**
	 * 初始化view 方法
	 */
	private void initView() {
		OHeaderView headerView = new OHeaderView(getActivity());
		headerView.tv_title.setText(R.string.menu_tabel_manager);
		headerView.ibtn_right.setImageResource(R.drawable.sel_btn_add_tabel);
		headerView.ibtn_right.setOnClickListener(listener);
		mWV = (WheelView) findViewById(R.id.wv_tabel_manager);
		mLV = (ListView) findViewById(R.id.lv_tabel);
		// 设置监听切换包厢还是散桌
		mWV.setOnItemChangeListener(change);
		setBarText();
		// Lets a long press on a row open the menu built in onCreateContextMenu.
		registerForContextMenu(mLV);
	}

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate reloads the list after returning from
		// AddTabelActivity. Only the type id is sent, with date, period, count and index all null.
		getTabelState(null, MainActivity.tabelTypeList.get(mWV.getCurrentItem()).ObjectTypeID + "", null, null, null);
		super.onResume();
	}

	private void setBarText() {
		ArrayList<String> list = new ArrayList<String>();
		// Keeps the list order of tabelTypeList, so a wheel index maps straight back to its type.
		for (TabelTypeItem item : MainActivity.tabelTypeList) {
			list.add(item.ObjectTypeName);
		}
		mWV.setVisibleItems(4);
		mWV.setAdapter(new TimePeriodAdapter(list));

	}

	/**
	 * listView适配器
	 */
	private void setAdapter(ArrayList<MainItem> list) {
		mAdapter = new TabelAdapter(getActivity(), list);
		mLV.setAdapter(mAdapter);
	}

	/**
	 * 获取桌位的列表
	 * 
	 * @param date
	 * @param tableTypeId
	 * @param periodId
	 * @param count
	 * @param index
	 */
	public void getTabelState(String date, String tableTypeId, String periodId, String count, String index) {
		// The five arguments reach doInBackground through execute as params[0] to params[4], in
		// the order they are declared.
		new AutoCancelServiceFramework<String, Void, ArrayList<MainItem>>(getActivity(), true) {

			@Override
			protected ArrayList<MainItem> doInBackground(String... params) {
				ArrayList<MainItem> list = null;
				createIPlatCokeService();
				try {
					list = mIPlatCokeService.getTabelResState(params[0], params[1], params[2], params[3], params[4]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<MainItem> result) {
				// On error the previous adapter and rows stay on screen.
				if (errorMessage != null) {
					ShowMessage.showMessage(TabelManagerActivity.this.getActivity(), errorMessage);
				} else {
					setAdapter(result);
				}
				super.onPostExecute(result);
			}
			
			
		}.execute(date, tableTypeId, periodId, count, index);
	}

	/**
	 * 切换桌位界面的监听
	 */
	WheelView.onItemChange change = new WheelView.onItemChange() {
		@Override
		public void onChange(int id, int position) {

			// Empties the list at once, so the old type's rows are not shown while the new type
			// loads.
			mLV.removeAllViewsInLayout();
			mLV.setAdapter(null);
			getTabelState(null, MainActivity.tabelTypeList.get(mWV.getCurrentItem()).ObjectTypeID + "", null, null, null);

		}
	};

	/**
	 * 编辑桌位和删除桌位的上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 加载上下文菜单资源文件 RES 生成R。
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row's index in the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.edit:
			if (mAdapter != null) {
				mItem = (MainItem) mAdapter.getItem(info.position);
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable("edit_object", mItem);
			// FLAG_EDIT marks the bundle as an edit of the parcelled "edit_object" row.
			bundle.putInt("flag", AddTabelActivity.FLAG_EDIT);
			toActivity(AddTabelActivity.class, bundle);
			flag = true;
			break;
		case R.id.delete:
			if (mAdapter != null) {
				mItem = (MainItem) mAdapter.getItem(info.position);
			}
			deleteTabel(mItem.ObjectID + "");
			flag = true;
			break;
		default:
			// Menu items other than edit and delete go to the default handling.
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	private void deleteTabel(String tabelID) {
		// The serial executor runs deletes one at a time in the order they are started.
		autoCancel(new AutoCancelServiceFramework<String, Void, MainItem>(getActivity(), true) {

			@Override
			protected MainItem doInBackground(String... params) {
				createIPlatCokeService();
				try {
					mIPlatCokeService.deleteTabel(params[0]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				// The server's reply is not read. Only errorMessage decides success in
				// onPostExecute.
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(MainItem result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(TabelManagerActivity.this.getActivity(), errorMessage, false);
				} else {
					ShowMessage.showMessage(TabelManagerActivity.this.getActivity(), R.string.delete_success, true);
					if (mAdapter != null && mAdapter.getData() != null) {
						// Removal matches the object taken from the adapter, so the row disappears
						// without fetching the list again.
						mAdapter.getData().remove(mItem);
						mAdapter.notifyDataSetChanged();
					}
				}
				super.onPostExecute(result);
			}

			
		}.executeOnExecutor(this.getSerialExecutor(),tabelID));
	};

	/**
	 * 添加新桌位按钮的监听事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Hands AddTabelActivity the ObjectTypeID of the wheel's current type under "TypeID".
			bundle.putInt("TypeID", MainActivity.tabelTypeList.get(mWV.getCurrentItem()).ObjectTypeID);
			toActivity(AddTabelActivity.class, bundle);
		}
	};
}
