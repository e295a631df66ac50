/*
 * Collects a delivery address and time for the dishes held in DishManage and submits them as a
 * takeout order. Typing more than ten characters into the phone field looks the number up in a
 * local history store and prefills the rest of the form. The area comes back from CusAddressDialog
 * through onActivityResult, and the delivery time is picked from a dropdown whose list is fetched
 * once from the service and kept in numbers. The header's finish button checks the required
 * fields, sends the order and saves the entries to local history for the next lookup. mAreaId1,
 * mAreaId2 and the send-time tag are filled by those paths and read at submission.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dratatec.cache.DishManage;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.DeliveryTimeItem;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.cantinbooking.db.AdressRow;
import com.dratatec.cantinbooking.db.serial.AdressHepler;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ShowMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DcomfirmAddress extends CBActivity implements AdapterView.OnItemClickListener
{
	private OHeaderView headerView = null;
	private EditText mEtNumber;
	private EditText mEtName;
	private EditText mEtStreet;
	private EditText mEtDesign;
	private TextView mTvArea;
	private TextView mTvSendtime;
	/**
	 * Region IDs sent with the order; set either from a history row or from the area picker, and 0
	 * until one of them runs.
	 */
	private int mAreaId1;
	private int mAreaId2;
	/**
	 * Created in onCreate and never advanced, so the delivery-time query and the order date both
	 * use the day the screen opened, formatted by mFormat as yyyy-MM-dd.
	 */
	private Calendar mCalendar = null;
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the most recently shown dropdown so onItemClick can dismiss it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Delivery times for the dropdown; null until the first fetch succeeds, then reused for every
	 * later opening.
	 */
	private List<DeliveryTimeItem> numbers;
	private NumbersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_address);
		initView();
		
		// mCalendar is read only from click handlers, so creating it after initView is enough.
		mCalendar = Calendar.getInstance(Locale.CHINA);
	}

	private void initView()
	{
		headerView = new OHeaderView(getActivity());
		headerView.ibtn_right.setVisibility(View.GONE);
		headerView.tv_title.setText(R.string.delivery_send_addr);
		headerView.tv_right.setVisibility(View.VISIBLE);
		headerView.tv_right.setText(R.string.finish);
		headerView.tv_right.setOnClickListener(mBtnClickListener);

		mEtNumber = (EditText) findViewById(R.id.et_devivery_number);
		mEtName = (EditText) findViewById(R.id.et_devivery_name);
		mEtStreet = (EditText) findViewById(R.id.et_devivery_street);
		mEtDesign = (EditText) findViewById(R.id.et_devivery_design);
		mTvArea = (TextView) findViewById(R.id.et_devivery_area);
		mTvSendtime = (TextView) findViewById(R.id.et_devivery_sendtime);
		mTvArea.setOnClickListener(mBtnClickListener);
		mTvSendtime.setOnClickListener(mBtnClickListener);
		
		mEtNumber.addTextChangedListener(new TextWatcher()
		{
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// onTextChanged runs before afterTextChanged, so temp holds the current text when
				// the length test below reads it.
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				/** 得到光标开始和结束位置 */
				editStart = mEtNumber.getSelectionStart();
				editEnd = mEtNumber.getSelectionEnd();
				
				// Only 11 or more characters start a lookup, and every further edit past that
				// length queries again; e.g. typing the 11th digit runs the first query.
				if(temp.length() > 10)
				{
					String content = s.toString();
					
					if(!content.isEmpty())
					{
						DLog.d("start query :" + content);
						getLocalHistory(content);
					}
				}
			}
		});
	}

	private View.OnClickListener mBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.et_devivery_sendtime:
					showSelectNumberDialog();
					break;
					
				case R.id.et_devivery_area:
					// The chosen area arrives in onActivityResult under this request code.
					startActivityForResult(new Intent(DcomfirmAddress.this, CusAddressDialog.class), CusAddressDialog.CUSADDRESS_FLAG);
					break;
					
				case R.id.tv_other_header_right:
					// A blank required field yields the warning text; null means all of them are
					// filled.
					String check = checkEditTextIsempty();
					if(check != null)
					{
						ShowMessage.showMessage(getApplicationContext(), check);
					}
					else
					{
						DishManage.OSum s = DishManage.getInstance().getSelectedSum();
						
						// The fee is parsed for the total, so the property must hold a number;
						// e.g. price 25.5 with fee "3" sends total "28.5".
						String fee = ELProperties.getInstance().get("defaultFee");
						
						// Arguments are positional and must keep the parameter order of
						// confirmDeliveryOrder. The address is the region followed by the street.
						comfirmOrder(mEtName.getText().toString(), mEtNumber.getText().toString(), Integer.toString(mAreaId1), Integer.toString(mAreaId2),
								mTvArea.getText().toString() + mEtStreet.getText().toString(), mTvSendtime.getTag().toString(), mFormat.format(mCalendar.getTime()), mEtDesign.getText().toString(),
								"1", Integer.toString(s.count), Float.toString(s.price), "1", fee, Float.toString(s.price + Float.parseFloat(fee)),
								DishManage.getInstance().object2JsonString());
						
						// Runs right after the order request starts, not after it completes, so
						// the entries are saved whether or not the submission succeeds; area and
						// street are stored separately here although the order receives them
						// joined.
						saveLocalHistory(mEtNumber.getText().toString(), mEtName.getText().toString(), mTvArea.getText().toString(),
								mAreaId1, mAreaId2, mEtStreet.getText().toString(), mTvSendtime.getText().toString(),
								(Integer) mTvSendtime.getTag(), mEtDesign.getText().toString());
					}
					break;
			}
		}
	};

	/**
	 * Fills the form from a history row; the phone field is left alone, so prefilling does not
	 * retrigger the watcher, and the send time still has to be chosen.
	 */
	private void setViewData(AdressRow ar)
	{
		mEtName.setText(ar.dName);
		mEtStreet.setText(ar.dAdress);
		mEtDesign.setText(ar.dRemark);
		mTvArea.setText(ar.dArea);
		
		mAreaId1 = ar.dAreaID1;
		mAreaId2 = ar.dAreaID2;
	}
	
	/**
	 * Every check writes the same message, so their order does not matter and the result is either
	 * that message or null when all five fields have text. The phone is checked only for
	 * emptiness, not length.
	 */
	private String checkEditTextIsempty()
	{
		Resources r = getResources();
		
		String warmStr = null;
		if(TextUtils.isEmpty(mEtNumber.getText().toString()))
		{
			warmStr = r.getString(R.string.delivery_warmming);
		}
		
		if(TextUtils.isEmpty(mEtName.getText().toString()))
		{
			warmStr = r.getString(R.string.delivery_warmming);
		}
		
		if(TextUtils.isEmpty(mTvArea.getText().toString()))
		{
			warmStr = r.getString(R.string.delivery_warmming);
		}
		
		if(TextUtils.isEmpty(mEtStreet.getText().toString()))
		{
			warmStr = r.getString(R.string.delivery_warmming);
		}
		
		if(TextUtils.isEmpty(mTvSendtime.getText().toString()))
		{
			warmStr = r.getString(R.string.delivery_warmming);
		}
		
		return warmStr;
	}
	
	/**
	 * With no time list yet, the list is fetched and this method runs again from onPostExecute
	 * once a result arrives; an empty list shows an empty dropdown.
	 */
	private void showSelectNumberDialog()
	{
		if(numbers == null)
		{
			getNumbers(mFormat.format(mCalendar.getTime()));
		}
		else
		{
			// A new list, adapter and popup are built on every opening; the adapter reads numbers
			// directly, so it must be non-null here.
			ListView lv = new ListView(this);
			lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
			lv.setVerticalScrollBarEnabled(false);
			lv.setDividerHeight(0);
			lv.setDivider(null);
			lv.setCacheColorHint(getResources().getColor(R.color.transparent));
			lv.setOnItemClickListener(this);
			adapter = new NumbersAdapter();
			lv.setAdapter(adapter);
	
			// Width is the field's width less 4 px and the x offset is 2 px, so the list sits 2 px
			// inside each edge; e.g. a 300 px field gives a 296 px popup from x 2 to 298. The
			// height is fixed at 200 px and the y offset of -5 lifts it 5 px over the field.
			popupWindow = new PopupWindow(lv, mTvSendtime.getWidth() - 4,
					200);
			popupWindow.setOutsideTouchable(true);
			// 这样设置，使其在触摸屏幕其它地方时自动消失。  
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
	
			popupWindow.showAsDropDown(mTvSendtime, 2, -5);
		}
	}
	
	/**
	 * Serves the cached numbers list, showing each item's TimeName, and recycles rows through a
	 * NumberViewHolder kept in the row's tag.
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
			NumberViewHolder mHolder = null;
			if (convertView == null)
			{
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(DcomfirmAddress.this).inflate(R.layout.item_spinner_numbers, null);
				mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tvNumber.setText(numbers.get(position).TimeName);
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
		DeliveryTimeItem item = numbers.get(position);
		String number = item.TimeName;
		
		mTvSendtime.setText(number);
		// The tag keeps the time ID as an Integer; submission sends it as the time ID and history
		// stores it beside the shown name.
		mTvSendtime.setTag(Integer.valueOf(item.ID));
		// popupWindow is the one opened by the latest showSelectNumberDialog call.
		popupWindow.dismiss();
	}
	
	/**
	 * 获取配送时间列表。
	 */
	private void getNumbers(String date)
	{
		// Queries delivery times for the given date; a null result without an error message leaves
		// the dropdown closed until the field is tapped again.
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<DeliveryTimeItem>>(this, true)
		{
			@Override
			protected ArrayList<DeliveryTimeItem> doInBackground(String... params)
			{
				ArrayList<DeliveryTimeItem> list = null;
				createIPlatCokeService();
				try
				{
					// Cached reads are allowed here, unlike the order submission, which turns them
					// off.
					mIPlatCokeService.setReadCache(true);
					list = mIPlatCokeService.getDeliveryTimes(params[0]);
				}
				catch (NetReqException e)
				{
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(ArrayList<DeliveryTimeItem> result)
			{
				if(errorMessage != null)
				{
					ShowMessage.showMessage(getActivity(), errorMessage);
				}
				else
				{
					if(result != null)
					{
						// Storing the list before the second call sends showSelectNumberDialog to
						// its display branch instead of fetching again.
						numbers = result;
						showSelectNumberDialog();
					}
				}
				super.onPostExecute(result);
			}
		}.execute(date));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case CusAddressDialog.CUSADDRESS_FLAG:
				// Only a successful pick with extras changes the form; the four area parts are
				// joined with no separator, and a missing ID extra becomes 0.
				if((resultCode == Activity.RESULT_OK) && (data.getExtras() != null))
				{
					mTvArea.setText(data.getStringExtra("area1") + data.getStringExtra("area2") + data.getStringExtra("area3") + data.getStringExtra("area4"));
					mAreaId1 = data.getIntExtra("areaID1", 0);
					mAreaId2 = data.getIntExtra("areaID2", 0);
				}
				break;
		}
	}
	
	/**
	 * Each argument lands at the same index of params, and doInBackground passes params 0 to 14 to
	 * confirmDeliveryOrder in that order, so adding or moving a parameter means changing the
	 * execute call and the index list together.
	 */
	private void comfirmOrder(String dname, String dphone, String dareaID1, String dareaID2, String dadress,
			String dTimeID, String date, String dremark, String status, String count, String money,
			String paymentType, String takedfee, String total, String dishlist)
	{
		autoCancel(new AutoCancelServiceFramework<String, Void, StateAnalysis>(this, true)
		{
			@Override
			protected StateAnalysis doInBackground(String... params)
			{
				StateAnalysis status = null;
				createIPlatCokeService();
				try
				{
					mIPlatCokeService.setReadCache(false);
					status = mIPlatCokeService.confirmDeliveryOrder(params[0], params[1], params[2], params[3],
							params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11],
							params[12], params[13], params[14]);
				}
				catch (NetReqException e)
				{
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				catch (Exception e)
				{
					// Any other exception gets a fixed message so onPostExecute still shows
					// feedback.
					errorMessage = "未知错误，提交失败";
					e.printStackTrace();
				}
				return status;
			}
			
			@Override
			protected void onPostExecute(StateAnalysis result)
			{
				if(errorMessage != null)
				{
					ShowMessage.showMessage(getActivity(), errorMessage);
				}
				else
				{
					if(result != null)
					{
						// State 0 is success: the dish selection is cleared before going to
						// TakeoutActivity and closing this screen; any other state shows the
						// server's message and keeps the form open.
						if(result.state == 0)
						{
							ShowMessage.showMessage(getActivity(), "提交成功");
							
							DishManage.getInstance().clearAllSelectedDish();
							toActivity(TakeoutActivity.class, null);
							finish();
						}
						else
						{
							ShowMessage.showMessage(getActivity(), result.message);
						}
					}
				}
				super.onPostExecute(result);
			}
		}.execute(dname, dphone, dareaID1, dareaID2, dadress, dTimeID, date, dremark, status, count, money, paymentType, takedfee, total, dishlist));
	}
	
	/**
	 * The helper is fetched and initialised in onPreExecute on the UI thread, so it is ready
	 * before doInBackground queries by phone; no matching row leaves the form as it is.
	 */
	private void getLocalHistory(String phonenum)
	{
		new AsyncTask<String, Void, AdressRow>()
		{
			private AdressHepler helper = null;
			
			@Override
			protected AdressRow doInBackground(String... params)
			{
				return helper.query(params[0]);
			}
			
			protected void onPreExecute()
			{
				super.onPreExecute();
				helper = AdressHepler.getInterface();
				helper.initHelper(DcomfirmAddress.this);
			}
			
			protected void onPostExecute(AdressRow result)
			{
				super.onPostExecute(result);
				if(result != null)
				{
					setViewData(result);
				}
			}
		}.execute(phonenum);
	}
	
	private void saveLocalHistory(String dphone, String dname, String area, int dareaID1, int dareaID2, String dAdress, String dbTimeName, int dtimeID, String dremark)
	{
		// Values are boxed into Object varargs and unpacked by index in doInBackground, so the
		// execute argument order must match the addHistory parameter order.
		new AsyncTask<Object, Void, Void>()
		{
			private AdressHepler helper = null;
			
			@Override
			protected Void doInBackground(Object... params)
			{
				helper.addHistory(params[0].toString(), params[1].toString(), params[2].toString(),
						(Integer)params[3], (Integer)params[4],
						params[5].toString(), params[6].toString(), (Integer)params[7],
						params[8].toString());
				return null;
			}
			
			protected void onPreExecute()
			{
				super.onPreExecute();
				helper = AdressHepler.getInterface();
				helper.initHelper(DcomfirmAddress.this);
			}
			
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
			}
		}.execute(dphone, dname, area, Integer.valueOf(dareaID1), Integer.valueOf(dareaID2), dAdress, dbTimeName, Integer.valueOf(dtimeID), dremark);
	}
}
