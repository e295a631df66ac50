/*
 * Lists members in a swipe list, lets staff search them by phone or name, and either returns a
 * chosen member to the caller or opens that member's details, depending on the flag extra. The
 * list is fetched again on every resume. mData holds the full fetched list, while mAdapter shows
 * either that list or a filtered copy built by searchMember and installed through setAdapter.
 * Whether the full list appears at all depends on the logged-in user's SearchMemberOnly
 * permission. A row's more button records its position and opens a bottom popup over a dimming
 * overlay, and the popup's button handlers read that position to find the member.
 */
package com.dratatec.cantinbooking.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dratatec.app.ELApplication;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.MemberAdapter;
import com.dratatec.ui.view.swipelistview.BaseSwipeListViewListener;
import com.dratatec.ui.view.swipelistview.SwipeListView;
import com.dratatec.utils.ScreenInfo;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

/**
 * @ClassName: MemberActivity
 * @Description:(会员列表)
 */
public class MemberActivity extends CBActivity {

	// 全部查询所有会员信息
	public static final int SearchMemberOnly_ALL = 0;

	/**
	 * Request code under which onActivityResult accepts an edited member; other codes go straight
	 * to the superclass.
	 */
	public static final int REQUEST_CODE = 1102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request;
		// initScreent also runs before initView, whose reload reads ScreenInfo.screenWidth.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member);
		ScreenInfo.initScreent(this);
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Without extras, or without a "flag" key, the screen stays in FLAG_NORMAL browsing
			// mode.
			flag = bundle.getInt("flag", FLAG_NORMAL);
		}
	}

	@Override
	protected void onResume() {
		// A popup left open when another screen was launched is closed here, and its dismiss
		// listener hides the overlay; the list is then fetched again so members added or edited
		// elsewhere appear.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		getData();
		super.onResume();
	}

	private void initView() {
		OHeaderView view = new OHeaderView(getActivity());
		view.ibtn_left.setOnClickListener(listener);
		view.ibtn_right.setOnClickListener(listener);
		view.ibtn_right.setImageResource(R.drawable.takeout_header_right_add);
		view.tv_title.setText(R.string.member_manager);

		swipeListview = (SwipeListView) findViewById(R.id.lv_member);
		ibtn_search = (ImageButton) findViewById(R.id.ibtn_search_member);
		et_search_key = (EditText) findViewById(R.id.et_search_key);
		et_search_key.addTextChangedListener(mTextWatcher);
		btn_show_all = (Button) findViewById(R.id.btn_show_all);

		ibtn_search.setOnClickListener(listener);
		btn_show_all.setOnClickListener(listener);

		deviceWidth = getResources().getDisplayMetrics().widthPixels;

		reload();
		swipeListview
				.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		dimss_ll = (LinearLayout) findViewById(R.id.dimss_ll);
		// Translucent black overlay behind the popup; tapping it dismisses the popup, whose
		// dismiss listener hides the overlay again.
		dimss_ll.setBackgroundDrawable(new ColorDrawable(0x55000000));
		dimss_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		dimss_ll.setVisibility(View.GONE);
		
	}

	/**
	 * Row gestures: a front tap picks or opens the member, opening a row disables its call button
	 * and closing it re-enables the button, and a dismiss swipe removes rows locally.
	 */
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			// In select mode the member goes back to the caller under "MEMBER" with RESULT_OK;
			// otherwise its MemberID is sent as "id", the key MemberInfoActivity reads.
			if (flag == FLAG_SELECT_MEMBER) {
				Intent intent = new Intent();
				intent.putExtra("MEMBER", (MemberItem) mAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				getActivity().finish();
			} else {
				Intent in = new Intent();
				in.putExtra("id", ((MemberItem) mAdapter.getItem(position)).MemberID);
				in.setClass(MemberActivity.this, MemberInfoActivity.class);
				startActivity(in);
			}
		}

		@Override
		public void onOpened(int position, boolean toRight) {
			super.onOpened(position, toRight);
			// getChildAt counts only on-screen rows, so the adapter position is shifted: position
			// 12 with row 10 first on screen is child 2. A row scrolled off screen gives null and
			// is skipped.
			View view = swipeListview
					.getChildAt(position
							- (swipeListview.getFirstVisiblePosition()));
			if (view != null) {
				View ibtn_call = view.findViewById(R.id.ibtn_call);
				ibtn_call.setEnabled(false);
				ibtn_call.setClickable(false);
				ibtn_call.setFocusable(false);
			}
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			super.onClosed(position, fromRight);
			View view = swipeListview
					.getChildAt(position
							- (swipeListview.getFirstVisiblePosition()));
			if (view != null) {
				View ibtn_call = view.findViewById(R.id.ibtn_call);
				ibtn_call.setEnabled(true);
				ibtn_call.setClickable(true);
				ibtn_call.setFocusable(true);
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive highest first, so each removal leaves the smaller indices valid;
			// [5, 2] removes 5, then 2. They index the shown list, which after a search is not
			// mData, so the member goes from both.
			for (int position : reverseSortedPositions) {
				mData.remove(mAdapter.getData().remove(position));
			}
			mAdapter.notifyDataSetChanged();

			swipeListview.closeOpenedItems();
		}
	};

	/**
	 * 设置列表的滑动方式与左侧偏移
	 */
	private void reload() {
		swipeListview.setSwipeMode(3);
		swipeListview.setSwipeActionLeft(0);
		// The opened row keeps two thirds of the screen width as its offset, e.g. 720 pixels on a
		// 1080-pixel-wide screen.
		swipeListview.setOffsetLeft(ScreenInfo.screenWidth * 2 / 3);
		swipeListview.setAnimationTime(0);
		swipeListview.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Builds a fresh list of matches from mData, keeping its order, and installs it through
	 * setAdapter, so the shown adapter then wraps this copy rather than mData.
	 */
	private void searchMember(String key) {
		ArrayList<MemberItem> items = new ArrayList<MemberItem>();
		if (mData == null) { // the list is still loading, or its load failed: nobody to find yet
			setAdapter(items);
			return;
		}
		try {
			// A key that parses as a number, an 11-digit phone included, is matched against phone
			// numbers in normalized form, with leading zeros dropped, so "0138" searches "138".
			// Keys that fail to parse fall back to name matching.
			String phone = new StringBuilder(String.valueOf(Long
					.parseLong(key))).toString();
			for (MemberItem item : mData) {
				if (item.Phone.contains(phone)) {
					items.add(item);
				}
			}
		} catch (Exception e) {
			// A blank key, or digits beyond a long's range such as 20 digits, fails to parse and
			// lands here; matching is a case-sensitive substring test, so a blank key matches
			// every member because each name contains the empty string.
			for (MemberItem item : mData) {
				if (item.Name.contains(key)) {
					items.add(item);
				}
			}
		}
		setAdapter(items);

	}

	/**
	 * 编辑会员信息后的回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for REQUEST_CODE carries the extras read below. The fields are
		// written into the existing mItem object, so any list holding that same object shows the
		// change after the refresh, without a new fetch.
		if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			mItem.MemberID = bundle.getInt("memberID");
			mItem.Name = bundle.getString("memberName");
			mItem.Phone = bundle.getString("memberPhone");
			mItem.Sex = bundle.getInt("memberSex");
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setAdapter(ArrayList<MemberItem> list) {
		// null keeps the current adapter and empties its data, which needs an adapter to exist
		// already; any other list gets a new adapter that replaces the old one along with its
		// more-button listener.
		if (list == null) {
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new MemberAdapter(getActivity(), list, swipeListview);
			swipeListview.setAdapter(mAdapter);
			mAdapter.setOnoreBtCilckLister(new MemberAdapter.OnMoreBtCilckLister() {
				public void onButtonClick(int position) {
					// Saved for the popup handlers, which look the member up with
					// mAdapter.getItem(position), so the index refers to whatever list this
					// adapter shows.
					MemberActivity.this.position = position;
					dimss_ll.setVisibility(View.VISIBLE);
					// The popup is built once by showPop and reused on later presses.
					if (popWindow != null) {

						popWindow.showAtLocation(
								(FrameLayout) findViewById(R.id.parent_rr),
								Gravity.BOTTOM, 0, 0);
						popWindow.update();
					} else {
						showPop();
					}

				}
			});
		}

	}

	private void getData() {
		AutoCancelServiceFramework<String, Void, ArrayList<MemberItem>> task = new AutoCancelServiceFramework<String, Void, ArrayList<MemberItem>>(
				getActivity(), true) {
			// Runs off the UI thread and writes mData directly; on a NetReqException the message
			// is kept, mData keeps its previous list, and that list is returned.
			protected ArrayList<MemberItem> doInBackground(String... params) {
				createIPlatCokeService();
				try {
					mData = mIPlatCokeService.getMembers();
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return mData;
			}

			protected void onPostExecute(ArrayList<MemberItem> result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(MemberActivity.this.getActivity(), errorMessage);
				} else {
					UserItem user = ELApplication.getInstance().getUserInfo();
					if(null==user||null==user.Permission){
						return;
					}
					// Users whose SearchMemberOnly is not SearchMemberOnly_ALL get no list here
					// and see members only through a search.
					if (user.Permission.SearchMemberOnly == SearchMemberOnly_ALL) {
						setAdapter(result);
					}
				}
				super.onPostExecute(result);
			}
		};
		autoCancel(task.executeOnExecutor(getSerialExecutor()));
	}

	private void deleteMember(String memberId) {
		AutoCancelServiceFramework<String, Void, Void> task = new AutoCancelServiceFramework<String, Void, Void>(
				getActivity(), true) {
			protected Void doInBackground(String... params) {
				createIPlatCokeService();
				try {
					// The member ID arrives as params[0], the argument passed to executeOnExecutor
					// below.
					mIPlatCokeService.delMember(params[0]);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return null;
			}

			protected void onPostExecute(Void v) {
				if (errorMessage != null) {
					ShowMessage.showMessage(MemberActivity.this.getActivity(), errorMessage, false);
				} else {
					ShowMessage.showMessage(MemberActivity.this.getActivity(),
							R.string.delete_success, true);
					// On success the member is removed from both the full list and the shown list,
					// since after a search these are different lists.
					mData.remove(mItem);
					mAdapter.getData().remove(mItem);
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
				super.onPostExecute(v);
			}
		};
		autoCancel(task.executeOnExecutor(getSerialExecutor(), memberId));
	}

	/**
	 * Member whose edits onActivityResult writes back and whose removal deleteMember applies to
	 * the lists.
	 */
	private MemberItem mItem = null;

	private MemberAdapter mAdapter = null;
	
	ArrayList<MemberItem> mData = null;

	/**
	 * FLAG_NORMAL opens a tapped member's details; FLAG_SELECT_MEMBER returns the member to the
	 * caller instead.
	 */
	private int flag = FLAG_NORMAL;
	
	public static final int FLAG_NORMAL = 1;
	
	public static final int FLAG_SELECT_MEMBER = 2;
	
	/**
	 * Row whose more button was last pressed; it stays -1 until one is pressed.
	 */
	private int position =-1;

	private ImageButton ibtn_search = null;

	private Button btn_show_all = null;

	private SwipeListView swipeListview = null;

	private EditText et_search_key = null;

	/**
	 * On each change, the show-all button's visibility follows the permission. Non-empty text runs
	 * a trimmed search, and empty text restores the full list for permitted users or empties the
	 * list for everyone else. Deleting the last character, for example, brings back all of mData.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			UserItem user = ELApplication.getInstance().getUserInfo();
			if(null==user||null==user.Permission){
				return;
			}

			if (user.Permission.SearchMemberOnly == SearchMemberOnly_ALL) {
				btn_show_all.setVisibility(View.VISIBLE);
			} else {
				btn_show_all.setVisibility(View.GONE);
			}

			if (s.length() > 0) {
				searchMember(et_search_key.getText().toString().trim());
			} else {
				if (ELApplication.getInstance().getUserInfo().Permission.SearchMemberOnly == SearchMemberOnly_ALL) {
					setAdapter(mData);
				} else {
					setAdapter(null);
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	Dialog dialog;

	/**
	 * Handles header, search and show-all clicks, told apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_other_header_left:
				getActivity().finish();

				break;
			case R.id.ibtn_other_header_right:
				// The new member shows up through the fetch in onResume on return.
				toActivity(AddMemberActivity.class, null);
				break;
			case R.id.ibtn_search_member:
				UserItem user = ELApplication.getInstance().getUserInfo();
				if(null==user||null==user.Permission){
					ShowMessage.showMessage(MemberActivity.this, "无会员信息");
					return;
				}

				if (user.Permission.SearchMemberOnly == SearchMemberOnly_ALL) {
					btn_show_all.setVisibility(View.VISIBLE);
				}
				// Runs even when the field is empty, where the blank key matches every member.
				searchMember(et_search_key.getText().toString().trim());
				break;
			case R.id.btn_show_all:
				btn_show_all.setVisibility(View.GONE);
				// Clearing the field also fires mTextWatcher before the full list is set below.
				et_search_key.setText("");
				setAdapter(mData);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Same choice as onClickFrontView: return the member in select mode, otherwise open its
	 * details.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (flag == FLAG_SELECT_MEMBER) {
				Intent intent = new Intent();
				intent.putExtra("MEMBER", (MemberItem) mAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				getActivity().finish();
			} else {
				Intent in = new Intent();
				in.putExtra("id", ((MemberItem) mAdapter.getItem(position)).MemberID);
				in.setClass(MemberActivity.this, MemberInfoActivity.class);
				startActivity(in);
			}

		}
	};
	PopupWindow popWindow;

	@SuppressLint("NewApi")
	private void showPop() {
		View v = LinearLayout
				.inflate(this, R.layout.menber_more_bt_dialog, null);

		// Full screen width and content height. It is focusable, and outside touches are enabled
		// so a tap outside dismisses it; the empty BitmapDrawable supplies the background that
		// outside-touch dismissal relies on.
		popWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// Every way the popup closes, including its buttons, outside taps, the overlay and
		// onResume, passes through here and hides the overlay.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				dimss_ll.setVisibility(View.GONE);
			}
		});

		popWindow.showAtLocation(
				(FrameLayout) findViewById(R.id.parent_rr), Gravity.BOTTOM,
				0, 0);
		popWindow.update();

	}

	public void recharge_bt_lister(View v) {
		popWindow.dismiss();
		// Recharge needs AllowRecharge set to 1 and AdminType 2 or 4; AdminType 3, for instance,
		// gets the refusal message.
		if (ELApplication.getInstance().getUserInfo().Permission.AllowRecharge == 1
				&& (ELApplication.getInstance().getUserInfo().AdminType == 2 ||ELApplication.getInstance().getUserInfo().AdminType ==4)) {
			Intent in = new Intent(this, RechargeActivity.class);
			// position is the row recorded by the more button in setAdapter.
			in.putExtra("MemberId", ((MemberItem) mAdapter.getItem(position)).MemberID);
			startActivity(in);

		} else {
			ShowMessage.showMessage(this, "权限不足");
		}

	}

	public void add_consume_bt_lister(View v) {
		popWindow.dismiss();
		// Spending needs AllowSpand, as on the member info screen.
		if (ELApplication.getInstance().getUserInfo().Permission.AllowSpand == 1
				&& (ELApplication.getInstance().getUserInfo().AdminType == 2 ||ELApplication.getInstance().getUserInfo().AdminType ==4)) {
			Intent in = new Intent(this, SpendActivity.class);
			in.putExtra("MemberId", ((MemberItem) mAdapter.getItem(position)).MemberID);
			startActivity(in);

		} else {
			ShowMessage.showMessage(this, "权限不足");
		}

	}

	/**
	 * Unlike recharge and spending, coupon allotment and info editing check no permission here.
	 */
	public void distribute_coupon_bt_lister(View v) {
		popWindow.dismiss();
		Bundle bunder = new Bundle();
		bunder.putInt("MemberId", ((MemberItem) mAdapter.getItem(position)).MemberID);
		toActivity(AllotCoupon.class, bunder);
	}

	public void update_info_bt_lister(View v) {
		popWindow.dismiss();
		Bundle bunder = new Bundle();
		bunder.putInt("MemberId", ((MemberItem) mAdapter.getItem(position)).MemberID);
		toActivity(EditMemberInfo.class, bunder);
	}

	private LinearLayout dimss_ll;

	/**
	 * Only closes the popup; the overlay goes with it through the dismiss listener.
	 */
	public void cancel_lister(View v) {
		popWindow.dismiss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Screen width in pixels, set in initView from the display metrics.
	 */
	public static int deviceWidth;

	FrameLayout parent_rr;

}
