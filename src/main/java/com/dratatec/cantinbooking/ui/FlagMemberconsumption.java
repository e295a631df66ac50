/*
 * Shows one member's spending records, with optional start and end dates chosen from a calendar
 * screen. Lifecycle and error handling work as in the coupon page: the member ID comes from the
 * arguments, the host must implement OnConsumptionViewVisibleLister, and errors wait in a static
 * field until the page is visible. The first load sends no dates. After that, the date texts open
 * the calendar, the clear icons empty a field, and the search icon reloads using the texts shown
 * on screen. Results switch the page between loading text, no-data text and the list.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.SpendItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.SpendListAdapter;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.utils.ShowMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlagMemberconsumption extends Fragment{
	private Calendar mCalendar = null;
	/**
	 * Produces a four-digit year and a zero-padded month and day; search sends the same text to
	 * the service.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");//用于格式化日期，作为日期在屏幕上的显示
	private Date sDate = null;//选中要查询消费时间的开始日期
	private Date eDate = null;//选中要查询消费时间的结束日期
	private Dialog mDialog = null;//等待、提示框

	private TextView mWarmingText = null;//显示暂无消费记录
	private ListView mPRListview = null;//显示消费记录列表
	private TextView mTvStarttime = null;//开始时间控件
	private TextView mTvEndtime;//结束时间控件

	private ImageView mDeltime1 = null;//开始时间删除图标
	private ImageView mDeltime2 = null;//结束时间删除图标
	private ImageView mSearch = null;//查询图标
	
	private SpendListAdapter mCouponAdapter = null;
	/**
	 * Holds the latest successful result; null means no load has succeeded yet.
	 */
	private ArrayList<SpendItem> mSpengdings = null;
	private int mMemberId = 0;//默认会员ID
	/**
	 * Both date fields open the picker with the same request code, so this flag says which field
	 * receives the result.
	 */
	private boolean mIsStarttimeSelected = false;

	
	/**
	 * Static and shared by all instances; it holds the last load error until the fragment is
	 * hidden.
	 */
	protected static String errorMessage = null;
	boolean isShow = false;
	
	private OnConsumptionViewVisibleLister onConsumptionViewVisibleLister = null;
	
	
 	// 创建一个会员的实例
	public static FlagMemberconsumption newInstance(int id) {
		FlagMemberconsumption fragment = new FlagMemberconsumption();
		Bundle args = new Bundle();
		args.putInt("memberid", id);
		fragment.setArguments(args);
		return fragment;
	}
	//当activity被创建的时候，获取消费记录数据
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load passes null for both dates even though the start field shows today's
		// date.
		if (mSpengdings == null)
			getSpendingData(null, null);
		else
			setSubjectListAdapter();
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			onConsumptionViewVisibleLister = (OnConsumptionViewVisibleLister) activity;
		}catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConsumptionViewVisibleLister");
		};
	};

	/**
	 * Today's year, zero-based month and day, set in onCreate.
	 */
	int year;
	int month;
	int day;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMemberId = getArguments().getInt("memberid", 0);//获取选择会员的ID
		mCalendar = Calendar.getInstance(Locale.CHINA);//获取日期
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentview = inflater.inflate(R.layout.fragment_menber_spend, null);
		mPRListview = (ListView) contentview.findViewById(R.id.mi_listview);
		mWarmingText = (TextView) contentview.findViewById(R.id.fragment_mi_text);
		mTvStarttime = (TextView) contentview.findViewById(R.id.tv_spend_item_startdate);
		mTvEndtime = (TextView) contentview.findViewById(R.id.tv_spend_item_enddate);
		mTvStarttime.setOnClickListener(mSpendClicker);//选开始时间
		mTvEndtime.setOnClickListener(mSpendClicker);//选结束时间
		mDeltime1 = (ImageView) contentview.findViewById(R.id.tv_spend_item_dele1);
		mDeltime2 = (ImageView) contentview.findViewById(R.id.tv_spend_item_dele2);
		mSearch = (ImageView) contentview.findViewById(R.id.tv_spend_item_search);
		mDeltime1.setOnClickListener(mSpendClicker);
		mDeltime2.setOnClickListener(mSpendClicker);
		mSearch.setOnClickListener(mSpendClicker);
		// The start field is preset to today, but it is only sent when the user taps search.
		mTvStarttime.setText(mFormat.format(mCalendar.getTime()));
		return contentview;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called for both showing and hiding; the listener is null until onAttach.
		if(onConsumptionViewVisibleLister !=null)
			onConsumptionViewVisibleLister.ConsumptionViewVisible();
		if (isVisibleToUser) {
			isShow = true;
			if (errorMessage != null) {
				ShowMessage.showMessage(getActivity(), errorMessage);
			}
		} else {
			isShow = false;
			errorMessage = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getSpendingData(String startdate, String enddate) {
		((CBActivity) getActivity()).autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<SpendItem>>(
						(CBActivity) getActivity(), false) {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						onLoadingdata();
					}

					@Override
					protected ArrayList<SpendItem> doInBackground(String... params) {
						ArrayList<SpendItem> data = null;
						createIPlatCokeService();
						try {
							// Parameters are member ID, start date and end date, in the order
							// given to executeOnExecutor.
							data = mIPlatCokeService.getMemberSpendList(params[0], params[1],params[2]);
						} catch (NetReqException e) {
							e.printStackTrace();
							errorMessage = e.getErrorMessage();
						}
						return data;
					}

					@Override
					protected void onPostExecute(ArrayList<SpendItem> result) {
						if (errorMessage != null) {
							onNodataResult();
							FlagMemberconsumption.errorMessage = errorMessage;
							if (isShow) {
								ShowMessage.showMessage(FlagMemberconsumption.this.getActivity(),
										errorMessage);
								System.out.println("ccccc");
							}
						} else {
							mCouponAdapter = null; // a new adapter shows the new list
							mSpengdings = result;
							// An empty list is treated the same as null and shows the no-data
							// text.
							if (mSpengdings != null && !mSpengdings.isEmpty()) {
								onHasdataResult();
								setSubjectListAdapter();
							} else {
								onNodataResult();
							}
						}
						super.onPostExecute(result);
					}

				}.executeOnExecutor(((CBActivity) getActivity())
				.getSerialExecutor(), Integer.toString(mMemberId),startdate,enddate));
	}

	/**
	 * After a successful load the adapter has just been reset to null, so a new one is built. The
	 * refresh branch runs only when onActivityCreated reuses an existing adapter.
	 */
	private void setSubjectListAdapter() {
		if (mCouponAdapter == null) {
			mCouponAdapter = new SpendListAdapter(getActivity(), mSpengdings);
			mPRListview.setAdapter(mCouponAdapter);
		} else {
			mCouponAdapter.notifyDataSetChanged();
			if (mPRListview.getAdapter() == null)
				mPRListview.setAdapter(mCouponAdapter);
		}
	}

	private void onNodataResult() {
		mPRListview.setVisibility(View.GONE);
		mWarmingText.setText(R.string.listview_no_data);
		mWarmingText.setVisibility(View.VISIBLE);
	}

	private void onLoadingdata() {
		mWarmingText.setText(R.string.listview_loading_data);
		mWarmingText.setVisibility(View.VISIBLE);
	}

	private void onHasdataResult() {
		mWarmingText.setVisibility(View.GONE);
		mPRListview.setVisibility(View.VISIBLE);
	}

	
	/**
	 * 点击选择时间
	 */
	private View.OnClickListener mSpendClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_spend_item_dele1:
				// setText(null) leaves an empty field, so a later search sends "" for that date.
				mTvStarttime.setText(null);
				break;
			case R.id.tv_spend_item_dele2:
				mTvEndtime.setText(null);
				break;
			case R.id.tv_spend_item_startdate:// 点击后弹出日历的对话框
				mIsStarttimeSelected = true;
				showCalendarPicker();
				break;

			case R.id.tv_spend_item_enddate:
				mIsStarttimeSelected = false;
				showCalendarPicker();
				break;
			case R.id.tv_spend_item_search:
				// Sends the texts shown on screen, either a yyyy-MM-dd date or "".
				getSpendingData(mTvStarttime.getText().toString(),mTvEndtime.getText().toString());
				break;
			}

		}

	};
	
	/**
	 * show日历，选择日期
	 */
	private void showCalendarPicker() {
		Intent intent = new Intent(getActivity(), CalendarView.class);
		// Returns through onActivityResult with request code 10001.
		startActivityForResult(intent, 10001);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both the request and the result code must be 10001; any other result, such as a cancel,
		// leaves the fields unchanged.
		if (requestCode == 10001
				&& resultCode == 10001) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// The picker's month is one-based and Calendar's is zero-based. For example, year
			// 2020, month 3, day 7 becomes Calendar.MARCH and is shown as 2020-03-07.
			c.set(intent.getExtras().getInt("year"), intent.getExtras().getInt("month")-1, intent.getExtras().getInt("day"));
			if (mIsStarttimeSelected) 
				mTvStarttime.setText(mFormat.format(c.getTime()));
			else
				mTvEndtime.setText(mFormat.format(c.getTime()));			
		}
	}


	/**
	 * The host activity implements this to learn when the spending page is shown or hidden.
	 */
	public interface OnConsumptionViewVisibleLister {
		public void ConsumptionViewVisible();
	}
}
