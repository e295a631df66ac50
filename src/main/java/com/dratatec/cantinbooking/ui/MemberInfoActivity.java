/*
 * Shows one member across four tabbed pages, each built around the member ID taken from the "id"
 * extra. The four callback methods from the FlagMember* interfaces set the header's right-hand
 * text and record the current page in position. A tap on that text then opens the editing,
 * coupon-allotment or spending screen for that page. The member ID must be read before
 * initFragment, since every fragment is created with it.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.R;
import com.dratatec.ui.view.tabviewpager.TabPageIndicator;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;
import java.util.List;

public class MemberInfoActivity extends CBActivity implements
		FlagMemberinfo.OnInfoViewVisibleLister, FlagMemberCoupon.OnCouponViewVisibleLister,
		FlagMemberconsumption.OnConsumptionViewVisibleLister, FlagMemberorders.OnOrderViewVisibleLister {
	/**
	 * Tab titles; their count also sets the page count in getCount, so the fragment list must hold
	 * the same number of entries in the same order.
	 */
	private static final String[] CONTENT = new String[] { "资料", "优惠卷", "消费记录",
			"预约记录" };

	/**
	 * Page markers kept in position, counted from 1; they are not ViewPager indices.
	 */
	private static final int MEMBER_INFO = 1;
	private static final int MEMBER_COUPON = 2;
	private static final int MEMBER_CONSUMPTION = 3;
	private static final int MEMBER_ORDER = 4;
	private OHeaderView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_tabs);

		initView();
		// If the extra is missing, the member ID is 0.
		mMemberId = getIntent().getIntExtra("id", 0);
		initFragment();

	}

	private void initView() {
		view = new OHeaderView(this);
		view.ibtn_left.setOnClickListener(mOnTabClickListener);
		view.tv_right.setOnClickListener(mOnTabClickListener);
		view.ibtn_right.setVisibility(View.GONE);
		view.tv_title.setText(R.string.member_info);
		// Shown for the first tab before the pages are measured: the tabs' callbacks run while the
		// pager measures, too late for the header's layout.
		InfoViewVisible();
		
		mMViewPage = (ViewPager) findViewById(R.id.pager);
	}

	private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_other_header_left:
				finish();
				break;

			case R.id.tv_other_header_right:

				// Dispatches on the page last recorded by a callback; on the bookings page the
				// text is hidden and nothing happens.
				switch (position) {
				case MEMBER_INFO:
					gotoActivity("MemberId", mMemberId, EditMemberInfo.class);
					break;
				case MEMBER_COUPON:
					gotoActivity("MemberId", mMemberId, AllotCoupon.class);
					break;
				case MEMBER_CONSUMPTION:
					// Same rule as MemberActivity: AllowSpand must be 1 and AdminType 2 or 4.
					if (ELApplication.getInstance().getUserInfo().Permission.AllowSpand == 1
							&& (ELApplication.getInstance().getUserInfo().AdminType == 2 ||ELApplication.getInstance().getUserInfo().AdminType ==4)) {
						gotoActivity("MemberId", mMemberId, SpendActivity.class);
					} else {
						ShowMessage.showMessage(getApplicationContext(),
								"权限不足");
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	private int mMemberId;

	private void gotoActivity(String key, int value, Class<?> activity) {
		Intent in = new Intent();
		in.putExtra(key, value);
		in.setClass(this, activity);
		startActivity(in);
	}

	private void initFragment() {
		// Fragments are created only once; pager index i returns list entry i.
		if (null == mShelvesFragmentList) {
			mShelvesFragmentList = new ArrayList<Fragment>(4);
			mShelvesFragmentList.add(FlagMemberinfo.newInstance(mMemberId));
			mShelvesFragmentList.add(FlagMemberCoupon.newInstance(mMemberId));
			mShelvesFragmentList
					.add(FlagMemberconsumption.newInstance(mMemberId));
			mShelvesFragmentList.add(FlagMemberorders.newInstance(mMemberId));
		}
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		mMViewPage.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Bound after the pager has its adapter, from which the indicator takes the titles.
		indicator.setViewPager(mMViewPage);
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return mShelvesFragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	private List<Fragment> mShelvesFragmentList = null;

	private ViewPager mMViewPage = null;

	@Override
	public void InfoViewVisible() {
		// Each callback records its page so a later header tap knows which screen to open.
		view.tv_right.setVisibility(View.VISIBLE);
		view.tv_right.setText("编辑");
		position = MEMBER_INFO;

	}

	@Override
	public void CouponViewVisible() {
		view.tv_right.setVisibility(View.VISIBLE);
		view.tv_right.setText("分配");
		position = MEMBER_COUPON;

	}

	@Override
	public void ConsumptionViewVisible() {
		view.tv_right.setVisibility(View.VISIBLE);
		view.tv_right.setText("添加");
		position = MEMBER_CONSUMPTION;

	}

	@Override
	public void OrderViewVisible() {
		view.tv_right.setVisibility(View.GONE);
		position = MEMBER_ORDER;
	}

	private int position = MEMBER_INFO;

	/**
	 * Checks AllowRecharge 1 and AdminType 2 or 4 before opening RechargeActivity for this member.
	 */
	public void rechargeLister(View v) {
		if (ELApplication.getInstance().getUserInfo().Permission.AllowRecharge == 1
				&& (ELApplication.getInstance().getUserInfo().AdminType == 2 ||ELApplication.getInstance().getUserInfo().AdminType ==4)) {
			Intent in = new Intent(this, RechargeActivity.class);
			in.putExtra("MemberId", mMemberId);
			startActivity(in);

		} else {
			ShowMessage.showMessage(this, "权限不足");
		}
	}
}
