/*
 * Runs the main booking screen: a header with the shop name and date, two wheels for table type
 * and time period, and a pager that can be swiped endlessly, with each page showing one day for
 * the current date. onCreate restores the saved type and period lists, starts a quiet update
 * check, builds the header, wheels and pager, and then the sliding side menu. Swiping, tapping the
 * title or returning from the calendar screen changes the shared mCurrentCalendar and then calls
 * getData, which refreshes the header and reloads the visible fragment. Picking a table type loads
 * its periods in the background and refills the top wheel. Picking a period reloads the page.
 */
package com.dratatec.cantinbooking.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.app.ELApplication;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.PeriodItem;
import com.dratatec.cantinbooking.analysis.bean.TabelTypeItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.service.CBService;
import com.dratatec.ui.adapter.MenuAdapter;
import com.dratatec.ui.adapter.ObjectTypeAdapter;
import com.dratatec.ui.adapter.TimePeriodAdapter;
import com.dratatec.ui.view.AutoSizeGridView;
import com.dratatec.ui.view.WheelBottomView;
import com.dratatec.ui.view.WheelView;
import com.dratatec.ui.view.calendar.ui.CalendarView;
import com.dratatec.ui.view.slidingmenu.lib.SlidingMenu;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.Indicator;
import com.dratatec.utils.ShowMessage;
import com.umeng.fb.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

 public class MainActivity extends CBActivity{

	/**
	 * Number of fragments the pager reuses. Every page position is reduced modulo this to pick
	 * one, so position 3001 uses fragment 1.
	 */
	public static final int PAGESIZE			=	3;
	
	/**
	 * These lists are static and public, so all instances share them and other classes can read
	 * them. getPeriod refills periodList in place, and both lists are replaced by their saved
	 * copies when the activity is recreated.
	 */
	public static ArrayList<TabelTypeItem> tabelTypeList	=	new ArrayList<TabelTypeItem>();
	public static ArrayList<PeriodItem> periodList	=	new ArrayList<PeriodItem>();
	/**
	 * An ease-out curve. With t shifted by -1 the result is (t-1)^3+1, so 0 maps to 0, 1 maps to 1
	 * and 0.5 maps to 0.875: fast at the start and slow at the end.
	 */
	private static  Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
    };
    
	private ViewPager mJazzy;
	private LinearLayout ll_main;
	private CBService mBoundService;
	
	/**
	 * The three fragments the adapter hands out. instantiateItem swaps in whichever instance the
	 * fragment manager reattaches, so look them up here rather than keeping a separate reference.
	 */
	private ArrayList<MainFragmet>	views	=	null;
	
	SlidingMenu menu;
    SlidingMenu.CanvasTransformer mTransformer;
	/**
	 * mCurrentCalendar starts as this very object, so every date change made through it also shows
	 * in mDefaultCalendar.
	 */
	public	Calendar mDefaultCalendar	=	Calendar.getInstance(Locale.CHINA);
	public	Calendar mCurrentCalendar	=	mDefaultCalendar;
	
	/**
	 * Pager position of the day held in mCurrentCalendar. onPageSelected shifts the date by the
	 * gap between the new position and this one.
	 */
	public	int 	lastPage			=	0;

	/**
	 * Set as soon as bindService is called, not when the connection arrives, so doUnbindService
	 * still unbinds if onServiceConnected never ran.
	 */
	private	boolean mIsBound			=	false;
	
	public	WheelBottomView	mWVTop				=	null;
	public	WheelView	mWVBottom			=	null;
	private AutoSizeGridView	mGridView			=	null;
	private ListView	mLVMenu				=	null;
	private Calendar	defaultDay			=	Calendar.getInstance(Locale.CHINA);
	public MainHeaderView headerView=null;
	
	private	boolean isInit		=	true;
	public	boolean isLoading	=	false;
		
	private	Dialog	mDialog		=	null;
	
	private	String[] week	=	null;
	private String[] dayTag	=	null;
	/**
	 * Both IDs stay -1 until a wheel selection sets them.
	 */
	public	int		mObjectTypeID	=	-1;
	public	int		mWorkTimeID		=	-1;
	

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.layout_main);
		 
		 // Called by hand so the static lists are restored before initCompent, which fills the
		 // bottom wheel from tabelTypeList. On a first start the bundle is null and the override
		 // does nothing.
		 onRestoreInstanceState(savedInstanceState);
		// Action 1 is the quiet check: only an available update leads to a dialog, and the other
		// results are just logged.
		checkUpdate(1);
		 // Loaded before initCompent, because initCenterView ends with setDate, which indexes week
		 // and dayTag.
		 week	=	getActivity().getResources().getStringArray(R.array.week);
		 dayTag	=	getActivity().getResources().getStringArray(R.array.dayTag);
		 initCompent();
		 
		 slidingmenu();
		
	}
	@SuppressWarnings("deprecation")
	private void slidingmenu(){
		 mTransformer = new SlidingMenu.CanvasTransformer() {
		    public void transformCanvas(Canvas canvas, float percentOpen) {
		    	// Scales the content behind the menu from 75% when closed to 100% when fully open,
		    	// pivoting on the left edge at mid-height. Half open gives 0.875.
		    	float scale = (float) (percentOpen * 0.25 + 0.75);
		        canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
		    }
		};
		
		View leftView	= 	getLayoutInflater().inflate(R.layout.layout_main_left_view, null);
		TextView tv_userName	=	(TextView) leftView.findViewById(R.id.tv_menu_username);
		menu = new SlidingMenu(this);
		menu.setBehindCanvasTransformer(mTransformer);
		// left menu
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setMode(0);
		menu.setFadeDegree(0.35f);
		menu.setTouchModeAbove(0);
		menu.attachToActivity(this, 0);
		
		menu.setMenu(leftView);
		mLVMenu	=	(ListView) leftView.findViewById(R.id.lv_menu);
		// Each row is a map holding an "img" drawable id and a "text" string id. The row order
		// here must match the cases in onMenuItemClickListener: row 0 is member manager and row 7
		// is exit.
		ArrayList<HashMap<String, Integer>> data	=	new ArrayList<HashMap<String,Integer>>();
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("img",R.drawable.menu_member);
		map.put("text", R.string.member_manager);
		data.add(map);
		
		HashMap<String, Integer> map1 = new HashMap<String, Integer>();
		map1.put("img",R.drawable.menu_takeout);
		map1.put("text", R.string.menu_takeout);
		data.add(map1);
		
		HashMap<String, Integer> mapTabel = new HashMap<String, Integer>();
		mapTabel.put("img",R.drawable.menu_tabel_manager);
		mapTabel.put("text", R.string.menu_tabel_manager);
		data.add(mapTabel);
		
		HashMap<String, Integer> map2 = new HashMap<String, Integer>();
		map2.put("img",R.drawable.menu_update);
		map2.put("text", R.string.menu_version_update);
		data.add(map2);
		
		HashMap<String, Integer> map3 = new HashMap<String, Integer>();
		map3.put("img",R.drawable.menu_fitback);
		map3.put("text", R.string.menu_fill_back);
		data.add(map3);
		
		HashMap<String, Integer> map4 = new HashMap<String, Integer>();
		map4.put("img",R.drawable.menu_about);
		map4.put("text", R.string.menu_about_us);
		data.add(map4);
		
		HashMap<String, Integer> map5 = new HashMap<String, Integer>();
		map5.put("img",R.drawable.menu_modify_pwd);
		map5.put("text", R.string.menu_help);
		data.add(map5);
		
		HashMap<String, Integer> map6 = new HashMap<String, Integer>();
		map6.put("img",R.drawable.menu_exit);
		map6.put("text", R.string.menu_exit);
		data.add(map6);
		
		mLVMenu.setAdapter(new MenuAdapter(getActivity(), data));
		
		mLVMenu.setOnItemClickListener(onMenuItemClickListener);
		tv_userName.setText(ELSharePrefence.getInstance().getUserName());
		 
		 this.getWindowManager().getDefaultDisplay();
		 // While the menu is open, a tip state of 2 is parked at 991, which onWindowFocusChanged
		 // ignores. Closing the menu turns 991 back into 2.
		 menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			 @Override
			 public void onOpened() {
				if(ELSharePrefence.getInstance().getTipShowMain()==2){
					 ELSharePrefence.getInstance().setTipShowMain(991);
				}
				 
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
				if(ELSharePrefence.getInstance().getTipShowMain()==991){
					ELSharePrefence.getInstance().setTipShowMain(2);
				}
				
			}
		});
		
		menu.showMenu(true);
		menu.toggle();//关闭slidemenu  
		 
	}
	
	

	/**
	 * Creates the three reusable fragments, tags each with its index and wires up the pager. The
	 * given view must contain jvp_pager.
	 */
	public void initViewPager(View view){
		
		views	=	new ArrayList<MainFragmet>();
		for(int i=0;i<PAGESIZE;i++){
			MainFragmet f= new MainFragmet();
			f.setTag(i);
			views.add(f);
		}
		mJazzy = (ViewPager) view.findViewById(R.id.jvp_pager);		
		mJazzy.setPageMargin(30);
		mJazzy.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each page moved shifts the date by one day: going from position 3000 to
				// 3001 adds a day, and going back subtracts one. Calendar is lenient, so day
				// 31 plus one rolls into the next month. lastPage must be updated only after this
				// delta is computed.
				mCurrentCalendar.set(Calendar.DATE, mCurrentCalendar.get(Calendar.DATE)+(position-lastPage));
				lastPage	=	position;
				
				
				// Stores the fragment index of the new page under "TAG" before getData reloads.
				// Position 3001 stores "1".
				ELProperties.getInstance().put("TAG", String.valueOf(position%MainActivity.PAGESIZE));
				MainActivity.this.getData();
	            DLog.i("viewPager change : " + position%MainActivity.PAGESIZE);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Start in the middle of the range at a multiple of PAGESIZE. 3000 % 3 is 0, so the first
		// page shown is fragment 0, and there are 3000 days to swipe either way. lastPage is set
		// here too, so the first day shift is measured from this position.
		mJazzy.setCurrentItem(lastPage =3000-3000%views.size());
	}
	
	/**
	 * Action 2 is the manual check from the menu. It shows a wait indicator and forces a check,
	 * and only that action reports no update, no network or timeout to the user. Any other action
	 * runs the normal quiet check. Auto popup is turned off, so an update dialog appears only
	 * through showUpdateDialog in the listener.
	 */
	public void checkUpdate(final int action) {	
		if(action==2){
			// Any earlier indicator is dismissed first, so repeated taps leave only one on screen.
			if(mIndicator!=null)
				mIndicator.dismiss();
			mIndicator	=	new Indicator(this);
			mIndicator.setMessage(getActivity().getString(R.string.please_wait));
			mIndicator.show();
			UmengUpdateAgent.forceUpdate(this);
		}else{
			UmengUpdateAgent.update(this);
		}
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Dismissed for every status, including any the switch below does not match.
				if(mIndicator!=null)
					mIndicator.dismiss();
				switch (updateStatus) {
				case 0: // has update
					DLog.i(DLog.TAG, "new version");
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					break;
				case 1: // has no update
					DLog.i(DLog.TAG, "no version");
					if(action==2)
						ShowMessage.showMessage(MainActivity.this, R.string.last_version, true);
					break;
				case 2: // none wifi
					DLog.i(DLog.TAG, "no wifi");
					if(action==2)
						ShowMessage.showMessage(MainActivity.this, R.string.network_error, false);
					break;
				case 3: // time out
					DLog.i(DLog.TAG, "time out");
					if(action==2)
						ShowMessage.showMessage(MainActivity.this, R.string.network_timeout, false);
					break;
					
				}
			}
		});
	}
	
	
	 /**
	  * Maps the 6000 pager positions onto the three fragments in views by taking the position
	  * modulo PAGESIZE.
	  */
	 private class MyFragmentAdapter extends FragmentPagerAdapter{
	 	         
	        public MyFragmentAdapter(FragmentManager fm)
	        {
	            super(fm);
	        }

	        @Override
	        public Fragment getItem(int position)
	        {
	        	
	            return views.get(position%MainActivity.PAGESIZE);
	        }
	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	        	
	        	 // The position is reduced before the base class sees it, so it looks up and
	        	 // reattaches one of three existing fragments instead of adding a new one per
	        	 // position. After a recreation that is the one the fragment manager restored, so
	        	 // it takes its place (and tag) in views.
	        	 MainFragmet f = (MainFragmet) super.instantiateItem(container, position%MainActivity.PAGESIZE);
	        	 f.setTag(position%MainActivity.PAGESIZE);
	        	 views.set(position%MainActivity.PAGESIZE, f);
	        	 return f;
	        }
	       
	        /**
	         * Left empty, so the base class never detaches a fragment when its page scrolls away.
	         * The three fragments stay attached and instantiateItem reuses them.
	         */
	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {  
	        }
	       
	        /**
	         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
	         * so it instantiates the pages again instead of keeping them.
	         */
	        @Override
	        public int getItemPosition(Object object){
	        	
	        	return POSITION_NONE;
	        }

			@Override
			public int getCount() {
				// Over eight years of days either way of the start, so the user can keep swiping in
				// both directions. The pager places page N at (width + margin) * N pixels, in int and
				// then in float: kept under 2^24 (screens up to 2560 px wide), every page draws whole.
				return 6000;
			}
	           
	    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation first. Confirming sends the "action.finish.activity"
		// broadcast instead of calling finish here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowMessage.showAlertDialogDoubleButton(getActivity(), R.string.alert, R.string.exit_app, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent=new Intent ("action.finish.activity");
						getActivity().sendBroadcast(intent);
						break;

					default:
						break;
					}
					
				}
			});
			// Taken here: the base class would track the key and close the board when it is let go.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	AdapterView.OnItemClickListener	onMenuItemClickListener	=	new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Adding 1 turns the zero-based row into the 1-based cases, in the order the rows are
			// added in slidingmenu.
			switch (position+1) {
			case 1:
				getActivity().toActivity(MemberActivity.class, null);
				break;
			case 2:
				getActivity().toActivity(TakeoutActivity.class, null);
				break;
			case 3:
				getActivity().toActivity(TabelManagerActivity.class, null);
				break;
			case 4:
				((MainActivity)getActivity()).checkUpdate(2);
				break;
			case 5:
				getActivity().toActivity(ConversationActivity.class, null);
				break;
			case 6:
				getActivity().toActivity(AboutUsActivity.class, null);
				break;
			case 7:
				getActivity().toActivity(HelpActivity.class, null);
				break;
			// Exit row: opens the login screen with FLAG_RETRY and finishes this activity, so back
			// does not return to it.
			case 8:
				Bundle bundle	=	new Bundle();
				bundle.putInt("flag", LoginActivity.FLAG_RETRY);
				MainActivity.this.toActivity(LoginActivity.class, bundle);
				MainActivity.this.getActivity().finish();
				break;

			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * BIND_AUTO_CREATE creates the service if needed. mBoundService stays null until
	 * onServiceConnected runs, so callers of getService must handle null.
	 */
	void doBindService() {
	    // Establish a connection with the service.
	    bindService(new Intent(getActivity(), 
	            CBService.class), mConnection, Context.BIND_AUTO_CREATE);
	    mIsBound = true;
	}

	/**
	 * The mIsBound guard keeps a second call, or onDestroy without any bind, from calling
	 * unbindService.
	 */
	void doUnbindService() {
	    if (mIsBound) {
	        unbindService(mConnection);
	        mIsBound = false;
	    }
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    doUnbindService();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // The service is local, so its binder can be cast directly.
	        mBoundService = ((CBService.LocalBinder)service).getService();
	        // Hands the service this activity's onLoadListener as soon as the connection arrives.
	        mBoundService.setOnLoadListener(onLoadListener);

	    }

	    public void onServiceDisconnected(ComponentName className) {
	        // Cleared when the connection is lost, so getService returns null from then on.
	        mBoundService = null;
	    }
	};

	public CBService getService(){
		return mBoundService;
	}

	public boolean isBounService(){
		return mIsBound;
	}

    public interface onLoadListener {
        public void onLoad();
    }

    onLoadListener onLoadListener	=	new onLoadListener() {
        
        @Override
        public void onLoad() {
            ELApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    @Override
    public void onResume() {
    	 super.onResume();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
	/**
	 * On gaining focus, shows a one-time guide chosen by the stored tip state. State 1 shows the
	 * center popup over ll_main and moves to 991. State 2 shows the tip anchored to the right
	 * header button and moves to 992. Any other value shows nothing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			switch(ELSharePrefence.getInstance().getTipShowMain()){
				case 1:
					   ShowMessage.showPopWindow(getApplicationContext(), ll_main, R.layout.pop_center);
					   ELSharePrefence.getInstance().setTipShowMain(991);
					   break;
				case 2: ShowMessage.showPopWindow(getApplicationContext(), headerView.ibtn_right, R.layout.tip_show_main,3,0,0);
						ELSharePrefence.getInstance().setTipShowMain(992);
						break;
				case 991: 
						break;
				case 992: 
						break;
			}
		}
	}
	@Override
	public void onPause() {
		if(mDialog!=null)
			mDialog.dismiss();
		super.onPause();
	}
	private	TextView tv_date_week	=	null;
	private	TextView tv_date_day	=	null;
	private void initCompent(){
		// fv_main holds the center view and is also the anchor for the first tip popup.
		ll_main	=	(LinearLayout) findViewById(R.id.fv_main);
		
		initCenterView();
	}
	private	void initCenterView(){
		// The order matters. The header and wheels are looked up in this view, the bottom wheel is
		// filled from tabelTypeList and the pager is built. Only then does setDate fill the
		// header, because it writes to the date views set here.
		View view	=	getLayoutInflater().inflate(R.layout.layout_main_center_view, null);
		headerView	=	new MainHeaderView(view); 
		headerView.ibtn_left.setOnClickListener(listener);
		headerView.ibtn_right.setOnClickListener(listener);
		headerView.ll_date.setOnClickListener(listener);
		headerView.tv_title.setOnClickListener(listener);
		headerView.tv_title.setText(ELSharePrefence.getInstance().getShopName());
		tv_date_week	=	headerView.tv_date_week;
		tv_date_day		=	headerView.tv_date_day;
		
		mWVTop	=	(WheelBottomView) view.findViewById(R.id.wv_top);
		mWVBottom	=	(WheelView) view.findViewById(R.id.wv_bottom);
		mWVBottom.setOnItemChangeListener(itemChangeListener);
		mWVTop.setOnItemChangeListener(itemChangeListener2);
		ll_main.addView(view);
		setBottomStrechBar();
		initViewPager(view);
		setDate();
	}
	
	/**
	 * Handles both wheel ids. A top pick sets the period and reloads. A bottom pick sets the table
	 * type, clears the visible page's grid and loads that type's periods, which then refill the
	 * top wheel.
	 */
	WheelView.onItemChange itemChangeListener	=	new WheelView.onItemChange() {
		
		@Override
		public void onChange(int id, int position) {
			
			switch (id) {
			case R.id.wv_top:
				// position indexes periodList directly, so the wheel must have been filled from
				// the current periodList.
				mWorkTimeID	=	periodList.get(position).WorkTimeID;
				MainActivity.this.getData();
				break;
			case R.id.wv_bottom:
				mObjectTypeID	=	tabelTypeList.get(position).ObjectTypeID;
				// Guarded because setBottomStrechBar runs before initViewPager, so views and
				// mJazzy are still null if the wheel reports a change at that point.
				if(views!=null&&mJazzy!=null)
					views.get(mJazzy.getCurrentItem()%MainActivity.PAGESIZE).cleanGridView();
				// The ID is sent as a decimal string: 5 becomes "5".
				getPeriod(mObjectTypeID+"");
				break;
			default:
				break;
			}
			
			
		}
	};
	
	/**
	 * Listener type used by the top wheel. It does the same as the wv_top case above.
	 */
	WheelBottomView.onItemChange itemChangeListener2	=	new WheelBottomView.onItemChange() {

		@Override
		public void onChange(int id, int position) {

			mWorkTimeID	=	periodList.get(position).WorkTimeID;
			MainActivity.this.getData();
		
		}
	};
	
	public	Calendar getCurrentCalendar(){
		
		return mCurrentCalendar;
	}
	
	/**
	 * Writes the weekday and day into the header, but only while the application's current
	 * activity is a MainActivity, and it reads that activity's calendar. DAY_OF_WEEK runs from 1
	 * (Sunday) to 7, so subtracting 1 indexes week from 0: Wednesday (4) reads week[3].
	 */
	private	void setDate(){
		if(ELApplication.getInstance().getCurrentActivity() instanceof MainActivity){
			MainActivity	activity	=	(MainActivity) ELApplication.getInstance().getCurrentActivity();
			if(tv_date_day!=null&&tv_date_week!=null){
				tv_date_week.setText(week[activity.getCurrentCalendar().get(Calendar.DAY_OF_WEEK)-1]);
				// isToday results from 0 to 2 pick a label from dayTag and move the day number
				// into tv_date_day2. Any other result shows only the number and hides
				// tv_date_day2.
				if(headerView.isToday(mCurrentCalendar)>=0&&headerView.isToday(mCurrentCalendar)<=2){
					tv_date_day.setText(dayTag[headerView.isToday(mCurrentCalendar)]);
					headerView.tv_date_day2.setVisibility(View.VISIBLE);
					headerView.tv_date_day2.setText(""+activity.getCurrentCalendar().get(Calendar.DAY_OF_MONTH));
				}else{
					tv_date_day.setText(""+activity.getCurrentCalendar().get(Calendar.DAY_OF_MONTH));
					headerView.tv_date_day2.setVisibility(View.GONE);
				}
				
			}
			
			
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ibtn_header_left:
					DLog.i("pressed left");
					menu.toggle();	   
					break;
			    case R.id.tv_header_title:
			    	backToday();
			    	break;
				// Passes the shown date as separate year, zero-based month and day extras: 5 March
				// gives DATE_m 2.
				case R.id.ibtn_header_right:
					Bundle b=new Bundle();
					b.putInt("DATE_y",mCurrentCalendar.get(Calendar.YEAR));
					b.putInt("DATE_m", mCurrentCalendar.get(Calendar.MONTH));
					b.putInt("DATE_d", mCurrentCalendar.get(Calendar.DAY_OF_MONTH));
					getActivity().toActivity(MyOrderActivity.class,b);
					break;
				case R.id.ll_header_date:
					showCalendarPicker();
					break;
			}
			
		}
	};
	
	/**
	 * Copies today's year, month and day into mCurrentCalendar in place, so mDefaultCalendar and
	 * the pager's day shifts keep using the same object. The pager position and lastPage do not
	 * change.
	 */
	private	void backToday(){
		Calendar calendar	=	Calendar.getInstance(Locale.CHINA);
		mCurrentCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		getData();
	}
	
	/**
	 * Opens a system date dialog at the current date. The chosen date is set on mCurrentCalendar,
	 * and the page is reloaded.
	 */
	private void showDatePicker(){
		 Calendar c = MainActivity.this.getCurrentCalendar();
		  int year  = c.get(Calendar.YEAR); 
		  int monthOfYear= c.get(Calendar.MONTH);
		  int dayOfMonth = c.get(Calendar.DAY_OF_MONTH); 
		  DatePickerDialog dialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
		   public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth){ 
			   Calendar c = MainActivity.this.getCurrentCalendar();
			   c.set(year, monthOfYear, dayOfMonth);
			   getData();
		   }
		  }, year, monthOfYear, dayOfMonth); 
		  dialog.show();
	}
	
	private void showCalendarPicker(){
		// onActivityResult matches request code 10001 and also requires result code 10001.
		startActivityForResult(new Intent(this,CalendarView.class), 10001);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10001&&resultCode==10001) {
		   Calendar c = MainActivity.this.getCurrentCalendar();
		   // The returned month is one above Calendar's zero-based month: month 3 is set as 2,
		   // which is March.
		   c.set(intent.getExtras().getInt("year"), intent.getExtras().getInt("month")-1, intent.getExtras().getInt("day"));
		   getData();
		}
	}
	/**
	 * Refreshes the header, then clears and reloads the fragment at the current pager position
	 * modulo PAGESIZE. initViewPager must have run first.
	 */
	public	void getData(){
		setDate();
		views.get(mJazzy.getCurrentItem()%MainActivity.PAGESIZE).cleanGridView();
		views.get(mJazzy.getCurrentItem()%MainActivity.PAGESIZE).getData(false);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// super runs only for a non-null bundle. The static lists are then replaced by the saved
		// copies, which may differ from the lists other classes were holding.
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
			periodList	=	savedInstanceState.getParcelableArrayList("PeriodList");
			tabelTypeList	=	savedInstanceState.getParcelableArrayList("TabelTypeList");
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Saves the static lists so they can be restored when the activity is recreated.
		outState.putParcelableArrayList("PeriodList", periodList);
		outState.putParcelableArrayList("TabelTypeList", tabelTypeList);
		
		super.onSaveInstanceState(outState);
	}
	/**
	 * Fills the bottom wheel with one name per tabelTypeList entry in the same order, so a wheel
	 * position equals a list index. An empty list gives an empty wheel. The wheel shows 4 rows and
	 * selects the first.
	 */
	private void setBottomStrechBar(){
		if(mWVBottom!=null){
			ArrayList<String> bottomList	=	new ArrayList<String>();
			for(TabelTypeItem item : tabelTypeList)
				bottomList.add(item.ObjectTypeName);
			mWVBottom.setVisibleItems(4);
			mWVBottom.setAdapter(new ObjectTypeAdapter(bottomList));
			mWVBottom.setCurrent(0);
		}
	}
	private	void setTopStrechBar(){
		if(mWVTop!=null){
			ArrayList<String> topList	=	new ArrayList<String>();
			for(PeriodItem item : periodList)
				topList.add(item.WorkTimeName);
			mWVTop.setVisibleItems(4);
			
			mWVTop.setAdapter(new TimePeriodAdapter(topList));
			mWVTop.setCurrent(0);
		}
	}
	
	/**
	 * Empties the top wheel, then loads the periods for the given type in the background with the
	 * read cache on. On success, periodList keeps only the items whose IsRelatedToObject is 1 and
	 * the top wheel is rebuilt, or a message is shown if none remain. A network error shows its
	 * message instead and leaves periodList as it was.
	 */
	private	void getPeriod(final String ObjectTypeID){
		if(mWVTop!=null){
			mWVTop.removeAllViewsInLayout();
			mWVTop.setAdapter(null);
			mWVTop.invalidate();
		}
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<PeriodItem>>(getActivity(),true) {
			@Override
			protected ArrayList<PeriodItem> doInBackground(String... params) {
				createIPlatCokeService();
				ArrayList<PeriodItem> list=null;
				try {
					mIPlatCokeService.setReadCache(true);
					list = mIPlatCokeService.getPeriodList(params[0]);
				} catch (NetReqException e) {
					errorMessage=e.getErrorMessage();
					e.printStackTrace();
				}
				return list;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(ArrayList<PeriodItem> result) {
				if(errorMessage!=null){
					ShowMessage.showMessage(getActivity(), errorMessage);
				}else if(result!=null){
					// Cleared and refilled in place, so anything holding this list sees the new
					// periods.
					periodList.clear();
					for(PeriodItem item:result){
						if(item.IsRelatedToObject==1)
							periodList.add(item);
					}
					if(periodList.size()>0){
						setTopStrechBar();
					}else
						ShowMessage.showMessage(getActivity(), getActivity().getString(R.string.no_useful_time));
				}
				super.onPostExecute(result);
			}
			
		}.execute(ObjectTypeID));
	}
}
