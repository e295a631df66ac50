/*
 * Lets the user assign one of the shop's coupons to a member whose ID arrives in the launching
 * intent as "MemberId". onCreate fetches the coupon list and preselects its first entry. Tapping
 * the coupon field drops down a popup list backed by NumbersAdapter. Tapping the date field opens
 * CalendarView for a result, which onActivityResult formats into the date field. The header's
 * finish button sends the chosen coupon ID, member ID, date and description through
 * distributeCoupon, and both requests report errorMessage or apply their result in onPostExecute
 * on the UI thread.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.CouponItem;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.utils.ShowMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AllotCoupon extends CBActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private OHeaderView headerView = null;
	
	private EditText mEtCouponDesign;
	
	private TextView mTvCouponName, mTvCouponIndate;
	
	/**
	 * Coupons from the last successful fetch, null until then; NumbersAdapter and onItemClick
	 * index into it directly.
	 */
	private List<CouponItem> numbers;
	
	private NumbersAdapter adapter;
	
	private PopupWindow popupWindow;
	
	Calendar mCalendar = null;
	
	/**
	 * Defaults to 0 when the intent carries no "MemberId" extra.
	 */
	private int mMemberID;
	
	/**
	 * Stays 0 until a coupon list arrives or an item is picked, and the finish button does nothing
	 * while it is not positive.
	 */
	private int mCouponID;
	
	/**
	 * Turns the picked day into the text that is both shown in the date field and sent as the
	 * expiry value.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allot_coupon);
		initView();
		getShopCoupons();
		// The fetch above only starts a task, and sending needs a later click, so this ID is in
		// place before distributeCoupon can read it.
		mMemberID = getIntent().getIntExtra("MemberId", 0);
		
		// Used only to turn the calendar's year, month and day into a Date for mFormat.
		mCalendar = Calendar.getInstance(Locale.CHINA);
	}
	
	private void initView()
	{
		headerView = new OHeaderView(getActivity());
		headerView.ibtn_right.setVisibility(View.GONE);
		headerView.tv_title.setText(R.string.allot_member_coupon);
		headerView.tv_right.setVisibility(View.VISIBLE);
		headerView.tv_right.setText(R.string.finish);
		headerView.tv_right.setOnClickListener(this);
		
		mEtCouponDesign = (EditText)findViewById(R.id.et_member_coupon_design);
		mTvCouponName = (TextView)findViewById(R.id.et_member_coupon);
		mTvCouponIndate = (TextView)findViewById(R.id.et_member_indate);
		mTvCouponName.setOnClickListener(this);
		mTvCouponIndate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.tv_other_header_right:
			// With no coupon chosen, the tap sends nothing and shows no message.
			if(mCouponID > 0)
			{
				String date = mTvCouponIndate.getText().toString();
				// The date field only gets text from onActivityResult, so empty means no date was
				// picked; the description may be empty.
				if(!TextUtils.isEmpty(date))
					distributeCoupon(Integer.toString(mCouponID), Integer.toString(mMemberID), date, mEtCouponDesign.getText().toString());
				else
					ShowMessage.showMessage(getActivity(), "请选择有效期");
			}
			break;
		case R.id.et_member_coupon:
			showSelectNumberDialog();
			break;
		case R.id.et_member_indate:
			// onActivityResult matches this request code and also expects CalendarView to answer
			// with result code 10001.
			startActivityForResult(new Intent(this, CalendarView.class), 10001);
			break;
		default:break;
		}
	}
	
	private void showSelectNumberDialog()
	{
		// With no loaded list there is nothing to show, so a tap retries the fetch instead and a
		// later tap shows the popup.
		if(numbers != null && !numbers.isEmpty())
		{
			final ListView lv = new ListView(this);
			lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
			// 滚动条不可见
			lv.setVerticalScrollBarEnabled(false);
			// 分割线高度为0
			lv.setDividerHeight(0);
			// 去掉分割线
			lv.setDivider(null);
			// cacheColor为透明
			lv.setCacheColorHint(this.getResources().getColor(R.color.transparent));
			lv.setOnItemClickListener(this);
			adapter = new NumbersAdapter();
			lv.setAdapter(adapter);
			
			// The popup is rebuilt on every tap, 4 px narrower than the coupon field and 200 px
			// tall, and is shown below the field shifted by (2, -5).
			popupWindow = new PopupWindow(lv, mTvCouponName.getWidth() - 4, 200);
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			// 设置背景,点击外部时可关闭
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Focusable lets the list take touches and lets Back close the popup.
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(mTvCouponName, 2, -5);
		}
		else
		{
			getShopCoupons();
		}
	}
	
	/** 获取优惠券 */
	private void getShopCoupons()
	{
		// 自动取消请求框架的使用
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<CouponItem>>(this, true)
		{
			// 在请求中做的耗时操作(非UI操作)
			protected ArrayList<CouponItem> doInBackground(String... params)
			{
				// 创建请求服务接口
				createIPlatCokeService();
				
				// 返回值
				ArrayList<CouponItem> couponItem = null;
				
				try
				{
					// 设置是否读取缓存
					mIPlatCokeService.setReadCache(true);
					// 请求响应接口并接收处理后返回的数据
					couponItem = mIPlatCokeService.getShopCoupons();
				}
				// 捕捉请求异常,可在此之前处理,也可在onPostExecute处理errorMessage
				catch(NetReqException e)
				{
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				
				return couponItem;
			}
			
			// 网络请求返回后的数据处理(UI操作)
			protected void onPostExecute(java.util.ArrayList<CouponItem> result)
			{
				// 处理返回错误异常
				if(errorMessage != null)
				{
					ShowMessage.showMessage(AllotCoupon.this.getActivity(), errorMessage);
				}
				// 得到正确的请求结果后,把数据设置到界面显示
				else if(result != null)
				{
					// The list is replaced whole; the next popup builds a fresh adapter over it.
					AllotCoupon.this.numbers = result;
					if(!numbers.isEmpty())
					{
						// Preselects the first coupon so the finish button works without opening
						// the popup; an empty list leaves mCouponID as it was.
						String name = numbers.get(0).Name;
						mTvCouponName.setText(name);
						mCouponID = numbers.get(0).ID;
					}
				}
				super.onPostExecute(result);
			};
		}.execute());
	}
	
	/** 分配优惠券 */
	private void distributeCoupon(String couponid, String userid, String expired, String text)
	{
		// 自动取消请求框架的使用
		autoCancel(new AutoCancelServiceFramework<String, Void, StateAnalysis>(this, true)
		{
			// 在请求中做的耗时操作(非UI操作)
			protected StateAnalysis doInBackground(String... params)
			{
				// 创建请求服务接口
				createIPlatCokeService();
				
				// 返回值
				StateAnalysis share = null;
				
				// The params arrive in execute's order: coupon ID, member ID, expiry date,
				// description. Cache reading is off here, unlike the coupon fetch, so the result
				// is not taken from cache.
				try
				{
					// 设置是否读取缓存
					mIPlatCokeService.setReadCache(false);
					// 请求响应接口并接收处理后返回的数据
					share = mIPlatCokeService.distributeCoupon(params[0], params[1], params[2], params[3]);
				}
				// 捕捉请求异常,可在此之前处理,也可在onPostExecute处理errorMessage
				catch(NetReqException e)
				{
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				
				return share;
			}
			
			// 网络请求返回后的数据处理(UI操作)
			protected void onPostExecute(StateAnalysis result)
			{
				// 处理返回错误异常
				if(errorMessage != null)
				{
					ShowMessage.showMessage(AllotCoupon.this.getActivity(), errorMessage);
				}
				// 得到正确的请求结果后,提示分配成功
				else if(result != null)
				{
					ShowMessage.showMessage(AllotCoupon.this.getActivity(), "分配成功");
				}
				super.onPostExecute(result);
			};
		}.execute(couponid, userid, expired, text));
	}
	
	/**
	 * Holds no copy of the data and reads numbers at each call, so it shows whichever list that
	 * field holds.
	 */
	private class NumbersAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount()
		{
			return numbers.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return numbers.get(position);
		}
		
			@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			NumberViewHolder mHolder;
			// Rows are reused through the holder kept in the view's tag, so each row's TextView is
			// looked up once.
			if(convertView == null)
			{
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(AllotCoupon.this).inflate(R.layout.item_spinner_numbers, null);
				mHolder.tvNumber = (TextView)convertView.findViewById(R.id.tv_number);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (NumberViewHolder)convertView.getTag();
			}
			
			mHolder.tvNumber.setText(numbers.get(position).Name);
			
			return convertView;
		}
		
	}
	
	private class NumberViewHolder
	{
		public TextView tvNumber;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position matches numbers because the adapter returns numbers.size() rows in list
		// order.
		String name = numbers.get(position).Name;
		mTvCouponName.setText(name);
		mCouponID = numbers.get(position).ID;
		// Closes the popup built by the last showSelectNumberDialog call.
		popupWindow.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must be 10001; any other result, such as a
		// cancelled calendar, leaves the date unchanged.
		if(requestCode == 10001 && resultCode == 10001) {
			// Calendar months start at 0, so the picker's month is shifted down by one: month 3
			// becomes index 2, and mFormat prints it back as 03.
			mCalendar.set(data.getExtras().getInt("year"), data.getExtras().getInt("month") - 1, data.getExtras().getInt("day"));
			mTvCouponIndate.setText(mFormat.format(mCalendar.getTime()));
		}
	}
}
