/*
 * Shows the reservations of one table on one date. onCreate reads the table, the date and the
 * chosen period index from the launching intent, then fills the header and the table details.
 * onResume rebuilds the list every time. By default only the chosen period is shown, with a footer
 * button below it; tapping that button switches to one ReservationItemView per entry in
 * MainActivity.periodList. The Calendar built from the intent date drives the weekday and day
 * header, and it also decides whether each period view is treated as already past.
 */
package com.dratatec.cantinbooking.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.PeriodItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReservationDetailActivity extends CBActivity{
	/**
	 * showCurrent shows only the period at cPosition plus the footer; showAll shows every period
	 * and no footer.
	 */
	enum showMode{
		showCurrent, showAll
	}
	private MainItem mTabel = null;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	/**选定时间段点击的项的position*/
	private int cPosition = 0;
	private showMode mode = showMode.showCurrent;
	private View mFooterView = null;
	private Calendar mCalendar = null;
	SimpleDateFormat MDformat = new SimpleDateFormat("MM/dd");
	OHeaderView headerView = null;
	String[] week = null;
	String[] dayTag = null;
	private LinearLayout ll_res_detail = null;
	private TextView tv_person_num, tv_position, tv_remark, tv_tabelName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		week = getResources().getStringArray(R.array.week);
		dayTag = getResources().getStringArray(R.array.dayTag);
		// Must run before initView, because initView and setDate read mTabel and mCalendar.
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		// Rebuilding on each resume creates new item views, and each one fetches its reservations
		// again, so changes made in a screen started from this one appear on return.
		setAdapter();
		super.onResume();
	}

	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		mTabel = bundle.getParcelable("TABEL");
		year = bundle.getInt("DATE_y");
		month = bundle.getInt("DATE_m");
		day = bundle.getInt("DATE_d");
		cPosition = bundle.getInt("PeriodPosition");
		mCalendar = Calendar.getInstance(Locale.CHINA);
		// Calendar.set takes a zero-based month, so DATE_m must be zero-based (January is 0);
		// ReservationItemView sends Calendar.MONTH under this key.
		mCalendar.set(year, month, day);
	}
	private void initView() {
		mFooterView = this.getLayoutInflater().inflate(R.layout.layout_reservation_bottom_btn, null);
		TextView tv = (TextView)mFooterView.findViewById(R.id.tv_show_all_period);
		tv.setOnClickListener(mListener);
		headerView = new OHeaderView(this);
		headerView.ibtn_left.setOnClickListener(mListener);
		headerView.ibtn_right.setVisibility(View.GONE);
		headerView.tv_title.setText(getActivity().getString(R.string.reservation_detail));
		headerView.ll_date.setVisibility(View.VISIBLE);
		ll_res_detail = (LinearLayout)this.findViewById(R.id.ll_reservation);
		tv_person_num = (TextView)this.findViewById(R.id.tv_person_num);
		tv_position = (TextView)this.findViewById(R.id.tv_position);
		tv_remark = (TextView)this.findViewById(R.id.tv_tabel_remark);
		tv_tabelName = (TextView)this.findViewById(R.id.tv_res_detail_tabel);
		if(mTabel != null){
			tv_tabelName.setText(new StringBuilder(getActivity().getString(R.string.tabel_num))
											.append(" : ").append(mTabel.Name).toString());
			tv_position.setText(new StringBuilder(getActivity().getString(R.string.position))
											.append(" : ").append(mTabel.Location).toString());
			tv_person_num.setText(new StringBuilder(getActivity().getString(R.string.person_number))
							.append(" : ").append(mTabel.NumberOfPeople).toString());
			tv_remark.setText(new StringBuilder(getActivity().getString(R.string.remark))
							.append(" : ").append(mTabel.Remarks).toString());
		}
		setDate();
	}
	
	private void setDate(){
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes week from 0; for
		// example, a Wednesday (4) reads week[3].
		headerView.tv_week.setText(week[mCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
		// A result from 0 to 2 picks a label from dayTag and puts the day number in the second
		// field; any other result shows only the day number in the first field.
		if(headerView.isToday(mCalendar) >= 0 && headerView.isToday(mCalendar) <= 2){
			headerView.tv_day1.setText(dayTag[headerView.isToday(mCalendar)]);
			headerView.tv_day2.setVisibility(View.VISIBLE);
			headerView.tv_day2.setText(new StringBuilder().append(mCalendar.get(Calendar.DAY_OF_MONTH)));
		} else {
			headerView.tv_day1.setText(
							new StringBuilder().append(mCalendar.get(Calendar.DAY_OF_MONTH)));
			headerView.tv_day2.setVisibility(View.GONE);
		}
	}
	
	private void setAdapter() {
		if(mode == showMode.showAll){
			//需要显示所有时间段的预订
			ll_res_detail.removeAllViews();
			for(PeriodItem item : MainActivity.periodList){
				if(mTabel != null){
					ReservationItemView view = new ReservationItemView(this, item, 
							mTabel, year, month, day,
							headerView.isToday(mCalendar) < 0);
					ll_res_detail.addView(view.getView());
				}
			}
		} else {
			//仅显示选中的时间段的预订信息
			ll_res_detail.removeAllViews();
			ReservationItemView view = new ReservationItemView(this, MainActivity.periodList.get(cPosition),
					mTabel, year, month, day, 
					headerView.isToday(mCalendar) < 0);
			ll_res_detail.addView(view.getView());
			// removeAllViews detached mFooterView above, so the same footer instance can be added
			// again on every resume.
			ll_res_detail.addView(mFooterView);
		}
	}
	
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ibtn_other_header_left:
					finish();
					break;
				case R.id.ibtn_other_header_right :
					toActivity(MemberActivity.class, null);
					break;
				case R.id.tv_show_all_period:
					// The mode is never reset, so later resumes keep showing all periods.
					mode = showMode.showAll;
					setAdapter();
			}
		}
	};
}
