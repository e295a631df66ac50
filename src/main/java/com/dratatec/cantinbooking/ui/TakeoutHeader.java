/*
 * Wires up the takeout screen's header: it looks up the left and right buttons, the centre title
 * and the date strip in the given activity. Clicks on the two buttons and on the date strip all go
 * to one HeaderOnClick callback, which must tell them apart by view id. It also holds a calendar
 * taken when the header is built, and day offsets are measured from that moment.
 */
package com.dratatec.cantinbooking.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 外卖界面的头部视图处理
 *
 */
@SuppressWarnings("deprecation")
public class TakeoutHeader {
	public Button h_left;
	public TextView h_center;
	public Button h_right;
	public TextView tv_date_week = null;
	public TextView tv_date_day = null;
	public TextView tv_date_day2 = null;
	public LinearLayout ll_date = null;
	
	private int today = 0;
	
	/**
	 * Set once, when the header object is created; nothing in this class moves it forward, so
	 * offsets stay relative to that instant even after midnight passes.
	 */
	public Calendar mDC = Calendar.getInstance(Locale.CHINA); //日历
	
	private HeaderOnClick mClick;
	/**
	 * Only forwards the click, so three different views reach the same callback method.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mClick.onClick(v);
		}
	};
	
	public TakeoutHeader(CBActivity context,HeaderOnClick click) {
		h_left = context.getView(R.id.header_takout_left_bt);
		h_center = context.getView(R.id.header_takout_center_tv);
		h_right = context.getView(R.id.header_takout_right_bt);
		tv_date_week = context.getView(R.id.tv_header_date_week);
		tv_date_day = context.getView(R.id.tv_header_date_day_1);
		tv_date_day2 = context.getView(R.id.tv_header_date_day_2);
		ll_date = context.getView(R.id.ll_header_date);
		ll_date.setOnClickListener(mOnClickListener);
		h_left.setOnClickListener(mOnClickListener);
		h_right.setOnClickListener(mOnClickListener);
		// Assigned after the listeners are registered; this works because the listener reads
		// mClick only when a click happens, not during setup.
		mClick = click;
	}
	
	//返回与当前日期相差的天数（按自1970年起的本地天数计算）
	public int isToday(Calendar calendar){
		// Adding the zone and DST offsets turns UTC milliseconds into local clock time before
		// dividing by the 86,400,000 ms in a day. For example, mDC at 23:00 and calendar at 01:00
		// the next local day give day numbers one apart, so the result is 1.
		int cday = (int) ((calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 86400000L);
		int nday = (int) ((mDC.getTimeInMillis() + mDC.get(Calendar.ZONE_OFFSET) + mDC.get(Calendar.DST_OFFSET)) / 86400000L);
		return cday - nday ;
	}
	
	public int getDayPosition() {
		return today;
	}
	
	public interface HeaderOnClick {
		public void onClick(View view);
	}
}
