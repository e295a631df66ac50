/*
 * Walks the user through four nested levels of regions in a grid and returns the chosen names and
 * IDs to the caller. Each grid tap records the region for the level in mCurrentLevel and requests
 * that region's children through getRegionsData. A tap on the fourth level ends the screen with
 * RESULT_OK. The four tab TextViews show the path so far and let the user go back to a level
 * already reached. mCurrentLevel is the level the next grid tap fills and mShownLevel is the level
 * whose list is on screen; onPostExecute keeps the two in step.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.RegionItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

public class CusAddressDialog extends CBActivity {
	
	//area选择页进度
	private int mCurrentLevel = 0;
	//the level whose regions the grid shows
	private int mShownLevel = 0;
	//请求返回区域数据
	private ArrayList<RegionItem> mAdpList = null; 
	//填充数据
	private CusRegionAdapter mRegionAdapter = null;
	//未选择
	private String mUnselectText;
	//区域
	private int mRegionId1, mRegionId2, mRegionId3;
	//完整地址
	private String mRegionStr1, mRegionStr2, mRegionStr3, mRegionStr4;
	//设置selected状态
	private TextView mTvRegion1, mTvRegion2, mTvRegion3, mTvRegion4;
	//地址列表
	private GridView mGvRegion = null;
	
	public static final int CUSADDRESS_FLAG = 10002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_region);
		// init must run first because initViewState writes to the TextViews that init looks up.
		init();
		initViewState();
	}

	/*
	 * 更新地址
	 */
	private void initViewState() {
		Intent intent = getIntent();
		// The "area1"/"area2" extras only prefill tab text while mRegionId1 stays 0, so the first
		// successful non-empty load still selects its first region and rewrites the first tab.
		if(intent.getExtras()!= null) {
			mRegionStr1 = intent.getStringExtra("area1");
			mRegionStr2 = intent.getStringExtra("area2");
			mTvRegion1.setText(mRegionStr1);
			mTvRegion2.setText(mRegionStr2);
		}
		setRegionTextViewState(true, false, false, false);
		// Tabs 3 and 4 stay hidden until a second-level region is chosen.
		mTvRegion3.setVisibility(View.INVISIBLE);
		mTvRegion4.setVisibility(View.INVISIBLE);
		// A null parent ID asks for the top-level regions.
		getRegionsData(null);
	}

	private void init() {
		mUnselectText = getResources().getString(R.string.delivery_unselect_txt);
		findViewById(R.id.iv_region_back).setOnClickListener(mRegionClick);
		mTvRegion1 = (TextView)findViewById(R.id.tv_region1);
		mTvRegion2 = (TextView)findViewById(R.id.tv_region2);
		mTvRegion3 = (TextView)findViewById(R.id.tv_region3);
		mTvRegion4 = (TextView)findViewById(R.id.tv_region4);
		mTvRegion1.setOnClickListener(mRegionClick);
		mTvRegion2.setOnClickListener(mRegionClick);
		mTvRegion3.setOnClickListener(mRegionClick);
		mTvRegion4.setOnClickListener(mRegionClick);
		mGvRegion = (GridView)findViewById(R.id.gv_region_list);

		mGvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each case raises the level before requesting children. onPostExecute sets it back
				// to the grid's on failure so the level matches the grid shown.
				switch(mCurrentLevel) {
				// Choosing a top region resets the deeper path on screen: tab 2 shows the
				// placeholder and tabs 3 and 4 hide.
				case 0://1
					++ mCurrentLevel;
					mRegionId1 = mRegionAdapter.getItem(position).ID;
					mRegionStr1 = mRegionAdapter.getItem(position).Name;
					mTvRegion1.setText(mRegionAdapter.getItem(position).Name);
					mTvRegion2.setText(mUnselectText);
					mTvRegion3.setVisibility(View.INVISIBLE);
					mTvRegion4.setVisibility(View.INVISIBLE);
					setRegionTextViewState(false, true, false, false);
					getRegionsData(""+mRegionId1);
					break;
				case 1://2
					++ mCurrentLevel;
					mRegionId2 = mRegionAdapter.getItem(position).ID;
					mRegionStr2 = mRegionAdapter.getItem(position).Name;
					mTvRegion2.setText(mRegionAdapter.getItem(position).Name);
					mTvRegion3.setVisibility(View.VISIBLE);
					mTvRegion3.setText(mUnselectText);
					mTvRegion4.setVisibility(View.INVISIBLE);
					setRegionTextViewState(false, false, true, false);
					getRegionsData(""+mRegionId2);
					break;
				case 2://3
					++ mCurrentLevel;
					mRegionId3 = mRegionAdapter.getItem(position).ID;
					mRegionStr3 = mRegionAdapter.getItem(position).Name;
					mTvRegion3.setText(mRegionAdapter.getItem(position).Name);
					mTvRegion4.setVisibility(View.VISIBLE);
					mTvRegion4.setText(mUnselectText);
					setRegionTextViewState(false, false, false, true);
					getRegionsData(""+mRegionId3);
					break;
				// The fourth level ends the walk without a further request; the result carries all
				// four names but only the first two IDs.
				case 3://4
					mRegionStr4 = mRegionAdapter.getItem(position).Name;
					mTvRegion4.setText(mRegionAdapter.getItem(position).Name);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("area1", mRegionStr1);
					bundle.putString("area2", mRegionStr2);
					bundle.putString("area3", mRegionStr3);
					bundle.putString("area4", mRegionStr4);
					bundle.putInt("areaID1", mRegionId1);
					bundle.putInt("areaID2", mRegionId2);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					CusAddressDialog.this.finish();
					break;
				default:break;
				}
			}
		});
	}

	/**
	 * A tab tap jumps back to that tab's level and reloads the list under the level above. For
	 * example, tab 3 sets level 2 and lists the children of mRegionId2, so the next grid tap
	 * replaces the third choice.
	 */
	private View.OnClickListener mRegionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.iv_region_back:
				finish();
				break;
			// Tab 1 always reloads the top level, whether or not a region was chosen.
			case R.id.tv_region1:
				mCurrentLevel = 0;
				setRegionTextViewState(true, false, false, false);
				getRegionsData(null);//取一级区域
				break;
			case R.id.tv_region2:
				// A tab still showing the placeholder has no region picked for it, so the tap is
				// ignored.
				if(!mTvRegion2.getText().equals(mUnselectText)) {
					mCurrentLevel = 1;
					setRegionTextViewState(false, true, false, false);
					getRegionsData(""+mRegionId1);
				}
				break;
			case R.id.tv_region3:
				if(!mTvRegion3.getText().equals(mUnselectText)) {
					mCurrentLevel = 2;
					setRegionTextViewState(false, false, true, false);
					getRegionsData(""+mRegionId2);
				}
				break;
			case R.id.tv_region4:
				if(!mTvRegion4.getText().equals(mUnselectText)) {
					mCurrentLevel = 3;
					setRegionTextViewState(false, false, false, true);
					getRegionsData(""+mRegionId3);
				}
				break;
			}
		}
	};
	
	/**
	 * Every call made here passes exactly one true, so a single tab is marked as the level being
	 * chosen.
	 */
	private void setRegionTextViewState(boolean select1, boolean select2, boolean select3, boolean select4) {
		mTvRegion1.setSelected(select1);
		mTvRegion2.setSelected(select2);
		mTvRegion3.setSelected(select3);
		mTvRegion4.setSelected(select4);
	}
	/*
	 * 请求地址
	 */
	private void getRegionsData(String areaID) {
		// areaID is the parent region's ID as a string, or null for the top level, and reaches
		// doInBackground as params[0].
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<RegionItem>>(this, true){
			//在请求中做的耗时操作(非UI操作)
			protected ArrayList<RegionItem> doInBackground(String... params) {
				//创建请求服务接口
				createIPlatCokeService();
				//返回值
				ArrayList<RegionItem> shareItem = null;
				// Region lists are read with caching on.
				try {
					//设置是否读取缓存
					mIPlatCokeService.setReadCache(true);
					//请求响应接口并接收处理后返回的数据
					shareItem = mIPlatCokeService.getShopDistrict(params[0]);
				}
				//捕捉请求异常,可在此之前处理,也可在onPostExecute处理errorMessage
				catch(NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return shareItem;
			}
			//网络请求返回后的数据处理(UI操作)
			protected void onPostExecute(ArrayList<RegionItem> result) {
				//处理返回错误异常
				if(errorMessage != null) {
					// The level set before this request (raised by a grid tap, or a tab's) goes
					// back to the grid's, so the next grid tap applies to the list still shown.
					mCurrentLevel = mShownLevel;
					ShowMessage.showMessage(CusAddressDialog.this.getActivity() , errorMessage);
				}
				//得到正确的请求结果后,把数据设置到界面显示
				else if(result != null) {
					setRegionAdapter(result);
					// mShownLevel catches up to mCurrentLevel only once a list is actually on
					// screen.
					mShownLevel = mCurrentLevel;
					// While no first-level region is chosen (ID 0), a non-empty list has its first
					// entry picked as if tapped. For example, on opening, the top list loads, item
					// 0 becomes region 1, the level goes from 0 to 1, and its children are
					// requested.
					if(!result.isEmpty() && mRegionId1 == 0) {
						++ mCurrentLevel;
						mRegionId1 = mRegionAdapter.getItem(0).ID;
						mRegionStr1 = mRegionAdapter.getItem(0).Name;
						mTvRegion1.setText(mRegionStr1);
						mTvRegion2.setText(mUnselectText);
						mTvRegion3.setVisibility(View.INVISIBLE);
						mTvRegion4.setVisibility(View.INVISIBLE);
						setRegionTextViewState(false, true, false, false);
						getRegionsData(""+mRegionId1);
					}
				}else {
					// No error but no data is handled like a failure: the level goes back to the
					// one shown in the grid.
					mCurrentLevel = mShownLevel;
				}
				super.onPostExecute(result);
			};
		}.execute(areaID));
	}

	/**
	 * Copies into one list instance that the adapter keeps for its lifetime, so later loads only
	 * need notifyDataSetChanged.
	 */
	private void setRegionAdapter(ArrayList<RegionItem> data) {
		if(mAdpList == null)
			mAdpList = new ArrayList<RegionItem>(0);
		else
			mAdpList.clear();
		for(RegionItem item : data)
			mAdpList.add(item);
		if(mRegionAdapter == null) {
			mRegionAdapter = new CusRegionAdapter(mAdpList);
			mGvRegion.setAdapter(mRegionAdapter);
		}else
			mRegionAdapter.notifyDataSetChanged();		
	}

	/**
	 * Grid adapter that reads the shared mAdpList handed in by setRegionAdapter.
	 */
	private class CusRegionAdapter extends BaseAdapter{

		private ArrayList<RegionItem> lists;

		public CusRegionAdapter(ArrayList<RegionItem> data){
			lists=data;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public RegionItem getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Rows are reused through the holder kept in the tag, so each row's TextView is found
			// once.
			if (convertView == null) {
				convertView = LayoutInflater.from(CusAddressDialog.this).inflate(R.layout.lv_region_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tv_nameItem = (TextView) convertView.findViewById(R.id.gv_items);				
			}else {
				holder= (ViewHolder)convertView.getTag();				
			}
			holder.tv_nameItem.setText(lists.get(position).Name);
			return convertView;
		}

		private class ViewHolder {			
			TextView tv_nameItem;
		}
	}
}
