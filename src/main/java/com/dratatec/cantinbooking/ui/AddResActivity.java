/*
 * Shows one table reservation in one of five modes picked by the "flag" extra: add, edit or detail
 * of a table's reservation, and detail or edit of an item from the user's own orders. onCreate
 * reads the extras first, then initView binds the widgets and setViewState fills and locks them
 * from mOldRes or mOrderItem, loads any ordered dishes and builds the period spinner. Spinner
 * selections cascade: a period rebuilds the hour list and sets sDate/eDate, and an hour rebuilds
 * the minute list from those two dates, so minutes must always follow hours. The confirm button
 * sends addOrUpdateReservation, and the header menu either toggles detail and edit or asks to
 * finish or cancel the order through updateResState. Each successful write puts NEWORDER=true into
 * ELProperties and closes the screen.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.Dish;
import com.dratatec.cantinbooking.analysis.bean.DishAnalysis;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.cantinbooking.analysis.bean.PeriodItem;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.ThreeMenuAdapter;
import com.dratatec.ui.view.WrapListView;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELGlobals;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ShowMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddResActivity extends CBActivity{
	
	/**
	 * Request code for the member picker; onActivityResult only takes a member when both this code
	 * and RESULT_OK match.
	 */
	public static final int REQUESTCODE = 2212;
	
	/**
	 * The order of these values matters: getIntentData reads ORDERITEM only for flag > FLAG_DETAIL
	 * (4 and 5), and the spinner listener reads mOldRes for flag <= FLAG_DETAIL once add mode is
	 * excluded.
	 */
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DETAIL = 3;
	public static final int FLAG_MYORDER_DETAIL = 4;
	public static final int FLAG_MYORDER_EDIT = 5;
	
	/**
	 * Stays FLAG_ADD only when there are no extras; with extras but no "flag" key, getInt gives 0,
	 * which matches no mode.
	 */
	private int flag = FLAG_ADD;
	/**
	 * WorkTimeID of the period to preselect; indexOfPeriod falls back to position 0 when no period
	 * has this id.
	 */
	private int worktimeId = 0;
	private MainItem mTabel = null;
	/**
	 * Booking date, created only in getIntentData; setViewState formats it without a null check,
	 * so the screen needs the date extras.
	 */
	private Calendar mCalendar = null;
	/**
	 * One pattern serves both the date label and the date string sent to the server, e.g.
	 * "2024-03-05".
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set by setHourAdapter from the chosen period's "HH:mm" bounds and read by setMinuteAdapter,
	 * which needs them to be set first.
	 */
	private Date sDate = null;
	private Date eDate = null;
	/**
	 * Member id of a customer picked from the member list; it also decides the vip value in add
	 * mode.
	 */
	private String memberID = null;
	/**
	 * Reservation from the table view (edit and detail); mOrderItem plays the same part in the two
	 * my-order modes.
	 */
	private ReservationItem mOldRes = null;
	private MyOrderItem mOrderItem = null;
	/**
	 * Stays null in add mode; in the other modes it holds the order's id as a string for the save
	 * and state-change requests.
	 */
	private String orderID = null;
	/**
	 * Both lists are rebuilt each time their spinner is refilled, and the indexOf helpers search
	 * them.
	 */
	ArrayList<String> minutes = null;
	ArrayList<String> hours = null;
	
	/**
	 * One-shot flags: the stored ETA is applied only on the first hour and minute selection after
	 * a build. The tv_edit toggle resets them so the rebuilt spinners pick the ETA up again.
	 */
	private boolean isInitHour = true;
	private boolean isInitMinute = true;
	
	/**
	 * Header drop-down menu; it is dismissed before a new one is made and on touches outside it.
	 */
	private PopupWindow mPopup = null;
	//选中预订时间段的起始时间
	private String mStartTime = null;
	/**
	 * Created again on every initView call, including when the menu switches between detail and
	 * edit.
	 */
	private OHeaderView headView = null;
	
	private Dialog mDialog = null;
	/**
	 * The one list instance the dish adapter is bound to; setDishData refills it rather than
	 * replacing it.
	 */
	private ArrayList<Dish> mDishData = null;

	//UI 实例
	
	private TextView tv_tabel = null;
	private EditText et_phone = null;
	private EditText et_accountName = null;
	private EditText et_remark = null;
	private Spinner sp_period = null;
	private TextView tv_date = null;
	private Spinner sp_time_hour = null;
	private Spinner sp_time_minute = null;
	private Button btn_confirm = null;
	private ImageButton ibtn_choose_account = null;
	private ImageButton ibtn_call = null;
	private RadioButton rb_body = null;
	private RadioButton rb_gril = null;
	private TextView tv_customer_mamager = null;
	private TextView tv_tabel_personNum = null;
	private TextView tv_tabel_remark = null;
	private TableLayout tl_order_manager = null;
	/**
	 * Container for the ordered-dish list, shown only when the order has IsOrderDish == 1.
	 */
	private LinearLayout mOrderListLayout;
	private WrapListView mOrderWLv;
	private ThreeMenuAdapter mDishAdp;
	/**
	 * Shows the order total returned with the dish list.
	 */
	private TextView mDishTp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before initView, because the title, the menu button and the field
		// states all depend on flag, the calendar and the passed items.
		setContentView(R.layout.activity_add_res);
		getIntentData();
		initView();
	}
	
	/**
	 * 获取Intent所带的数据
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Without a "flag" key this becomes 0, and no title, field state or ETA selection
			// applies.
			flag = bundle.getInt("flag");
			worktimeId = bundle.getInt("WorkTimeID");
			mTabel = bundle.getParcelable("TABEL");
			year = bundle.getInt("DATE_y");
			month = bundle.getInt("DATE_m");
			day = bundle.getInt("DATE_d");
			// DATE_m goes straight into Calendar.set, so it must be zero-based (0 = January),
			// unlike the calendar picker's result, which onActivityResult shifts by one.
			mCalendar = Calendar.getInstance(Locale.CHINA);
			mCalendar.set(year, month, day);
		
			// RESVERATION may be absent; each setViewState branch checks its item for null before
			// using it.
			mOldRes = bundle.getParcelable("RESVERATION");
			// Only the my-order modes (4 and 5) carry an ORDERITEM.
			if (flag > FLAG_DETAIL) {
				mOrderItem = bundle.getParcelable("ORDERITEM");
			}
		}
		
	}
	
	/**
	 * 初始化数据
	 * 根据不同的情况显示不同的信息及控制控件操作功能
	 */
	public void initView(){
		headView = new OHeaderView(getActivity());
		// Titles: add; edit for both edit modes; view for both detail modes.
		if(flag == FLAG_ADD){
			headView.tv_title.setText(R.string.add_reservation);
		}else if(flag == FLAG_EDIT || flag == FLAG_MYORDER_EDIT){
			headView.tv_title.setText(R.string.edit_reservation);
		}else if(flag == FLAG_DETAIL || flag == FLAG_MYORDER_DETAIL){
			headView.tv_title.setText(R.string.see_reservation);
		}
		
		// The menu button is hidden in add mode and for an order that isOrderFinish treats as
		// closed, so no edit, finish or cancel is offered for it.
		if((flag == FLAG_ADD) || (isOrderFinish())){
			headView.ibtn_right.setVisibility(View.GONE);
		}else{
			headView.ibtn_right.setImageResource(R.drawable.sel_res_menu);
			headView.ibtn_right.setOnClickListener(listener);
		}
		
		tv_tabel = (TextView) findViewById(R.id.tv_addres_tabel_name);
		tv_tabel_personNum = (TextView) findViewById(R.id.tv_addres_tabel_person_num);
		tv_tabel_remark = (TextView) findViewById(R.id.tv_addres_tabel_remark);
		tl_order_manager = (TableLayout) findViewById(R.id.tl_customer_manager);
		et_accountName = (EditText) findViewById(R.id.et_add_res_accountName);
		et_phone = (EditText) findViewById(R.id.et_add_res_phone);
		et_remark = (EditText) findViewById(R.id.et_add_res_remark);
		sp_period = (Spinner) findViewById(R.id.sp_add_res_period);
		tv_date = (TextView) findViewById(R.id.tv_add_res_date);
		sp_time_hour = (Spinner) findViewById(R.id.sp_add_res_hour);
		sp_time_minute = (Spinner) findViewById(R.id.sp_add_res_minute);
		btn_confirm = (Button) findViewById(R.id.btn_add_res);
		rb_body = (RadioButton) findViewById(R.id.rb_add_res_boy);
		rb_gril = (RadioButton) findViewById(R.id.rb_add_res_gril);
		ibtn_call = (ImageButton) findViewById(R.id.ibtn_add_res_call);
		// The same listener serves the call, member-pick, confirm, date, header-menu and
		// popup-item clicks, told apart by view id.
		ibtn_call.setOnClickListener(listener);
		tv_customer_mamager = (TextView) findViewById(R.id.tv_add_res_customer_manager);
		ibtn_choose_account = (ImageButton) findViewById(R.id.ibtn_selected_by_member);
		ibtn_choose_account.setOnClickListener(listener);
		btn_confirm.setOnClickListener(listener);
		tv_date.setOnClickListener(listener);
		
		mOrderListLayout = (LinearLayout) findViewById(R.id.order_list_layout);
		mOrderWLv = (WrapListView) findViewById(R.id.order_wlist);
		mDishTp = (TextView) findViewById(R.id.tv_dish_total);
		
		// Runs after every widget is bound, because it writes to and enables or disables most of
		// them.
		setViewState();
	}

	/**
	 * 设置控件状态
	 */
	private void setViewState() {
		// The table header stays blank when no table was passed; the confirm handler reads
		// mTabel.ObjectID, so saving needs a table.
		if(mTabel != null ){
			tv_tabel.setText(mTabel.Name);
			tv_tabel_personNum.setText(getResources().getString(R.string.person_number)+":"+mTabel.NumberOfPeople);
			tv_tabel_remark.setText(getResources().getString(R.string.remark)+":"+mTabel.Remarks);
		}
		tv_date.setText(mFormat.format(mCalendar.getTime()));
		// Add mode matches none of these branches, so the fields keep their layout state and only
		// the period spinner is set up.
		if((flag == FLAG_EDIT) && (mOldRes!=null)){
			// Edit hides the customer-manager row; detail fills it from AdminName.
			tl_order_manager.setVisibility(View.GONE);
			
			et_accountName.setText(mOldRes.Name);
			et_phone.setText(mOldRes.Phone);
			// Sex 1 checks the boy button; any other value checks the girl button.
			if(mOldRes.Sex == 1){
				rb_body .setChecked(true);
			}else{
				rb_gril.setChecked(true);
			}
			// With orderID set, the confirm request carries the existing order's id.
			orderID = String.valueOf(mOldRes.OrderID);
			
			et_remark.setText(mOldRes.Remark);
			// Editing only lets the date, period, time and remark change. Name, phone, sex and the
			// member picker stay locked.
			setEnable();
			
			// Only orders flagged with dishes show the list and start a fetch of their dishes.
			if(mOldRes.IsOrderDish == 1){
				mOrderListLayout.setVisibility(View.VISIBLE);
				getDishData(mOldRes.OrderID);
			}else {
				mOrderListLayout.setVisibility(View.GONE);
			}
			
		}else if((flag == FLAG_DETAIL) && (mOldRes!=null)){
			tl_order_manager.setVisibility(View.GONE);
			
			et_accountName.setText(mOldRes.Name);
			et_phone.setText(mOldRes.Phone);
			if(mOldRes.Sex == 1){
				rb_body.setChecked(true);
			}else{
				rb_gril.setChecked(true);
			}
			orderID = String.valueOf(mOldRes.OrderID);
			et_remark.setText(mOldRes.Remark);
			// Detail hides the confirm button and disables the inputs.
			setUnable();
			tv_customer_mamager.setText(mOldRes.AdminName);
			
			if(mOldRes.IsOrderDish == 1){
				mOrderListLayout.setVisibility(View.VISIBLE);
				getDishData(mOldRes.OrderID);
			}else {
				mOrderListLayout.setVisibility(View.GONE);
			}
			
		}else if((flag == FLAG_MYORDER_DETAIL) && (mOrderItem != null)){
			et_accountName.setText(mOrderItem.Name);
			et_phone.setText(mOrderItem.Phone);
			if(mOrderItem.Sex==1){
				rb_body.setChecked(true);
			}else{
				rb_gril.setChecked(true);
			}
			orderID = String.valueOf(mOrderItem.OrderID);
			et_remark.setText(mOrderItem.Remark);
			setUnable();
			// In my-order detail the manager row is shown only when AdminName is non-empty;
			// otherwise it keeps its layout visibility.
			if(mOrderItem.AdminName!=null&&!mOrderItem.AdminName.equals("")){
				tl_order_manager.setVisibility(View.VISIBLE);
				tv_customer_mamager.setText(mOrderItem.AdminName);
			}
			
			if(mOrderItem.IsOrderDish == 1){
				mOrderListLayout.setVisibility(View.VISIBLE);
				getDishData(mOrderItem.OrderID);
			}else {
				mOrderListLayout.setVisibility(View.GONE);
			}
			
		}else if((flag == FLAG_MYORDER_EDIT) && (mOrderItem!=null)){
			tl_order_manager.setVisibility(View.GONE);
			
			et_accountName.setText(mOrderItem.Name);
			et_phone.setText(mOrderItem.Phone);
			if(mOrderItem.Sex==1){
				rb_body.setChecked(true);
			}else{
				rb_gril.setChecked(true);
			}
			orderID = String.valueOf(mOrderItem.OrderID);
			et_remark.setText(mOrderItem.Remark);
			setEnable();
			
			if(mOrderItem.IsOrderDish == 1){
				mOrderListLayout.setVisibility(View.VISIBLE);
				getDishData(mOrderItem.OrderID);
			}else {
				mOrderListLayout.setVisibility(View.GONE);
			}
			
		}
		// Must come last: selecting the period fires the spinner listener, which builds the hours
		// and applies the stored ETA using the flag and items set above.
		setWorkTypeAdapter();
	}
	
	/**
	 * 判断订单是否已完成（变成不可操作状态）
	 *
	 * @return 是否完成
	 */
	private boolean isOrderFinish() {
		// A negative isToday result for the booking date counts as finished, whatever the order's
		// status.
		if (headView.isToday(mCalendar) < 0) {
			return true;
		}
		if (mOldRes != null) {
			// Only status "0" is open and any other string counts as finished. mOldRes is checked
			// before mOrderItem.
			return !mOldRes.Status.equals("0");
		}
		// With neither item, as in add mode with a non-negative date check, the order is not
		// finished.
		return mOrderItem != null && !mOrderItem.Status.equals("0");
	}

	/**
	 * 设置控件为不可操作状态
	 */
	private void setUnable() {
		// Detail mode hides the confirm button so nothing can be saved from this state.
		btn_confirm.setVisibility(View.GONE);
		et_accountName.setEnabled(false);
		et_phone.setEnabled(false);
		et_remark.setEnabled(false);
		tv_date.setEnabled(false);
		ibtn_choose_account.setEnabled(false);
		sp_period.setEnabled(false);
		rb_body.setEnabled(false);
		rb_gril.setEnabled(false);
	}

	/**
	 * 设置控件状态为可编辑状态
	 */
	private void setEnable() {
		// Shows the confirm button again after a detail-to-edit switch, which also re-enables the
		// date, period and time widgets.
		btn_confirm.setVisibility(View.VISIBLE);
		et_accountName.setEnabled(false);
		et_phone.setEnabled(false);
		et_remark.setEnabled(true);
		tv_date.setEnabled(true);
		ibtn_choose_account.setEnabled(false);
		sp_period.setEnabled(true);
		sp_time_hour.setEnabled(true);
		sp_time_minute.setEnabled(true);
		rb_body.setEnabled(false);
		rb_gril.setEnabled(false);
	}
	
	
	/**
	 * 设置班制Adapter
	 */
	private void setWorkTypeAdapter(){
		// Names are added in periodList order, so spinner positions index MainActivity.periodList
		// directly, both here and in the confirm handler.
		ArrayList<String> list = new ArrayList<String>();
		for(PeriodItem item:MainActivity.periodList){
			list.add(item.WorkTimeName);
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_period.setAdapter(mAdapter);
		sp_period.setOnItemSelectedListener(itemSelectedListener);
		// Selecting the period triggers onItemSelected, which calls setHourAdapter; this is how
		// the hour list first gets built.
		sp_period.setSelection(indexOfPeriod());
	}
	
	/**
	 * 设置小时Adapter
	 *  
	 * @param start 开始时间
	 * @param end 结束时间
	 */
	private void setHourAdapter(String start,String end){
		DLog.i("from-to", start+"***"+end);
		//格式化日期对象
		SimpleDateFormat strFormat = new SimpleDateFormat("HH:mm");
			try {
				//获取日期对象
				sDate = strFormat.parse(start);
				eDate = strFormat.parse(end);
				//获取起始小时
				int sh = sDate.getHours();
				//获取结束小时
				int eh = eDate.getHours();
				
				//当小时为零时，跳转于24时
				if(eh == 0){
					// This lets a period ending at 00:00 still produce a rising hour range.
					eh = 24;
				}
				// Hours run from start to end inclusive: 10:30 to 14:00 gives "10" to "14", five
				// entries. Equal hours give one entry, and an end before the start leaves the list
				// empty.
				hours = new ArrayList<String>();
				//动态获取小时的公差
				if(eh>sh){
					for(int i = 0;i<(eh-sh)+1;i++){
						int h = sh+i;
						// Hours are zero-padded to two digits so they match ETA.substring(0,2),
						// e.g. "08".
						if(h>=10){
							hours.add(String.valueOf(h));
						}else{
							hours.add("0"+h);
						}
					}
				}else if(eh == sh){
					if(sh>=10){
						hours.add(String.valueOf(sh));
					}else{
						hours.add("0"+sh);
					}
				}
				
				//设置Adapter
				if(sp_time_hour != null){
					ArrayAdapter<String> mHourAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, hours);
					mHourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The listener is attached before the adapter, and setSelection(0) then leads
					// to the hour listener rebuilding the minute list.
					sp_time_hour.setOnItemSelectedListener(itemSelectedListener);
					sp_time_hour.setAdapter(mHourAdapter);
					sp_time_hour.setSelection(0);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
	}
	
	/**
	 * 设置分钟Adapter.  步长15
	 * @param selected 当前所选的小时
	 */
	private void setMinuteAdapter(String selected){
		//步长15
		int factor = 15;
		minutes = new ArrayList<String>();
		int h = 0;
		// An end hour of 0 is midnight, the hour list's "24" (see setHourAdapter).
		int eh = eDate.getHours() == 0 ? 24 : eDate.getHours();
		if(selected.startsWith("0")){
			h = Integer.parseInt(selected.substring(1,selected.length()));
		}else{
			h = Integer.parseInt(selected);
		}
		//判断当前选的小时等于起始时间的小时时
		if(h == sDate.getHours()){
			// Every quarter from the start minute to the hour: for a start of 11:20,
			// ceil(40/15.0) = 3, giving "20", "35" and "50".
			double len = Math.ceil((60-sDate.getMinutes())/(double)factor);
			for(int i = 0;i < len;i++){
				int m = sDate.getMinutes()+i*factor;
				if(m >= 10){
					minutes.add(String.valueOf(m));
				}else{
					minutes.add("0"+m);
				}
			}
		//判断当前选的小时大于起始时间的小时,小于结束时间时
		}else if(h > sDate.getHours() && h < eh){
			double len = Math.ceil(60/factor);
			for(int i = 0;i < len;i++){
				int m = i*factor;
				if(m >= 10){
					minutes.add(String.valueOf(m));
				}else{
					minutes.add("0"+m);
				}
			}
		//判断当前选的小时等于结束时间的小时时
		}else if(h == eh){
			if(eDate.getMinutes()>0){
				double len = Math.ceil(eDate.getMinutes()/(double)factor);
				for(int i = 0;i < len;i++){
					int m = i*factor;
					if(m >= 10){
						minutes.add(String.valueOf(m));
					}else{
						minutes.add("0"+m);
					}
				}
			}else{
				minutes.add("0"+eDate.getMinutes());
			}
		}
		// The minute listener is attached here so that its first selection can restore the stored
		// ETA minutes.
		if(sp_time_minute != null){
			ArrayAdapter<String> mMinuteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, minutes);
			mMinuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_time_minute.setOnItemSelectedListener(itemSelectedListener);
			sp_time_minute.setAdapter(mMinuteAdapter);
		}
	}
	
	/**
	 * 获取起始班制数据的下标
	 * 
	 * @return 起始班制下标
	 */
	private int indexOfPeriod(){
		// Returns the first period whose WorkTimeID matches, or 0 when none does or the list is
		// empty.
		int y = 0;
		for(int i = 0;i<MainActivity.periodList.size();i++){
			PeriodItem item = MainActivity.periodList.get(i);
			if(item.WorkTimeID == worktimeId){
				y = i;
				DLog.i("worktimeId = "+worktimeId+" ***i = "+y);
				break;
			}
		}
		return y;
	}
	
	/**
	 * 初始选中小时的下标
	 * @param h 
	 * 
	 * @return 小时下标
	 */
	private int indexOfHour(String h){
		// Compares against the zero-padded strings and returns 0 when the hour is not in the
		// current list.
		int y = 0;
		for(int i = 0;i<hours.size();i++){
			if(hours.get(i).equals(h)){
				y= i;
				break;
			}
		}
		return y;
	}
	
	/**
	 * 初始选中分钟的下标
	 * @param m
	 * 
	 * @return 分钟下标
	 */
	private int indexOfMinute(String m){
		// Same lookup for minutes: an ETA minute that is not on a 15-minute step from the list
		// start falls back to the first entry.
		int y = 0;
		for(int i = 0;i<minutes.size();i++){
			if(minutes.get(i).equals(m)){
				y= i;
				break;
			}
		}
		return y;
	}
	
	/**
	 * Filled only from the intent extras and used once to set mCalendar; later date changes touch
	 * only the calendar.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	
	/**
	 * 点击事件监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_add_res_date:
				showCalendarPicker();
				break;
			case R.id.ibtn_selected_by_member:
				// The picked member comes back through onActivityResult with REQUESTCODE, which
				// fills the name, phone and sex and sets memberID.
				Intent intent = new Intent(getActivity(),MemberActivity.class);
				intent.putExtra("flag", MemberActivity.FLAG_SELECT_MEMBER);
				getActivity().startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.ibtn_add_res_call:
				String phoneNum = et_phone.getText().toString();
				// An empty phone field shows a message instead of starting a call.
				if(!phoneNum.equals("")){
					Intent intentCall = new Intent(
							Intent.ACTION_CALL, Uri
							.parse("tel:" + phoneNum));
					getActivity()
							.startActivity(intentCall);
				}else{
					ShowMessage.showMessage(getActivity(), getString(R.string.phone_no_null));
				}
				break;
			case R.id.btn_add_res:
				// Every value is read at click time, so the date reflects any change made in the
				// calendar picker.
				String tabelId = ""+mTabel.ObjectID;
				String date = mFormat.format(mCalendar.getTime());
				String name = et_accountName.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String sex = "";
				if(rb_body.isChecked()){
					// Sex is sent as "1" for the boy button and "0" otherwise, matching how Sex ==
					// 1 is read back.
					sex = "1";
				}else{
					sex = "0";
				}
				// A member picked from the list is a member (1), a typed-in customer a walk-in (0);
				// an edit, where the customer is locked, keeps the order's own flag.
				String vip = memberID != null ? "1" : "0";
				if(mOldRes != null){
					vip = ""+mOldRes.IsVIP;
				}else if(mOrderItem != null){
					vip = ""+mOrderItem.IsVIP;
				}
				// The ETA is joined from the two spinners, e.g. "11" and "35" give "11:35", the
				// same form the init code slices at positions 2 and 3.
				String eta = ""+sp_time_hour.getSelectedItem()+":"+sp_time_minute.getSelectedItem();
				String remark = et_remark.getText().toString().trim();
				// The spinner position indexes periodList because setWorkTypeAdapter added the
				// names in list order.
				String workTimeId = ""+MainActivity.periodList.get(sp_period.getSelectedItemPosition()).WorkTimeID;
				// Only empty name and phone are rejected; the request goes out only when both are
				// present.
				boolean success = checkInfo(name,phone);
				
				if(success){
					addResReq(orderID,tabelId, date,memberID, workTimeId, name, phone, sex, vip,mStartTime,remark,eta);
				}
				break;
			case R.id.ibtn_other_header_right:
				// A second tap on the menu button while the popup is open does nothing.
				if ((mPopup != null) && mPopup.isShowing()){
					break;
				}
				showMenu(v);
				break;
			case R.id.tv_edit:
				if(mPopup != null){
					mPopup.dismiss();
				}
				// The item toggles between detail and edit within the same group: table modes 3
				// and 2, my-order modes 4 and 5.
				if (flag == FLAG_DETAIL) {
					flag = FLAG_EDIT;
				} else if (flag == FLAG_MYORDER_DETAIL) {
					flag = FLAG_MYORDER_EDIT;
				} else if (flag == FLAG_EDIT) {
					//见手动切换改回详情
					flag = FLAG_DETAIL;
				} else if (flag == FLAG_MYORDER_EDIT) {
					//见手动切换改回详情
					flag = FLAG_MYORDER_DETAIL;
				}
				// Resetting the one-shot flags lets the rebuilt spinners restore the stored ETA,
				// and initView then reapplies the titles, field states and dish loading for the
				// new flag.
				isInitMinute = true;
				isInitHour = true;
				
				initView();
				
				break;
			case R.id.tv_finish:
				if(mPopup != null){
					mPopup.dismiss();
				}
				// Action 2 asks to finish and 3 to cancel; showConfirmDialog passes the number on
				// as the state string.
				showConfirmDialog(orderID+"",2);
				break;
			case R.id.tv_cancel:
				if(mPopup != null){
					mPopup.dismiss();
				}
				showConfirmDialog(orderID+"",3);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 显示日历
	 */
	private void showCalendarPicker() {
		// Uses request code 10001, and onActivityResult also expects the picker to return result
		// code 10001.
		startActivityForResult(new Intent(AddResActivity.this,
				CalendarView.class), 10001);
	}
	
	/**
	 * 点击弹出框事件监听
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.sp_add_res_period:
				// The position indexes periodList. The period's FromTime is kept in mStartTime and
				// sent as the start time on save.
				PeriodItem item = MainActivity.periodList.get(position);
				mStartTime = item.FromTime;
				setHourAdapter(item.FromTime,item.ToTime);
				// Only on the first period selection in a non-add mode, the stored ETA hour is
				// chosen, e.g. "11:35" gives "11". Modes up to FLAG_DETAIL read mOldRes, and the
				// my-order modes read mOrderItem.
				if((isInitHour)&&(flag != FLAG_ADD)){
					isInitHour = false;
					if(flag <= FLAG_DETAIL){
						if(mOldRes.ETA!=null){
							sp_time_hour.setSelection(indexOfHour(mOldRes.ETA.substring(0,2)));
						}
					}else{
						if(mOrderItem.ETA!=null){
							sp_time_hour.setSelection(indexOfHour(mOrderItem.ETA.substring(0,2)));							
						}
					}
				}
				break;
			case R.id.sp_add_res_hour:
				// Each hour pick rebuilds the minute range that is valid for that hour.
				setMinuteAdapter((String) sp_time_hour.getSelectedItem());
				break;
			case R.id.sp_add_res_minute:
				// The first minute selection outside add mode restores the stored minutes, e.g.
				// "11:35" from index 3 gives "35".
				if((isInitMinute)&&(flag != FLAG_ADD)){
					isInitMinute = false;
					if(flag <= FLAG_DETAIL){
						if(mOldRes.ETA!=null){
							sp_time_minute.setSelection(indexOfMinute(mOldRes.ETA.substring(3,mOldRes.ETA.length())));
						}
					}else{
						if(mOrderItem.ETA!=null){
							sp_time_minute.setSelection(indexOfMinute(mOrderItem.ETA.substring(3,mOrderItem.ETA.length())));
						}
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};
	
	/**
	 * 弹出Menu
	 * @param view
	 */
	private void showMenu(View view) {

		// A new menu view is inflated for each show, and its labels follow the current flag.
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_res_menu, null);

		TextView tv_edit = (TextView) contentView.findViewById(R.id.tv_edit);

		TextView tv_finish = (TextView) contentView.findViewById(R.id.tv_finish);

		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		// In detail modes the first item offers editing; in edit modes it offers a return to the
		// detail view.
		if (flag== FLAG_DETAIL || flag == FLAG_MYORDER_DETAIL) {
			tv_edit.setText(R.string.edit);
		} else {
			tv_edit.setText(R.string.see_detail);
		}
		
		tv_edit.setOnClickListener(listener);
		tv_finish.setOnClickListener(listener);
		tv_cancel.setOnClickListener(listener);
		
		// Dismisses any earlier popup before replacing the reference, so none is left open.
		if(mPopup!=null){
			mPopup.dismiss();
		}

		// Width is a quarter of ELGlobals.screenWidth and height 124 times
		// ELGlobals.screenDensity, e.g. 1080 and 2.0 give 270 by 248 pixels.
		mPopup = new PopupWindow(contentView,
				(int) (ELGlobals.screenWidth*0.25f),
				(int) (124*ELGlobals.screenDensity));
		mPopup.setOutsideTouchable(true);
		// The popup opens under the header button, one pixel up.
		mPopup.showAsDropDown(view, 0, -1);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Any touch-down reaching the activity closes a popup made outside-touchable, which
		// showMenu always sets.
		if(action == MotionEvent.ACTION_DOWN){
			if ((mPopup != null) && mPopup.isOutsideTouchable()) {
				mPopup.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 校验姓名及手机号
	 * @param name 姓名
	 * @param phone 手机号
	 * @return
	 */
	private boolean checkInfo(String name, String phone) {
		boolean isSuccess = true;
		StringBuffer sb = new StringBuffer();
		// Both checks run, so with both fields empty the two messages are joined into one.
		if(name.equals("")){
			isSuccess = false;
			sb.append(getActivity().getString(R.string.account_name_no_null));
		}
		if(phone.equals("")){
			isSuccess = false;
			sb.append(getActivity().getString(R.string.phone_no_null));
		}
		if(!isSuccess){
			ShowMessage.showMessage(getActivity(), sb.toString(), false);
		}
		return isSuccess;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// memberID is set only here, so a customer typed in by hand is sent with a null member id.
		if(requestCode == REQUESTCODE && resultCode == RESULT_OK){
			// Copies the picked member's name, phone and sex into the locked-looking fields used
			// by the add flow.
			if(data.getExtras()!=null){
				MemberItem item = data.getExtras().getParcelable("MEMBER");
				et_accountName.setText(item.Name);
				et_phone.setText(item.Phone);
				if(item.Sex == 1){
					rb_body .setChecked(true);
				}else{
					rb_gril.setChecked(true);
				}
				memberID = item.MemberID+"";
			}
		}
		if (requestCode == 10001 && resultCode == 10001) {
			// The calendar picker's month is one-based, so 3 becomes Calendar index 2 (March)
			// before the label is refreshed.
			mCalendar.set(data.getExtras().getInt("year"), data.getExtras().getInt("month") - 1, data.getExtras().getInt("day"));
			tv_date.setText(mFormat.format(mCalendar.getTime()));
		}
	}
	
	/**
	 * 新增或修改客户预定
	 * @param tabelId 桌号objectid
	 * @param date 预定日期
	 * @param memberId 会员id（为了关联订单需要预约时尝试查找会员信息）
	 * @param workTimeId 班时id
	 * @param name 姓名
	 * @param phone 手机号
	 * @param sex 性别
	 * @param vip 0-散客，1-会员
	 * @param startTime 开始时间
	 * @param remark 预约备注
	 * @param eta 预期到达时间
	 */
	private void addResReq(final String orderId,final String tabelId,final String date, final String memberId,
			final String workTimeId, final String name,final String phone, final String sex, final String vip, 
			final String startTime,final String remark,final String eta) {
		// Runs on the serial executor through autoCancel. The array at the end must keep the same
		// order as params[0] to params[11] below.
		autoCancel(new AutoCancelServiceFramework<String, Void, ReservationItem>(
				getActivity(),true) {

			@Override
			protected ReservationItem doInBackground(String... params) {
				createIPlatCokeService();
				try {
					mIPlatCokeService.addOrUpdateReservation(params[0], params[1], params[2], params[3], params[4], 
							params[5], params[6], params[7], params[8], params[9], params[10], params[11]);
				} catch (NetReqException e) {
					// A failure is recorded in errorMessage, and onPostExecute uses it to decide
					// between showing the error and closing.
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(ReservationItem result) {
				// On error the screen stays open with the message. On success the text depends on
				// whether this was an add or any other mode.
				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage,false);
				} else {
					
					if (FLAG_ADD == flag) {
						ShowMessage.showMessage(getActivity(), R.string.reservation_success, true);
					}else {
						ShowMessage.showMessage(getActivity(), R.string.edit_success, true);
					}
					// Raises the NEWORDER property before closing so the screen that reads it can
					// tell an order changed.
					ELProperties.getInstance().put("NEWORDER", "true");
					getActivity().finish();
				}

				super.onPostExecute(result);
			}

		}.executeOnExecutor(getSerialExecutor(),new String[]{orderId,tabelId,date,memberId,workTimeId,name,phone,sex,vip,startTime,remark,eta}));
	}
	

	
	/**
	 * Only actions 2 and 3 get a message; any other value shows the dialog with an empty text.
	 */
	private void showConfirmDialog(final String orderId, final int action) {
		String messageRes = "";
		if (action == 2) {
			messageRes = getActivity().getString(R.string.finish_order_message);
		} else if (action == 3) {
			messageRes = getActivity().getString(R.string.cancel_order_message);
		}
		
		ShowMessage.showAlertDialogDoubleButton(getActivity(),
				getActivity().getString(R.string.alert), 
				messageRes,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only the positive button sends the state change; any other button just
						// closes the dialog.
						case DialogInterface.BUTTON_POSITIVE:
							ChangeResState(orderId, action+"");
							break;

						default:
							break;
						}
					}
				});
	}
	
	/**
	 * 
	 * 订单状态改变
	 * @param orderId 订单id
	 * @param state state=3为取消订单，state=2为完成订单
	 */
	public void ChangeResState(final String orderId,final String state) {
		// Started directly with execute rather than through autoCancel and the serial executor
		// used by the other requests.
		new AutoCancelServiceFramework<String, Void, Void>(
				getActivity(),true) {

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
				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage,false);
				} else {
					// Both state changes close the screen once the request succeeds, and the board
					// reloads the table's state from the server.
					ELProperties.getInstance().put("NEWORDER", "true");
					if (state.equals("3")) {
						getActivity().finish();
					} else if (state.equals("2")) {
						getActivity().finish();
					}
				}

				super.onPostExecute(result);
			}

		}.execute(new String[]{orderId,state});
	}
	
	/**
	 * 获取订单菜列表
	 * @param orderid 订单id
	 */
	private void getDishData(final int orderid){
		autoCancel(new AutoCancelServiceFramework<String, Void, DishAnalysis>(
				getActivity(),false) {
			
			String code = "0";
			
			@Override
			protected DishAnalysis doInBackground(String... params) {
				createIPlatCokeService();
				DishAnalysis list = null;
				try {
					// On failure the list stays null, and errorMessage takes the server's message.
					list = mIPlatCokeService.getOrderDishList(params[0]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					code = e.getErrorCode();
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(DishAnalysis result) {
				super.onPostExecute(result);
				// A failed load shows its message; a null result with no error leaves the list and
				// total as they were.
				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage);
				} else if(result!=null){
					// The total is shown as "合计 " plus the float and "元", e.g. 12.5 gives "合计
					// 12.5元".
					mDishTp.setText("合计 "+Float.toString(result.totalPrice)+"元");
					if(result.data!=null){
						setDishData(result.data);
					}
				}
			}
		}.executeOnExecutor(getSerialExecutor(), String.valueOf(orderid)));
	}
	
	/**
	 * 初始化当前页面展示列表
	 * @param data 提供列表显示数据的集合
	 */
	private void setDishData(ArrayList<Dish> data) {
		
		// The same list is cleared and refilled so the adapter, which holds this instance, sees
		// the new rows.
		if (mDishData == null) {
			mDishData = new ArrayList<Dish>(0);
		}else {
			mDishData.clear();
		}
		
		for (Dish dish : data) {
			mDishData.add(dish);
		}
		
		setDishAdapter();
	}
	
	/**
	 * 初始化这三级菜单显示adapter
	 */
	private void setDishAdapter(){
		
		// The first load creates the adapter on mDishData, and later loads only notify it; this
		// works only because setDishData never replaces the list.
		if (mDishAdp == null) {
			mDishAdp = new ThreeMenuAdapter(this, mDishData);
			mOrderWLv.setAdapter(mDishAdp);
		}else {
			mDishAdp.notifyDataSetChanged();
		}
	}
}
