/*
 * Shows a paged list of takeout delivery orders for one day, with swipe-to-delete rows, a date
 * picker in the header and a detail screen on row tap. Page, TotalPage and REFRESH together
 * control paging: resetPage sets page 1 and marks the list to be cleared, and getData fetches Page
 * for Date and then merges the rows into list. The adapter is built once around list, so later
 * loads change list in place and only notify the adapter. onResume resets paging and fetches,
 * which also reloads after a date is picked in the calendar.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dratatec.app.ELApplication;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.PublicData;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrder;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrderItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.TakeoutDishOrderAdapter;
import com.dratatec.ui.view.DragListView;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.ui.view.swipelistview.BaseSwipeListViewListener;
import com.dratatec.ui.view.swipelistview.SwipeRefreListView;
import com.dratatec.utils.ShowMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TakeoutDishOrderActivity extends CBActivity {

	private ArrayList<TakeoutDishOrderItem> list;
	private TakeoutDishOrderAdapter adapter;
	private SwipeRefreListView swipeListview;
	private TakeoutHeader headerView;
	private int Page = 1;
	private int TotalPage = 1;
	private String[] week = null;
	private String[] dayTag = null;
	public int deviceWidth;
	private String Date;
	/**
	 * mCurrentCalendar is the same object as mDefaultCalendar, so setting either one changes both.
	 */
	public Calendar mDefaultCalendar = Calendar.getInstance(Locale.CHINA);
	public Calendar mCurrentCalendar = mDefaultCalendar;
	/**
	 * When true, the next successful result empties the list before its rows are added, so a
	 * refresh or date change does not append to old rows.
	 */
	private boolean REFRESH = false;
	/**
	 * The loading dialog is shown only for the first request and for the first request after a
	 * date is picked; getData clears it after each request.
	 */
	private boolean showLoading = true;
	/**
	 * Minimum row count before load-more can be enabled.
	 */
	private int NUM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏要在setContentView之前
		setContentView(R.layout.fragment_listview_deleteleft_main);

		week = getActivity().getResources().getStringArray(R.array.week);
		dayTag = getActivity().getResources().getStringArray(R.array.dayTag);
		initView();
	}

	private void initView() {
		swipeListview = getView(R.id.lv_dishorder);
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		reload();
		swipeListview.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		dealHeader();
		setOnRefreshLoadingMoreListener();
		getNowDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetPage();
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void reload() {
		swipeListview.setSwipeMode(3);
		swipeListview.setSwipeActionLeft(0);
		// Swiping left stops at two thirds of the screen width, for example 720 px on a 1080 px
		// wide screen.
		swipeListview.setOffsetLeft(deviceWidth * 2 / 3);
		swipeListview.setAnimationTime(0L);
		swipeListview.setSwipeOpenOnLongPress(false);
	}

	private void getData() {
		// The header date is refreshed before every request so it matches the day being fetched.
		setDate();
		autoCancel(new AutoCancelServiceFramework<String, Void, TakeoutDishOrder>(
				getActivity(), showLoading) {

			@Override
			protected TakeoutDishOrder doInBackground(String... params) {
				TakeoutDishOrder item = null;
				createIPlatCokeService();
				try {
					item = mIPlatCokeService.getTakeoutDishOrderList(
							params[0], params[1]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return item;
			}

			@Override
			protected void onPostExecute(TakeoutDishOrder result) {
				if (errorMessage != null) {
					// Page was already raised by onLoadMore, so lowering it on failure makes the
					// next load-more ask for the same page again; page 1 is never lowered.
					if (Page > 1) {
						Page--; // a failed load-more asks for the same page again
					}
					ShowMessage.showMessage(TakeoutDishOrderActivity.this.getActivity(), errorMessage);
				} else if (result != null) {
					// The first result becomes the list itself; later results go into that same
					// list, which the adapter holds.
					if (list == null) {
						list = new ArrayList<TakeoutDishOrderItem>();
						list = result.DishOrderList;
						REFRESH = false;
					} else {
						if (REFRESH) {
							list.clear();
							REFRESH = !REFRESH;
						}
						list.addAll(result.DishOrderList);
					}
					TotalPage = result.TotalPage;
					setAdapter();
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(getSerialExecutor(), Date, String.valueOf(Page)));
		showLoading = false;
	}

	public void getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Date is sent as yyyy-MM-dd here, while a picked date is built without zero padding in
		// onActivityResult.
		Date = formatter.format(currentTime);
	}

	private void setAdapter() {
		if (adapter == null) {
			adapter = new TakeoutDishOrderAdapter(getActivity(), list,
					swipeListview);
			adapter.setOnDeleteLister(new TakeoutDishOrderAdapter.OnDeleteLister() {

				@Override
				public void Delete(int position) {
					deleteDishOrder(position);
				}
			});
			swipeListview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Load-more is enabled only if pages remain and at least NUM rows are shown: page 1 of 4
		// with 2 rows keeps it off.
		if (Page < TotalPage && list.size() >= NUM) {
			swipeListview.onLoadMoreComplete(false);
		} else {
			// 没有更多数据
			swipeListview.onLoadMoreComplete(true);
		}
		swipeListview.onRefreshComplete();
	}

	/**
	 * 下拉刷新和加载更多监听
	 */
	public void setOnRefreshLoadingMoreListener() {
		swipeListview.addFooterView_();
		swipeListview.onLoadMoreComplete(true);

		swipeListview
				.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {
						resetPage();
						getData();
					}

					@Override
					public void onLoadMore() {
						Page++;
						getData();
					}
				});
	}

	/**
	 * The order ID is read from list at the given position and sent to the server; the row is
	 * removed only after the server answers.
	 */
	private void deleteDishOrder(final int position) {
		autoCancel(new AutoCancelServiceFramework<String, Void, PublicData>(
				getActivity(), true) {

			@Override
			protected PublicData doInBackground(String... params) {
				PublicData bean = null;
				createIPlatCokeService();
				try {
					bean = mIPlatCokeService.deleteTakeoutDishOrder(params[0]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return bean;
			}

			@Override
			protected void onPostExecute(PublicData result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(TakeoutDishOrderActivity.this.getActivity(), errorMessage);
				} else if (result != null) {
					// State 0 closes and dismisses the row, which calls onDismiss to remove it
					// from list; 1 reports a failed delete and anything else another error.
					switch (Integer.parseInt(result.getState())) {
					case 0:
						ShowMessage.showMessage(TakeoutDishOrderActivity.this.getApplicationContext(), "删除成功");
						swipeListview.closeAnimate(position);
						swipeListview.dismiss(position);
						break;
					case 1:
						ShowMessage.showMessage(TakeoutDishOrderActivity.this.getApplicationContext(), "删除失败");
						break;
					default:
						ShowMessage.showMessage(TakeoutDishOrderActivity.this.getApplicationContext(), "其他错误");
						break;
					}
				}
				super.onPostExecute(result);
			}
		}.executeOnExecutor(getSerialExecutor(),
				String.valueOf(list.get(position).ID)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// 10001 is the request code used when opening CalendarView from the header, and the picker
		// returns the same value as its result code.
		case 10001:
			if (resultCode == 10001) {
				if (intent != null) {
					Calendar c = getCurrentCalendar();
					// Calendar months count from 0, so the picked month is lowered by one: month 3
					// becomes index 2.
					c.set(intent.getExtras().getInt("year"), intent.getExtras()
							.getInt("month") - 1,
							intent.getExtras().getInt("day"));
					Date = new StringBuilder().append(
							intent.getExtras().getInt("year")).append("-")
							.append(intent.getExtras().getInt("month"))
							.append("-")
							.append(intent.getExtras().getInt("day")).toString();
					// No request is sent here; onResume, which Android calls after
					// onActivityResult, resets paging and fetches the new day.
					showLoading = true;
					if (list != null) {
						list.clear();
					}
					resetPage();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	private void dealHeader() {
		headerView = new TakeoutHeader(this,
				new TakeoutHeader.HeaderOnClick() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.header_takout_left_bt:
							finish();
							break;
						case R.id.header_takout_right_bt:
							finish();
							break;
						case R.id.ll_header_date:
							startActivityForResult(new Intent(
									TakeoutDishOrderActivity.this,
									CalendarView.class), 10001);
							break;
						default:
							break;
						}
					}
				});
		headerView.h_center.setText("配送列表");
		headerView.h_right
				.setBackgroundResource(R.drawable.takeout_header_right_add);
		headerView.ll_date.setVisibility(View.VISIBLE);
	}

	private void setDate() {
		// The header is changed only while ELApplication reports this activity as the current one,
		// and the weekday and day number come from that activity's calendar.
		if (ELApplication.getInstance().getCurrentActivity() instanceof TakeoutDishOrderActivity) {
			TakeoutDishOrderActivity activity = (TakeoutDishOrderActivity) ELApplication
					.getInstance().getCurrentActivity();
			if (headerView.tv_date_day != null
					&& headerView.tv_date_week != null) {
				// DAY_OF_WEEK counts from 1 for Sunday, so the week array is indexed from 0.
				headerView.tv_date_week
						.setText(week[activity.getCurrentCalendar().get(
								Calendar.DAY_OF_WEEK) - 1]);
				// An isToday result of 0 to 2 chooses a label from dayTag and moves the day number
				// to the second field; any other value shows the plain day number and hides that
				// field.
				if (headerView.isToday(mCurrentCalendar) >= 0
						&& headerView.isToday(mCurrentCalendar) <= 2) {
					headerView.tv_date_day.setText(dayTag[headerView
							.isToday(mCurrentCalendar)]);
					headerView.tv_date_day2.setVisibility(View.VISIBLE);
					headerView.tv_date_day2.setText(new StringBuilder()
							.append(activity.getCurrentCalendar().get(
									Calendar.DAY_OF_MONTH)).toString());
				} else {
					headerView.tv_date_day.setText(new StringBuilder()
							.append(activity.getCurrentCalendar().get(
									Calendar.DAY_OF_MONTH)).toString());
					headerView.tv_date_day2.setVisibility(View.GONE);
				}
			}
		}
	}

	private void backToday() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		mCurrentCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		getData();
	}

	public Calendar getCurrentCalendar() {
		return mCurrentCalendar;
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent in = new Intent();
			// The order ID is read from list at one less than the clicked position.
			in.putExtra("ID", list.get(position - 1).ID);
			in.setClass(getApplicationContext(),
					DistributionDetailsActivity.class);
			startActivity(in);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions are removed in reverse order, so each removal leaves the indices still to
			// be removed unchanged.
			for (int position : reverseSortedPositions) {
				list.remove(position);
			}
			adapter.notifyDataSetChanged();
			swipeListview.closeOpenedItems();
		}
	}

	private void resetPage() {
		// Only marks the list for clearing; rows stay visible until the next successful result
		// arrives.
		REFRESH = true;
		Page = 1;
		TotalPage = 1;
	}

}
