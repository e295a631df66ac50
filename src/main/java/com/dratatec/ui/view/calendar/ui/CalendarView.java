/*
 * Keeps the shown year in mYear and the shown month inside mMonthInfo, and showMonth rebuilds the
 * mDays cell list from both. changeMonth steps the month, rolling the year over, before calling
 * showMonth. DayAdapter renders mDays directly and the grid's click handler reads the same list,
 * so cell positions and list indices always match.
 */
package com.dratatec.ui.view.calendar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.ResCalendar;
import com.dratatec.cantinbooking.ui.CBActivity;
import com.dratatec.ui.view.CalendarAdapter;
import com.dratatec.ui.view.DayItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日历选择界面: a month grid starting on Sunday, with the previous and next month a tap away.
 * Tapping a day answers the caller with result code 10001 and the int extras "year", "month"
 * (1 to 12) and "day"; leaving with back answers RESULT_CANCELED. Today is highlighted; no
 * holidays are fetched, so the holiday list stays empty.
 */
public class CalendarView extends CBActivity {

	public static final int RESULT_DATE = 10001;

	/**
	 * Holds the shown month, read and written through getmMonth and setmMonth. It was built with
	 * today's month and day.
	 */
	private CalendarAdapter mMonthInfo;
	private int mYear;
	/**
	 * Today's year and 1-based month, fixed at creation and used to highlight today.
	 */
	private int mTodayYear;
	private int mTodayMonth;
	private ArrayList<DayItem> mDays = new ArrayList<DayItem>();
	private DayAdapter mDayAdapter;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);

		Calendar today = Calendar.getInstance();
		mYear = mTodayYear = today.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to match the 1 to 12 months used everywhere
		// else here.
		mTodayMonth = today.get(Calendar.MONTH) + 1;
		mMonthInfo = new CalendarAdapter(this, new ArrayList<ResCalendar>(), mTodayMonth,
				today.get(Calendar.DAY_OF_MONTH));

		mTitle = (TextView) findViewById(R.id.calendar_title);
		LinearLayout week = (LinearLayout) findViewById(R.id.calendar_week);
		for (String name : getResources().getStringArray(R.array.week)) {
			TextView tv = new TextView(this);
			tv.setText(name);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.calendar_day_text));
			// Width 0 with weight 1 gives every label an equal share of the row.
			week.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		GridView grid = (GridView) findViewById(R.id.calendar_grid);
		mDayAdapter = new DayAdapter();
		grid.setAdapter(mDayAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DayItem item = mDays.get(position);
				// Blank leading cells are not able, so tapping them does nothing.
				if (item.isAble()) {
					Intent data = new Intent();
					data.putExtra("year", mYear);
					data.putExtra("month", item.getMonth());
					// The day is kept as text, so it is parsed back to an int for the extra.
					data.putExtra("day", Integer.parseInt(item.getDay()));
					setResult(RESULT_DATE, data);
					finish();
				}
			}
		});
		findViewById(R.id.calendar_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		showMonth();
	}

	private void changeMonth(int step) {
		// The month rolls over at the ends of the year: month 1 with step -1 gives 0, so it
		// becomes 12 and mYear drops by one.
		int month = mMonthInfo.getmMonth() + step;
		if (month < 1) {
			month = 12;
			mYear--;
		} else if (month > 12) {
			month = 1;
			mYear++;
		}
		mMonthInfo.setmMonth(month);
		showMonth();
	}

	/**
	 * Fills the grid with the shown month: blank cells up to its first weekday, then its days.
	 */
	private void showMonth() {
		int month = mMonthInfo.getmMonth();
		mTitle.setText(getString(R.string.calendar_title_format, mYear, month));
		Calendar first = Calendar.getInstance();
		// clear drops the current time and every other field, so only the year, month and day set
		// next count.
		first.clear();
		first.set(mYear, month - 1, 1);
		mDays.clear();
		// Sunday is 1, so a month starting on a Wednesday (4) gets three blanks and one starting
		// on a Sunday gets none.
		for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
			DayItem blank = new DayItem();
			blank.setAble(false);
			mDays.add(blank);
		}
		// getActualMaximum follows the set month and year, so February of a leap year gives 29.
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			DayItem item = new DayItem();
			item.setDay(String.valueOf(day));
			item.setMonth(month);
			mDays.add(item);
		}
		mDayAdapter.notifyDataSetChanged();
	}

	private boolean isToday(DayItem item) {
		// isAble is checked first so blank cells, which never had a day set, are not parsed.
		// Today's day is taken from mMonthInfo.
		return item.isAble() && mYear == mTodayYear && item.getMonth() == mTodayMonth
				&& Integer.parseInt(item.getDay()) == mMonthInfo.getDay();
	}

	class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDays.size();
		}

		@Override
		public DayItem getItem(int position) {
			return mDays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Blank cells report themselves disabled, so the grid neither highlights nor clicks them.
		 */
		@Override
		public boolean isEnabled(int position) {
			return mDays.get(position).isAble();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			// Cells are created only when the grid has none to reuse. Reused cells keep their size
			// and gravity and only get new text and colours below.
			if (cell == null) {
				cell = new TextView(CalendarView.this);
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
						getResources().getDisplayMetrics());
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			DayItem item = mDays.get(position);
			cell.setText(item.getDay());
			// The grid is treated as seven columns starting on Sunday, so column 0 is Sunday and
			// column 6 is Saturday; both get the weekend colour.
			int weekday = position % 7;
			cell.setTextColor(getResources().getColor(weekday == 0 || weekday == 6
					? R.color.calendar_weekend_text : R.color.calendar_day_text));
			cell.setBackgroundColor(getResources().getColor(
					isToday(item) ? R.color.calendar_today_bg : R.color.calendar_cell_bg));
			return cell;
		}
	}
}
