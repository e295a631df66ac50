/*
 * Builds the reservation list for one table, one period and one date. The constructor inflates the
 * layout, formats the date as yyyy-MM-dd and starts an asynchronous fetch. When the fetch
 * finishes, the list is shown through a ReservationDetailAdapter, or an empty-state image is shown
 * instead. Tapping a row's tick passes a permission check and a confirmation dialog before
 * ChangeResState sends the new status. List item clicks and the add button open AddResActivity
 * with the table, period and date. selectId, written by the row listeners, tells ChangeResState
 * and the edit and cancel handlers which row to act on.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatec.app.BaseActivity;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.PeriodItem;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.ReservationDetailAdapter;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELGlobals;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ShowMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReservationItemView{
	/**
	 * The context is held weakly, and every callback dereferences it through get().
	 */
	private WeakReference<Context> mRefer = null;
	private View mView = null;
	/**
	 * Holds the list returned by the fetch; the adapter is built from this same instance, so
	 * ChangeResState removes rows here before notifying the adapter.
	 */
	private ArrayList<ReservationItem> mData = null;
	private ReservationDetailAdapter mAdapter = null;
	private String mPeriod_title = null;
	private MainItem mTabel = null;
	private PeriodItem mPeriod = null;
	private String mDate = null;
	private Calendar mCalendar = null;
	private SimpleDateFormat mFormat = 
			new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Adapter position of the row last acted on.
	 */
	private int selectId = 0;
	private Dialog mDialog = null;
	/**
	 * True when the date is treated as past: the add button is hidden and the flag is passed to
	 * the adapter.
	 */
	private boolean passTime = false;
	private ListView lv_res = null;
	private TextView tv_period_name = null;
	private Button btn_add_res = null;
	private ImageView iv_no_res = null;
	private ProgressBar mProg = null;
	public ReservationItemView(Context context, PeriodItem period, MainItem tabel, int year, int month, int day, boolean passTime){
		this.passTime = passTime;
		mView = LayoutInflater.from(context).inflate(R.layout.layout_tabel_res_detial, null);
		mRefer = new WeakReference<Context>(context);
		mPeriod_title = period.WorkTimeName;
		mTabel = tabel;
		mPeriod = period;
		mCalendar = Calendar.getInstance(Locale.CHINA);
		// month is zero-based here, so month 0 formats as "01" in mDate.
		mCalendar.set(year, month, day);
		mDate = mFormat.format(mCalendar.getTime());
		initView();
		// Table and period IDs are turned into strings because the fetch takes three String
		// parameters.
		getReservation(new StringBuilder().append(tabel.ObjectID).toString(),
					new StringBuilder().append(period.WorkTimeID).toString(), mDate);
	}
	private void initView() {
		lv_res = (ListView)mView.findViewById(R.id.lv_reservation_detial);
		lv_res.setTag(mPeriod.WorkTimeID);
		tv_period_name = (TextView)mView.findViewById(R.id.tv_add_res_period_name);
		btn_add_res = (Button)mView.findViewById(R.id.btn_add_res);
		iv_no_res = (ImageView)mView.findViewById(R.id.iv_no_reservation);
		tv_period_name.setText(mPeriod_title);
		btn_add_res.setOnClickListener(mListener);
		mProg = (ProgressBar)mView.findViewById(R.id.res_detail_progressbar);
		lv_res.setOnItemClickListener(lvItemClickListener);
		if(passTime){
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			btn_add_res.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Both a null list (no data yet) and an empty list show the empty-state image.
	 */
	private void setAdapter(ArrayList<ReservationItem> list){
		if(list != null && list.size() > 0){
			lv_res.setVisibility(View.VISIBLE);
			iv_no_res.setVisibility(View.GONE);
			// measureLinearLayout reads mData, not list; the two are the same object because
			// doInBackground returns mData.
			measureLinearLayout();
			mAdapter = new ReservationDetailAdapter(mRefer.get(), list, 
					resItemStateChangeListener, passTime);
			lv_res.setAdapter(mAdapter);
		} else {
			lv_res.setVisibility(View.GONE);
			iv_no_res.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fixes the ListView height to fit every row: 60 dp per row scaled by screen density, plus one
	 * divider between each pair of rows. For example, 3 rows at density 2 with a 1 px divider give
	 * 120*3 + 1*2 = 362 px.
	 */
	private void measureLinearLayout(){
		int height = 0;
		int divider = 0;
		//直接设置高度
		if(mData.size() > 0){
			height = (int)(60 * ELGlobals.screenDensity);
			divider = lv_res.getDividerHeight();
			lv_res.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height * mData.size() + 
					divider * (mData.size() > 0 ? mData.size() - 1 : 0)));
		} else {
			// After the last row is cancelled, this branch swaps the list for the empty-state
			// image.
			lv_res.setVisibility(View.GONE);
			iv_no_res.setVisibility(View.VISIBLE);
		}
	}
	
	public View getView(){
		return mView;
	}
	
	private void getReservation(String tabelId, String periodId, String date){
		// The cast requires the context to be a BaseActivity.
		new AutoCancelServiceFramework<String, Void, ArrayList<ReservationItem>>((BaseActivity)mRefer.get()){

			@Override
			protected void onPreExecute() {
				mProg.setVisibility(View.VISIBLE);
				lv_res.setVisibility(View.GONE);
				iv_no_res.setVisibility(View.GONE);
			}
			
			@Override
			protected ArrayList<ReservationItem> doInBackground(String... params) {
				createIPlatCokeService();
				try {
					// If the request throws, mData keeps its earlier value (null on first load)
					// and errorMessage is set, so onPostExecute shows the empty image instead of
					// the list.
					mData =  mIPlatCokeService.getReservationList(params[0], params[1], params[2]);
				} catch (NetReqException e) {
					this.errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return mData;
			}
			
            @Override  
            protected void onPostExecute(ArrayList<ReservationItem> result) {
            	mProg.setVisibility(View.GONE);
        		if(this.errorMessage != null){
        			lv_res.setVisibility(View.GONE);
        			iv_no_res.setVisibility(View.VISIBLE);
        			DLog.i("lv_res gone ,iv_no_res visibily");
        		} else {
        			setAdapter(result);
        		}
            	super.onPostExecute(result);
            }  
		}.execute(tabelId, periodId, date);
	}
	
	/**
	 * State "2" marks the selected row finished in place; state "3" removes it. The other values
	 * the server accepts get no local change; showConfirmDialog only sends 2 or 3.
	 */
	public void ChangeResState(final String orderId, final String state){
		new AutoCancelServiceFramework<String, Void, Void>((BaseActivity)mRefer.get()){

			@Override
			protected Void doInBackground(String... params) {
				createIPlatCokeService();
				try {
					 mIPlatCokeService.updateResState(params[0], params[1]);
				} catch (NetReqException e) {
					this.errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				// Nothing is returned from the update call; the result comes from the base class.
				return super.doInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Void result) {
        		if(this.errorMessage != null){
        			ShowMessage.showMessage(mRefer.get(), errorMessage, false);
        		} else {
        			// The row changed is taken from selectId, set by the row's tick (onChange) or
        			// by a list item click.
        			ReservationItem item = (ReservationItem) mAdapter.getItem(selectId);
        			if(state.equals("3")){
        				// The row is removed from the shared list, then the list is remeasured so
        				// its fixed height shrinks.
        				mData.remove(item);
        				mAdapter.notifyDataSetChanged();
        				measureLinearLayout();
        			} else if(state.equals("2")){
        				ShowMessage.showMessage(mRefer.get(), R.string.operating_success, true);
        				item.Status = "2";
        				mAdapter.notifyDataSetChanged();
        			}
        		}
            	super.onPostExecute(result);
			}
		}.execute(orderId, state);
	}
	
	/**
	 * Action 2 asks to finish the order and 3 asks to cancel it; any other action shows an empty
	 * message. The positive button sends the action as its string state.
	 */
	private void showConfirmDialog(final String orderId, final int action){
		String messageRes = "";
		if(action == 2){
			messageRes = mRefer.get().getString(R.string.finish_order_message);
		} else if (action == 3){
			messageRes = mRefer.get().getString(R.string.cancel_order_message);
		}
		ShowMessage.showAlertDialogDoubleButton(mRefer.get(), 
				mRefer.get().getString(R.string.alert),
				messageRes, 
        		new DialogInterface.OnClickListener() { 
                           public void onClick(DialogInterface dialog, 
                        		   int which) { 
                               switch (which){ 
			                       	case DialogInterface.BUTTON_POSITIVE: 
			                       		ChangeResState(orderId, new StringBuilder().append(action).toString());
			                       		break; 
			                       	case DialogInterface.BUTTON_NEGATIVE: 
			                       		break;
			                       	default: 
			                    	   break; 
		                       } 
                           } 
                       });
	}
	
	ReservationDetailAdapter.OnResItemStateChangeListener resItemStateChangeListener = 
			new ReservationDetailAdapter.OnResItemStateChangeListener() {
		// Allowed for user type 4, or for type 3 when the user ID equals the row's AdminID as
		// text. A row already in status "2" is ignored; any other row asks to finish (action 2).
		public void onChange(int position) {
			selectId = position;
			ReservationItem item = (ReservationItem) mAdapter.getItem(position);
			if(ELSharePrefence.getInstance().getUserType() == 4
						|| (ELSharePrefence.getInstance().getUserType() == 3
							&& ELSharePrefence.getInstance().getUserID()
							.equals(new StringBuilder().append(item.AdminID).toString()))
				){
				if("2".equals(item.Status)){
					//该状态不能修改，点击时不进行任何处理
				} else {
					showConfirmDialog(new StringBuilder().append(item.OrderID).toString(), 2);
				}
			} else {
				//无权限
				ShowMessage.showMessage(mRefer.get(), mRefer.get().getString(R.string.miss_permission));
			}
		}
	};
	
	AdapterView.OnItemClickListener lvItemClickListener = 
			new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// selectId is recorded here as well, so later status changes act on this row.
					selectId = position;
					ReservationItem item = (ReservationItem) mAdapter.getItem(position);
					// FLAG_DETAIL opens the reservation itself; it carries the same table, period
					// and date keys as the add flow, plus the item.
					Intent intent = new Intent(mRefer.get(), AddResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", AddResActivity.FLAG_DETAIL);
					bundle.putParcelable("TABEL", mTabel);
					bundle.putInt("WorkTimeID", mPeriod.WorkTimeID);
					bundle.putInt("DATE_y", mCalendar.get(Calendar.YEAR));
					bundle.putInt("DATE_m", mCalendar.get(Calendar.MONTH));
					bundle.putInt("DATE_d", mCalendar.get(Calendar.DAY_OF_MONTH));
					bundle.putParcelable("RESVERATION", item);
					intent.putExtras(bundle);
					mRefer.get().startActivity(intent);
				}
	};
	
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The user type is read once per click and shared by the edit and cancel checks.
			int type = ELSharePrefence.getInstance().getUserType();
			switch (v.getId()) {
				/**成功预约后，需要刷新预订内容*/
				case R.id.btn_add_res:
					// FLAG_ADD sends no reservation, only the table, period and zero-based date.
					Intent intent = new Intent(mRefer.get(), AddResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", AddResActivity.FLAG_ADD);//添加预订
					bundle.putParcelable("TABEL", mTabel);
					bundle.putInt("WorkTimeID", mPeriod.WorkTimeID);
					bundle.putInt("DATE_y", mCalendar.get(Calendar.YEAR));
					bundle.putInt("DATE_m", mCalendar.get(Calendar.MONTH));
					bundle.putInt("DATE_d", mCalendar.get(Calendar.DAY_OF_MONTH));
					intent.putExtras(bundle);
					mRefer.get().startActivity(intent);
					break;
				case R.id.tv_edit:
					if(mDialog != null){
						mDialog.dismiss();
						ReservationItem item = (ReservationItem) mAdapter.getItem(selectId);
						// Editing also admits user type 2, which onChange does not.
						if(type == 2 || type == 4 || (type == 3 
										&& ELSharePrefence.getInstance().getUserID()
										.equals(new StringBuilder().append(item.AdminID).toString()))
						  ){
							Intent intent2 = new Intent(mRefer.get(), AddResActivity.class);
							Bundle bundle2 = new Bundle();
							bundle2.putInt("flag", AddResActivity.FLAG_EDIT);//修改订单
							bundle2.putParcelable("TABEL", mTabel);
							bundle2.putInt("WorkTimeID", mPeriod.WorkTimeID);
							bundle2.putInt("DATE_y", mCalendar.get(Calendar.YEAR));
							bundle2.putInt("DATE_m", mCalendar.get(Calendar.MONTH));
							bundle2.putInt("DATE_d", mCalendar.get(Calendar.DAY_OF_MONTH));
							bundle2.putParcelable("RESVERATION", item);
							intent2.putExtras(bundle2);
							mRefer.get().startActivity(intent2);
						} else {
							//无权操作
							ShowMessage.showMessage(mRefer.get(), mRefer.get().getString(R.string.miss_permission));
						}
					}
					break;
				case R.id.tv_cancel:
					if(mDialog != null){
						mDialog.dismiss();
						ReservationItem item = (ReservationItem) mAdapter.getItem(selectId);
						if(type == 2 || type == 4 || (type == 3 
										&& ELSharePrefence.getInstance().getUserID()
										.equals(new StringBuilder()
										.append(item.AdminID).toString()))
						  ){
							// Cancelling goes through the confirmation dialog with action 3, which
							// removes the row once the update succeeds.
							showConfirmDialog(new StringBuilder().append(item.OrderID).toString(), 3);
						} else {
							//无权操作
							ShowMessage.showMessage(mRefer.get(), mRefer.get().getString(R.string.miss_permission));
						}
					}
					break;
			}
		}
	};
}
