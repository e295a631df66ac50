/*
 * Lists a member's orders page by page, with an optional start and end date filter, and opens a
 * tapped order in AddResActivity. onCreate reads the member id and today's date and makes the
 * PageControl; onCreateView wires the list, the date fields and the search button;
 * onActivityCreated loads the first, unfiltered page or rebinds rows already held. Dates are
 * picked in CalendarView, which returns through onActivityResult with code 10001 into whichever
 * field was tapped. Each request runs on the host CBActivity's serial executor, and its result
 * replaces or extends mSpengdings, or rolls the page back on error.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.OrderListAdapter;
import com.dratatec.ui.view.DropDownListView;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.utils.PageControl;
import com.dratatec.utils.ShowMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * 会员消费
 */
public class FlagMemberorders extends Fragment {

	/**
	 * 当前日期
	 */
	private Calendar mCalendar = null;
	/**
	 * 日期格式
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date sDate = null;
	private Date eDate = null;

	private Dialog mDialog = null;
	/** 显示提示文字 **/
	private TextView mWarmingText = null;

	/**
	 * 订单列表
	 */
	private DropDownListView mPRListview = null;

	/** 开始时间 **/
	private TextView mTvStarttime = null;
	/** 结束时间 **/
	private TextView mTvEndtime = null;
	/** 清空起始时间 **/
	private ImageView mDeltime1 = null;
	/** 清空结束时间 **/
	private ImageView mDeltime2 = null;
	private ImageView mSearch = null;

	/** 订单条目数据 **/
	private OrderListAdapter mOrdersAdapter = null;
	/**
	 * Rows gathered over every page loaded for the current search; null until the first non-empty
	 * result.
	 */
	private ArrayList<MyOrderItem> mSpengdings = null;
	/**
	 * Tracks the page to request; raised before a bottom load and lowered again if that load
	 * fails.
	 */
	private PageControl mPageControl = null;
	private int mMemberId = 0;
	/**
	 * 当前选择的是否为开始时间
	 */
	private boolean mIsStarttimeSelected = false;

	/**
	 * The start and end filter of the last search, reused for each later page so paging keeps the
	 * same query even if the date fields are edited without pressing search.
	 */
	private String mStartText = null;

	private String mEndtext = null;

	/** 对话框的错误信息 **/
	protected static String errorMessage = null;

	/** 当前日期 **/
	int year, month, day;

	/** 当前是否可见 **/
	boolean isShow = false;

	private OnOrderViewVisibleLister onOrderViewVisibleLister = null;

	private MyOrderItem mItem;

	public static FlagMemberorders newInstance(int id) {
		FlagMemberorders fragment = new FlagMemberorders();
		Bundle args = new Bundle();
		args.putInt("memberid", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load sends no dates even though the start field shows today; a list already
		// held after the view is rebuilt is only rebound.
		if (mSpengdings == null) {
			getOrdersData(null, null, mPageControl.getPage());
		} else {
			setSubjectListAdapter();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onOrderViewVisibleLister = (OnOrderViewVisibleLister) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnOrderViewVisibleLister");
		}
	}

	/*
	 * 可见状态变化时通知宿主，变为可见时显示尚未显示的错误信息
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (onOrderViewVisibleLister != null)
			onOrderViewVisibleLister.OrderViewVisible();
		if (isVisibleToUser) {
			isShow = true;
			if (errorMessage != null)
				ShowMessage.showMessage(getActivity(), errorMessage);
		} else {
			isShow = false;
			errorMessage = null;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mMemberId = getArguments().getInt("memberid", 0);

		// 首先获取日期
		mCalendar = Calendar.getInstance(Locale.CHINA);
		year = mCalendar.get(Calendar.YEAR);
		// Zero-based, as Calendar gives it.
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

		mPageControl = new PageControl();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentview = inflater.inflate(R.layout.fragment_menber_orders, null);
		mPRListview = (DropDownListView) contentview.findViewById(R.id.mi_listview);
		mWarmingText = (TextView) contentview.findViewById(R.id.fragment_mi_text);
		mTvStarttime = (TextView) contentview.findViewById(R.id.tv_orders_item_startdate);
		mTvEndtime = (TextView) contentview.findViewById(R.id.tv_orders_item_enddate);
		mTvStarttime.setOnClickListener(mOrdersClicker);
		mTvEndtime.setOnClickListener(mOrdersClicker);

		mDeltime1 = (ImageView) contentview.findViewById(R.id.tv_order_item_dele1);
		mDeltime2 = (ImageView) contentview.findViewById(R.id.tv_order_item_dele2);
		mSearch = (ImageView) contentview.findViewById(R.id.tv_order_item_search);
		mDeltime1.setOnClickListener(mOrdersClicker);
		mDeltime2.setOnClickListener(mOrdersClicker);
		mSearch.setOnClickListener(mOrdersClicker);

		// 预设
		mTvStarttime.setText(mFormat.format(mCalendar.getTime()));
		mPRListview.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is raised before the request; onPostExecute lowers it again on failure,
				// so the next bottom pull asks for the same page.
				mPageControl.plusPage();
				getOrdersData(mStartText, mEndtext, mPageControl.getPage());
			}
		});

		mPRListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOrdersAdapter != null) {
					mItem = mOrdersAdapter.getItem(position);
					seeDetail();
				}

			}
		});

		return contentview;
	}

	/**
	 * Opens the order in AddResActivity with flag 4, on the order's own date (zero-based month)
	 * and with its table's remark.
	 */
	private void seeDetail() {
		Intent intent = new Intent(getActivity(), AddResActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", AddResActivity.FLAG_MYORDER_DETAIL);
		bundle.putParcelable("TABEL", new MainItem(mItem.ObjectID, mItem.ObjectName,
				mItem.ObjectTypeID, mItem.NumberOfPeople, mItem.Remarks));
		bundle.putInt("WorkTimeID", mItem.WorkTimeID);
		Calendar date = Calendar.getInstance(Locale.CHINA);
		try {
			// If OrderDate does not parse as yyyy-MM-dd, date keeps the current day and that day
			// is sent instead; an OrderDate with month "03" gives DATE_m 2.
			date.setTime(mFormat.parse(mItem.OrderDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		bundle.putInt("DATE_y", date.get(Calendar.YEAR));
		bundle.putInt("DATE_m", date.get(Calendar.MONTH));
		bundle.putInt("DATE_d", date.get(Calendar.DATE));
		bundle.putParcelable("ORDERITEM", mItem);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public interface OnOrderViewVisibleLister {
		public void OrderViewVisible();
	}

	private View.OnClickListener mOrdersClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_orders_item_startdate:// 开始时间

				// Set before opening the picker so onActivityResult writes the chosen day into the
				// field that was tapped.
				mIsStarttimeSelected = true;
				showCalendarPicker();
				break;
			case R.id.tv_order_item_dele1:// 删除开始时间

				// Clearing leaves empty text, so the next search sends an empty string rather than
				// null for this bound.
				mTvStarttime.setText(null);
				break;
			case R.id.tv_orders_item_enddate:// 结束时间

				mIsStarttimeSelected = false;
				showCalendarPicker();
				break;
			case R.id.tv_order_item_dele2:// 删除结束时间

				mTvEndtime.setText(null);
				break;
			case R.id.tv_order_item_search:// 查询

				// Resetting first makes this a fresh search from PageControl's reset page; the
				// field texts are copied so later bottom loads reuse them.
				mPageControl.resetPage();
				mStartText = mTvStarttime.getText().toString();
				mEndtext = mTvEndtime.getText().toString();
				getOrdersData(mStartText, mEndtext, mPageControl.getPage());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Member id, start, end and page index travel as params[0] to params[3], the order
	 * getMemberOrderList takes them; the first load's dates stay null.
	 */
	private void getOrdersData(String starttime, String endtime, int pageIndex) {
		((CBActivity) getActivity()).autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<MyOrderItem>>((CBActivity) getActivity(), false) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				onLoadingdata();
			}

			@Override
			protected ArrayList<MyOrderItem> doInBackground(String... params) {
				ArrayList<MyOrderItem> data = null;
				createIPlatCokeService();
				try {
					data = mIPlatCokeService.getMemberOrderList(params[0], params[1],
							params[2], params[3]);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return data;
			}

			@Override
			protected void onPostExecute(ArrayList<MyOrderItem> result) {
				super.onPostExecute(result);
				// An error undoes the plusPage of a bottom load and stops further loading; the
				// message goes to the static field so setUserVisibleHint can show it once the page
				// is visible.
				if (errorMessage != null) {
					mPageControl.reducePage();
					mPRListview.setHasMore(false);
					FlagMemberorders.errorMessage = errorMessage;
					if (isShow) {
						ShowMessage.showMessage(getActivity(), errorMessage);
						System.out.println("ddd");
					}
				} else if (result != null && !result.isEmpty()) {
					// Only a non-empty list counts as data; an empty list or a null without an
					// error both go to onNodataResult.
					onHasdataResult();
					setOrderData(result);
				} else {
					onNodataResult();
				}
				// Runs on every branch so the list leaves its bottom-loading state whatever the
				// outcome.
				mPRListview.onBottomComplete();
			}

		}.executeOnExecutor(((CBActivity) getActivity()).getSerialExecutor(), Integer.toString(mMemberId), starttime, endtime, Integer.toString(pageIndex)));
	}

	private void setOrderData(ArrayList<MyOrderItem> result) {
		// Created on the first data; page 1 replaces the rows and later pages append, so 10 rows
		// from page 1 and 5 from page 2 leave 15.
		if (mSpengdings == null) {
			mSpengdings = new ArrayList<MyOrderItem>(0);
		}
		if (mPageControl.getPage() == 1) {
			mSpengdings.clear();
		}

		Iterator<MyOrderItem> iterator = result.iterator();
		while (iterator.hasNext()) {
			MyOrderItem spengdingItem = iterator.next();
			mSpengdings.add(spengdingItem);
		}

		setSubjectListAdapter();
	}

	private void setSubjectListAdapter() {
		// The adapter is made once over mSpengdings, and later changes to that list reach the
		// screen through notifyDataSetChanged; a list view rebuilt by onCreateView has no adapter
		// yet, so the existing one is attached again.
		if (mOrdersAdapter == null) {
			mOrdersAdapter = new OrderListAdapter(getActivity(), mSpengdings);
			mPRListview.setAdapter(mOrdersAdapter);
		} else {
			mOrdersAdapter.notifyDataSetChanged();
			if (mPRListview.getAdapter() == null) {
				mPRListview.setAdapter(mOrdersAdapter);
			}
		}
	}

	private void onNodataResult() {
		// A search whose first page is empty drops the orders of the one before.
		if (mPageControl.getPage() == 1 && mSpengdings != null) {
			mSpengdings.clear();
			setSubjectListAdapter();
		}
		// The warning shows even when rows from earlier pages remain, and setHasMore(false) stops
		// further bottom loads.
		mWarmingText.setText(R.string.listview_no_data);
		mWarmingText.setVisibility(View.VISIBLE);
		mPRListview.setHasMore(false);
	}

	private void onLoadingdata() {
	}

	private void onHasdataResult() {
		// Also turns bottom loading back on after an error or an empty page turned it off.
		mWarmingText.setVisibility(View.GONE);
		mPRListview.setVisibility(View.VISIBLE);
		mPRListview.setHasMore(true);
	}

	/**
	 * 跳转到日历选择界面
	 */
	private void showCalendarPicker() {
		Intent i = new Intent(getActivity(), CalendarView.class);
		// This code must match the one checked in onActivityResult.
		startActivityForResult(i, 10001);
	}

	// 得到请求返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10001) {
			// Any other result code, such as a cancel, leaves both fields unchanged.
			if (resultCode == 10001) { // 注意：这里的requestCode和resultCode需要与上面的一致，否则取不到值
				// 获取Bundle
				Calendar c = Calendar.getInstance(Locale.CHINA);
				// The picker's month is one-based and Calendar's is zero-based: month 3 becomes 2,
				// which formats back as "03".
				c.set(intent.getExtras().getInt("year"), intent.getExtras().getInt(
						"month") - 1, intent.getExtras().getInt("day"));
				if (mIsStarttimeSelected) {
					mTvStarttime.setText(mFormat.format(c.getTime()));
				} else {
					mTvEndtime.setText(mFormat.format(c.getTime()));
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
