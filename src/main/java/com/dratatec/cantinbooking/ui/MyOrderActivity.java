/*
 * Lists the orders of one date, split over three tabs chosen on a wheel: reservations, finished
 * and cancelled. The date comes from the launching intent or from a CalendarView result, and each
 * onResume fetches that date's orders into mData. setAdapter filters mData by the selected tab
 * into mShowData and binds it to the list. A phone search narrows mShowData until the search
 * drawer closes. Rows open AddResActivity in detail or edit mode, and finishing or cancelling an
 * order goes through a confirm dialog and updateResState, then moves the order to its new tab.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.MyOrderAdapter;
import com.dratatec.ui.adapter.ObjectTypeAdapter;
import com.dratatec.ui.view.WheelView;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ShowMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MyOrderActivity extends CBActivity {

	private ListView mLV = null;

	/**
	 * Date parts read from the intent; month is Calendar's zero-based month, because it goes
	 * straight into Calendar.set and edit() sends Calendar.MONTH back the same way.
	 */
	private int year = 0, month = 0, day = 0;

	private Calendar mCalendar = null;

	/**
	 * Formats mCalendar into the date string sent to getManagerOrderList.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

	private SimpleDateFormat MDformat = new SimpleDateFormat("MM/dd");

	private OHeaderView headerView = null;

	private MyOrderAdapter mAdapter = null;

	private MyOrderItem mItem = null;

	private ImageView iv_no_data = null;

	private WheelView mWV = null;

	/**
	 * week is indexed by DAY_OF_WEEK - 1, so index 0 is Sunday; dayTag is indexed by the day
	 * offset from today (0 to 2).
	 */
	String[] week = null;

	String[] dayTag = null;

	private Dialog mDialog = null;

	private ArrayList<String> mOrderState = null;

	/**
	 * Starts on reservation to match the wheel's setCurrent(0).
	 */
	private OrderState mState = OrderState.reservation;

	/**
	 * Every order of the current date as fetched; null until the first fetch. The wheel listener
	 * uses null to decide between filtering and fetching.
	 */
	private ArrayList<MyOrderItem> mData = null;

	/** 显示界面的Data */
	private ArrayList<MyOrderItem> mShowData = null;

	// searchbar
	private SlidingDrawer mSlidingDrawer = null;
	private EditText et_searchKey = null;
	private ImageButton ibtn_search = null;
	private ImageView iv_hanlde = null;

	/**
	 * setAdapter maps these to server status codes "0", "2" and "3"; no tab shows any other
	 * status.
	 */
	enum OrderState {
		reservation, finish, cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		week = getResources().getStringArray(R.array.week);
		dayTag = getResources().getStringArray(R.array.dayTag);

		// Must run before initView, because setDate reads mCalendar.
		getIntentData();
		initView();
	}

	/**
	 * Needs extras on the launching intent: getExtras returns null without them, and the getInt
	 * calls then throw.
	 */
	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		year = bundle.getInt("DATE_y");
		month = bundle.getInt("DATE_m");
		day = bundle.getInt("DATE_d");
		mCalendar = Calendar.getInstance(Locale.CHINA);
		// set changes only year, month and day; the time of day stays at the moment of creation.
		mCalendar.set(year, month, day);
	}

	private void initView() {
		headerView = new OHeaderView(getActivity());
		headerView.ibtn_right.setVisibility(View.GONE);
		// User type 3 gets the my_order title; any other type gets all_order.
		if (ELSharePrefence.getInstance().getUserType() == 3) {
			headerView.tv_title.setText(R.string.my_order);
		} else {
			headerView.tv_title.setText(R.string.all_order);
		}
		headerView.ll_date.setVisibility(View.VISIBLE);
		mWV = (WheelView) findViewById(R.id.wv_myorder);
		setWheelViewAdapter();
		mLV = (ListView) findViewById(R.id.lv_myorder);
		iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sd_search);
		mSlidingDrawer.setOnDrawerOpenListener(drawerOpenListener);
		mSlidingDrawer.setOnDrawerCloseListener(drawerCloseListener);
		headerView.ll_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendarPicker();
			}
		});
		// Needs headerView and mCalendar, both set up above.
		setDate();

		mLV.setOnItemClickListener(listener);
		// A long press opens the myorder_context menu, which is handled in onContextItemSelected.
		registerForContextMenu(mLV);
		initSearchBar();
	}

	private void initSearchBar() {
		et_searchKey = (EditText) findViewById(R.id.et_search_key);
		ibtn_search = (ImageButton) findViewById(R.id.ibtn_search_member);
		iv_hanlde = (ImageView) findViewById(R.id.handle);
		ibtn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Filters the current tab (mShowData), not all of mData, by phone substring; an
				// empty key matches every row. The new adapter replaces mAdapter, so clicks and
				// confirms resolve positions against the filtered list.
				if (null != mShowData) {
					String phone = et_searchKey.getText().toString();
					ArrayList<MyOrderItem> list = new ArrayList<MyOrderItem>();
					for (MyOrderItem item : mShowData) {
						if (item.Phone.indexOf(phone) != -1) {
							list.add(item);
						}
					}
					mAdapter = new MyOrderAdapter(getActivity(), list,
							confirmListener);
					mLV.setAdapter(mAdapter);
				}
			}
		});
	}

	SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			iv_hanlde.setImageResource(R.drawable.ic_search_bottom);
		}
	};

	SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			iv_hanlde.setImageResource(R.drawable.ic_search_top);
			// Closing the drawer rebuilds the list from mData, dropping the search filter.
			setAdapter();
		}
	};

	private void setWheelViewAdapter() {
		mWV.setOnItemChangeListener(change);

		// Wheel positions 0 to 2 follow the first three order_state strings, in the order onChange
		// maps them to states.
		mOrderState = new ArrayList<String>();
		String[] strs = getActivity().getResources().getStringArray(
				R.array.order_state);
		mOrderState.add(strs[0]);
		mOrderState.add(strs[1]);
		mOrderState.add(strs[2]);
		mWV.setAdapter(new ObjectTypeAdapter(mOrderState));
		mWV.setVisibleItems(3);
		mWV.setCurrent(0);
	}

	/**
	 * Offsets 0 to 2 from today put a dayTag label in tv_day1 and the day number in tv_day2. For
	 * example, a date one day ahead shows dayTag[1] plus its day of month. Any other offset shows
	 * only the number, in tv_day1.
	 */
	private void setDate() {
		headerView.tv_week
				.setText(week[mCalendar.get(Calendar.DAY_OF_WEEK) - 1]);

		if ((headerView.isToday(mCalendar) >= 0)
				&& (headerView.isToday(mCalendar) <= 2)) {
			headerView.tv_day1.setText(dayTag[headerView.isToday(mCalendar)]);
			headerView.tv_day2.setVisibility(View.VISIBLE);
			headerView.tv_day2.setText(new StringBuilder().append(
					mCalendar.get(Calendar.DAY_OF_MONTH)).toString());
		} else {
			headerView.tv_day1.setText(new StringBuilder().append(
					mCalendar.get(Calendar.DAY_OF_MONTH)).toString());
			headerView.tv_day2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate for the first load and again on each return, for example from
		// AddResActivity or CalendarView, so the list always reflects mCalendar.
		getData(mFormat.format(mCalendar.getTime()));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// A stored value of 1 shows the tip popup once; writing 999 makes later focus gains
			// skip it.
			switch (ELSharePrefence.getInstance().getTipShowOrder()) {
			case 1:
				ShowMessage.showPopWindow(this.getApplicationContext(),
						iv_hanlde, R.layout.tip_show_order, 1, 0, 0);
				ELSharePrefence.getInstance().setTipShowOrder(999);
				break;
			default:
				break;
			}
		}
	}

	private void showCalendarPicker() {
		// The result is accepted only when the request code and the result code are both 10001.
		startActivityForResult(new Intent(this, CalendarView.class), 10001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10001 && resultCode == 10001) {
			// CalendarView returns a one-based month, hence the -1 for Calendar's zero-based
			// month.
			mCalendar.set(intent.getExtras().getInt("year"),
					intent.getExtras().getInt("month") - 1, intent
							.getExtras().getInt("day"));
			// The header changes here, and the previous date's orders are dropped. The list for
			// the new date is fetched in onResume, which runs after onActivityResult.
			setDate();
			mData = new ArrayList<MyOrderItem>();
			setAdapter();
		}
	}

	/**
	 * Rebuilds mShowData on every call. Each order's Status string is compared with the tab's
	 * code; for the finish tab, for example, state 2 keeps only items whose Status is "2". An
	 * empty result hides the list and shows the no-data image, leaving the old adapter in place.
	 */
	private void setAdapter() {
		mShowData = new ArrayList<MyOrderItem>();
		if (null != mData) {
			int state = 0;
			switch (mState) {
			case reservation:
				state = 0;
				break;
			case finish:
				state = 2;
				break;
			case cancel:
				state = 3;
				break;
			}
			for (MyOrderItem item : mData) {
				if (item.Status.equals(String.valueOf(state))){
					mShowData.add(item);				
				}
			}
		}		
		if (mShowData.size() > 0) {
			mLV.setVisibility(View.VISIBLE);
			iv_no_data.setVisibility(View.GONE);
			mAdapter = new MyOrderAdapter(getActivity(), mShowData,
					confirmListener);
			mLV.setAdapter(mAdapter);
		} else {
			mLV.setVisibility(View.GONE);
			iv_no_data.setVisibility(View.VISIBLE);
		}
	}

	/********************* 网络请求 **************************************/

	private void getData(String date) {
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<MyOrderItem>>(getActivity(), true) {

			// Stays "0" unless the request throws, so only a NetReqException can change it.
			String code = "0";
			@Override
			protected ArrayList<MyOrderItem> doInBackground(String... params) {
				createIPlatCokeService();
				try {
					// mData is assigned only when the call returns, so on failure it keeps its
					// previous list (an empty one after a new date is picked); a -98 (no orders)
					// empties it in onPostExecute.
					mData = mIPlatCokeService.getManagerOrderList(params[0]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					code = e.getErrorCode();
					e.printStackTrace();
				}
				// The result is not read in onPostExecute; setAdapter works from mData.
				return mData;
			}

			@Override
			protected void onPostExecute(ArrayList<MyOrderItem> result) {

				// A -98 error code shows the no-data image; any other error shows its message and
				// leaves the current list.
				if (errorMessage != null) {
					if(code.equals("-98")){
						mData = new ArrayList<MyOrderItem>();
						setAdapter();
					}else{
						ShowMessage.showMessage(getActivity(),
								errorMessage);
					}	
				} else {
					iv_no_data.setVisibility(View.GONE);
					mLV.setVisibility(View.VISIBLE);
					setAdapter();
				}
				super.onPostExecute(result);
			}

			
		}.executeOnExecutor(getSerialExecutor(), date));
	}

	/*************************** 监听 **************************************/

	com.dratatec.ui.view.WheelView.onItemChange change = new WheelView.onItemChange() {

		@Override
		public void onChange(int id, int position) {
			// Other positions keep the previous state.
			switch (position) {
			case 0:
				mState = OrderState.reservation;
				break;
			case 1:
				mState = OrderState.finish;
				break;
			case 2:
				mState = OrderState.cancel;
				break;
			default:
				break;
			}
			// Before any fetch has filled mData, a tab change loads the date instead of filtering.
			if (null != mData)
				setAdapter();
			else
				getData(mFormat.format(mCalendar.getTime()));
		}
	};

	android.widget.AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mAdapter != null) {
				// mAdapter is whichever adapter is bound, full tab or search result, so the
				// position maps to the row the user sees.
				mItem = (MyOrderItem) mAdapter.getItem(position);
				seeDetail();
			}
		}
	};

	MyOrderAdapter.MyOrderConfirmListener confirmListener = new MyOrderAdapter.MyOrderConfirmListener() {

		@Override
		public void onConfirm(int position) {
			MyOrderItem item = (MyOrderItem) mAdapter.getItem(position);
			// The row's confirm button always asks to finish (action 2).
			showConfirmDialog(String.valueOf(item.OrderID), 2, position);
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.myorder_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// mItem is set before the switch, because seeDetail and edit read it.
		mItem = (MyOrderItem) mAdapter.getItem(info.position);

		switch (item.getItemId()) {
		case R.id.ordersee:
			seeDetail();
			return true;
		case R.id.orderedit:
			edit();
			return true;
		case R.id.orderfinish:
			// Action 2 finishes the order and action 3 cancels it; both are sent as the new
			// status.
			showConfirmDialog(String.valueOf(mItem.OrderID), 2, info.position);
			return true;
		case R.id.ordercancel:
			showConfirmDialog(String.valueOf(mItem.OrderID), 3, info.position);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	private void edit() {
		// Matches seeDetail except for the flag. Both pass the order, a MainItem built from its
		// fields, WorkTimeID and the date, with the month zero-based as getIntentData expects.
		Intent intent = new Intent(this, AddResActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", AddResActivity.FLAG_MYORDER_EDIT);
		bundle.putParcelable(
				"TABEL",
				new MainItem(mItem.ObjectID, mItem.ObjectName,
						mItem.ObjectTypeID, mItem.NumberOfPeople,
						mItem.Remarks));
		bundle.putInt("WorkTimeID", mItem.WorkTimeID);
		bundle.putInt("DATE_y", mCalendar.get(Calendar.YEAR));
		bundle.putInt("DATE_m", mCalendar.get(Calendar.MONTH));
		bundle.putInt("DATE_d",
				mCalendar.get(Calendar.DAY_OF_MONTH));
		bundle.putParcelable("ORDERITEM", mItem);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void seeDetail() {
		Intent intent = new Intent(this, AddResActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", AddResActivity.FLAG_MYORDER_DETAIL);
		bundle.putParcelable(
				"TABEL",
				new MainItem(mItem.ObjectID, mItem.ObjectName,
						mItem.ObjectTypeID, mItem.NumberOfPeople,
						mItem.Remarks));
		bundle.putInt("WorkTimeID", mItem.WorkTimeID);
		bundle.putInt("DATE_y", mCalendar.get(Calendar.YEAR));
		bundle.putInt("DATE_m", mCalendar.get(Calendar.MONTH));
		bundle.putInt("DATE_d",
				mCalendar.get(Calendar.DAY_OF_MONTH));
		bundle.putParcelable("ORDERITEM", mItem);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showConfirmDialog(final String orderId, final int action,
			final int position) {

		String messageRes = "";

		// Only actions 2 and 3 pick a message; any other value leaves it empty.
		if (action == 2) {

			messageRes = getActivity().getString(R.string.finish_order_message);
		} else if (action == 3) {

			messageRes = getActivity().getString(R.string.cancel_order_message);
		}

		ShowMessage.showAlertDialogDoubleButton(getActivity(), getActivity()
				.getString(R.string.alert), messageRes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only the positive button sends the change, with the action as its
						// string, such as "2".
						case DialogInterface.BUTTON_POSITIVE:
							ChangeResState(orderId, new StringBuilder().append(
									action).toString(), position);
							break;
						}
					}
				});
	}

	/**
	 * Sends the new status for orderId. On success, only "2" and "3" change the list; any other
	 * state succeeds without a visible change.
	 */
	public void ChangeResState(final String orderId, final String state,
			final int position) {
		// The confirmed row, taken now: a tab switch or search before the answer replaces mAdapter.
		final MyOrderItem item = (MyOrderItem) mAdapter.getItem(position);
		new AutoCancelServiceFramework<String, Void, Void>(getActivity()) {

			@Override
			protected Void doInBackground(String... params) {
				createIPlatCokeService();
				try {
					mIPlatCokeService.updateResState(params[0], params[1]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				// A failed update leaves the item's Status and the list unchanged.
				if (errorMessage != null) {
					ShowMessage
							.showMessage(getActivity(), errorMessage, false);
				} else {
					// Reinserting at index p keeps the item's place in mData while its Status
					// changes, and setAdapter then moves it out of the reservation tab. indexOf
					// finds it because mShowData and the search list hold the same objects as
					// mData, unless mData was fetched again or emptied for a new date meanwhile
					// (p is -1).
					int p = mData.indexOf(item);
					// A finish ("2") or a cancel ("3") moves the item to its tab at once.
					if (state.equals("2") || state.equals("3")) {
						ShowMessage.showMessage(getActivity(),
								R.string.operating_success, true);
						item.Status = state;
						if (p != -1) {
							mData.remove(item);
							mData.add(p, item);
						}
						setAdapter();
					}
				}
				super.onPostExecute(result);
			}
		}.execute(orderId, state);
	}
}
