/*
 * Shows the table grid for one day and work period, loads it from the booking service, and opens
 * booking screens for the tables the user taps. onStart and pull-to-refresh call getData, which
 * builds the date and ID arguments from the host MainActivity and runs getTabelState in the
 * background. On the UI thread, its result refills mData and a new MainAdapter. Tapping a table
 * that has orders first fetches its reservations through getReservation. Tapping an empty table
 * opens the add screen, and a long press opens the detail screen. The host's isLoading flag is
 * cleared when a load ends, when it is cancelled, or when the fragment pauses.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratatec.app.BaseActivity;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.MainAdapter;
import com.dratatec.ui.view.AutoSizeGridView;
import com.dratatec.ui.view.PullToRefreshView;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ShowMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainFragmet extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private AutoSizeGridView mGridView = null;

	public ArrayList<MainItem> mData = null;
	private MainAdapter mAdapter = null;

	private PullToRefreshView mPullView = null;
	/**
	 * Index of this fragment; in onStart, only the fragment whose mTag equals the stored TAG
	 * property loads data.
	 */
	private int mTag = 0;

	public MainFragmet() {
		main = main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPullView = (PullToRefreshView) LayoutInflater.from(getActivity())
				.inflate(R.layout.layout_main_gridview, null);
		mGridView = (AutoSizeGridView) mPullView
				.findViewById(R.id.asgv_main2);
		mGridView.setOnItemClickListener(gridViewItemListener);
		mGridView.setOnItemLongClickListener(gridViewItemLongListener);
		mPullView.setOnHeaderRefreshListener(this);
		return mPullView;
	}

	@Override
	public void onStart() {
		// The TAG property defaults to "0", so when nothing is stored only the fragment tagged 0
		// loads.
		int tag = Integer.valueOf(ELProperties.getInstance().getProperty(
				"TAG", "0"));

		if (mTag == tag) {
			if (ELProperties.getInstance().getBooleanProperty("NEWORDER")) {
				// The flag is reset before the reload, so one new order forces just one uncached
				// fetch and later starts read the cache again.
				ELProperties.getInstance().put("NEWORDER", "false");
				getData(true);
			} else {
				getData(false);
			}
		}

		super.onStart();
	}

	public void setTag(int mTag) {
		this.mTag = mTag;
	}
	
	@Override
	public void onPause() {
		getMainActivity().isLoading = false;
		super.onPause();
	}
	
	public void getData(boolean isReshNow) {
		try {
			// -1 marks an unset object type or work time, and nothing is requested until both are
			// chosen. Any exception thrown here, such as from the cast in getMainActivity, is
			// printed and swallowed.
			if (getMainActivity().mObjectTypeID != -1
					&& getMainActivity().mWorkTimeID != -1)
				getTabelState(getYMD(),
						String.valueOf(getMainActivity().mObjectTypeID),
						String.valueOf(getMainActivity().mWorkTimeID),
						null, null, isReshNow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getYMD() {
		// This pattern gives the service a zero-padded year-month-day string taken from the host's
		// current calendar.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = getMainActivity().getCurrentCalendar().getTime();
		return format.format(date);
	}

	public void getTabelState(final String date, final String ObjectTypeID,
			final String WorkTimeID, final String IsShowStatistics,
			final String MaxTabelID, final boolean isReshNow) {

		// The five execute arguments arrive in arg0 in the same order: date, object type, work
		// time, then the two optional values that getData passes as null.
		new AutoCancelServiceFramework<String, Void, ArrayList<MainItem>>(
				(BaseActivity) getActivity(), true) {

			@Override
			protected ArrayList<MainItem> doInBackground(
					String... arg0) {
				this.createIPlatCokeService();

				ArrayList<MainItem> result = null;

				try {
					// A normal load reads the cache; a forced refresh turns cache reading off and
					// sets the cache-file flag instead.
					if (!isReshNow)
						mIPlatCokeService.setReadCache(true);
					else {
						mIPlatCokeService.setCacheFile(true);
						mIPlatCokeService.setReadCache(false);
					}

					result = mIPlatCokeService.getTabelResState(arg0[0],
							arg0[1], arg0[2], arg0[3], arg0[4]);
				} catch (NetReqException e) {
					// errorMessage is kept on the task and decides which branch onPostExecute
					// takes; result stays null in that case.
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<MainItem> result) {
				getMainActivity().isLoading = false;
				if (errorMessage != null) {
					ShowMessage.showMessage(MainFragmet.this.getActivity(), errorMessage);
					// A failed pull closes the header too; its last-update line is hidden.
					if (mPullView != null && isReshNow) {
						mPullView.onHeaderRefreshComplete(null);
					}
				} else {
					// Refilled here on the UI thread, with the new adapter, so a tap never reads
					// rows the grid does not show. On a null result mData keeps its previous rows,
					// and the grid is rebuilt from them.
					if (result != null) {
						if (mData == null) {
							mData = new ArrayList<MainItem>();
						} else {
							mData.clear();
						}
						for (MainItem item : result) {
							mData.add(item);
						}
					}
					setAdapter();

					if (mPullView != null && isReshNow) {
				           // The header shows the last-update label followed by the local time of
				           // this refresh, down to seconds.
				           SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				           String label = format.format(new Date(System.currentTimeMillis()));  
				           mPullView.onHeaderRefreshComplete(getString(R.string.label_last_update)+label);  
					}
					
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				getMainActivity().isLoading = false;
			}

		}.execute(date, ObjectTypeID, WorkTimeID, IsShowStatistics, MaxTabelID);
	}

	private void setAdapter() {
		// The flag is true when the chosen day lies before the header's day, because isToday
		// returns the chosen day minus the header's day.
		mAdapter = new MainAdapter(getActivity(), mData,getMainActivity().headerView.isToday(getMainActivity().mCurrentCalendar)<0);
		mGridView.setAdapter(mAdapter);
	}

	public AutoSizeGridView getAutoSizeGridView() {
		return mGridView;
	}

	AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// arg2 is the tapped position, and it indexes mData, whose rows match the adapter's
			// rows.
			if (mData.get(arg2).OrderCount > 0) {
				// Table already has orders: open the existing reservation
				getReservation(String.valueOf(mData.get(arg2).ObjectID),
						String.valueOf(getMainActivity().mWorkTimeID),
						getYMD(), arg2);
			} else {
				// An empty table opens the add screen only for the header's day or a later day; on
				// a past day the tap does nothing.
				if (getMainActivity().headerView.isToday(getMainActivity().mCurrentCalendar)>=0) {
					Intent intent = new Intent(getActivity(), AddResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", AddResActivity.FLAG_ADD);
					bundle.putParcelable("TABEL", mData.get(arg2));
					bundle.putInt("WorkTimeID",
							getMainActivity().mWorkTimeID);
					bundle.putInt("DATE_y",
							getMainActivity().mCurrentCalendar.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based, so January is sent as 0; the receiving screen
					// gets the same value.
					bundle.putInt("DATE_m",
							getMainActivity().mCurrentCalendar.get(Calendar.MONTH));
					bundle.putInt("DATE_d",
							getMainActivity().mCurrentCalendar.get(Calendar.DATE));
					intent.putExtras(bundle);
					getMainActivity().startActivity(intent);
				}

			}
		}
	};

	// A long press opens the table's bookings in the board's period (the top wheel's position).
	AdapterView.OnItemLongClickListener gridViewItemLongListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getActivity(), ReservationDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("TABEL", mData.get(arg2));
			bundle.putInt("DATE_y",
					getMainActivity().mCurrentCalendar.get(Calendar.YEAR));
			bundle.putInt("DATE_m",
					getMainActivity().mCurrentCalendar.get(Calendar.MONTH));
			bundle.putInt("DATE_d",
					getMainActivity().mCurrentCalendar.get(Calendar.DATE));
			bundle.putInt("PeriodPosition", getMainActivity().mWVTop.getCurrentItem());
			intent.putExtras(bundle);
			getMainActivity().startActivity(intent);
			// Returning true consumes the press, so the click listener does not also fire.
			return true;
		}
	};

	private MainActivity getMainActivity() {
		// The cast fails unless the host activity is a MainActivity, and getActivity returns null
		// once the fragment is detached.
		return (MainActivity) getActivity();
	}

	MainActivity main;

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling the header always forces an uncached load.
		getData(true);
	}

	private void getReservation(final String TabelID, final String PeriodID,
			final String date, final int position) {

		new AutoCancelServiceFramework<String, Void, ArrayList<ReservationItem>>(
				getMainActivity(), true) {

			@Override
			protected ArrayList<ReservationItem> doInBackground(String... arg0) {
				this.createIPlatCokeService();

				ArrayList<ReservationItem> result = null;

				try {

					// The arguments are the table ID, the work time ID and the date, in execute
					// order.
					result = mIPlatCokeService.getReservationList(arg0[0],
							arg0[1], arg0[2]);

				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<ReservationItem> result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(MainFragmet.this.getActivity(), errorMessage);
				} else {
					if (result != null) {
						// Only the first reservation is passed on; an empty or null list opens
						// nothing.
						if (result.size() > 0) {
							ReservationItem item = result.get(0);
							Intent intent = new Intent(MainFragmet.this.getActivity(),
									AddResActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("flag", AddResActivity.FLAG_DETAIL);
							// position was captured at tap time and is read from mData again only
							// when the reply arrives.
							bundle.putParcelable("TABEL", mData.get(position));
							bundle.putInt("WorkTimeID",
									getMainActivity().mWorkTimeID);
							bundle.putInt("DATE_y",
									getMainActivity().mCurrentCalendar
											.get(Calendar.YEAR));
							bundle.putInt("DATE_m",
									getMainActivity().mCurrentCalendar
											.get(Calendar.MONTH));
							bundle.putInt("DATE_d",
									getMainActivity().mCurrentCalendar
											.get(Calendar.DATE));
							bundle.putParcelable("RESVERATION", item);

							intent.putExtras(bundle);
							getMainActivity().startActivity(intent);
						}
					}
				}
				super.onPostExecute(result);
			}

		}.execute(TabelID, PeriodID, date);
	}
	
    public void cleanGridView(){
    	if(mGridView!=null){
    		// Drops the child views and the adapter so the grid draws empty, while mData keeps its
    		// rows.
    		mGridView.removeAllViewsInLayout();
    		mGridView.setAdapter(null);
    		mGridView.invalidate();
    	}
    }
}
