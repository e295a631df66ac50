/*
 * Shows one member's profile (name, phone, card number, level, points, balance and a gender icon)
 * in a fragment made by newInstance with the member id. onCreate reads the id, onCreateView
 * inflates the layout, and onActivityCreated either starts a background request through the host
 * CBActivity or refills the views from a profile the instance already holds. The host activity
 * must implement OnInfoViewVisibleLister and is told of each visibility change. A request error is
 * kept in the static errorMessage, shared by every instance, so it can be shown when the page next
 * becomes visible.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MemberProfile;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ShowMessage;

/**
 * 会员资料
 */
public class FlagMemberinfo extends Fragment {

	/** 对话框的错误信息 **/
	protected static String errorMessage = null;
	/** 传入的会员id **/
	private int mMemberId = 0;
	/** 会员姓名 **/
	private TextView tv_name = null;
	/** 会员手机号 **/
	private TextView tv_iphone_num = null;
	/** 会员卡号 **/
	private TextView membership_number_tv = null;
	/** 会员等级 **/
	private TextView memberinfo_level = null;
	/** 会员积分 **/
	private TextView memberinfo_points = null;
	/** 会员余额 **/
	private TextView memberinfo_balance = null;
	/** fragment的根视图 **/
	private View view = null;
	/** 性别图片 **/
	private ImageView coupon_sex_iv = null;
	/** 会员信息 **/
	private MemberProfile bean = null;
	/** 当前是否可见 **/
	boolean isShow = false;

	/**
	 * Stores the id under "memberid", the key onCreate reads back.
	 */
	public static FlagMemberinfo newInstance(int id) {
		FlagMemberinfo fragment = new FlagMemberinfo();
		Bundle args = new Bundle();
		args.putInt("memberid", id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run after view is assigned, since every lookup goes through it; setDate relies on these
	 * fields being set.
	 */
	private void initView() {
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_iphone_num = (TextView) view.findViewById(R.id.tv_iphone_num);
		membership_number_tv = (TextView) view.findViewById(R.id.membership_number_tv);
		memberinfo_level = (TextView) view.findViewById(R.id.memberinfo_level);
		memberinfo_points = (TextView) view.findViewById(R.id.memberinfo_points);
		memberinfo_balance = (TextView) view.findViewById(R.id.memberinfo_balance);
		coupon_sex_iv = (ImageView) view.findViewById(R.id.coupon_sex_iv);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The profile is kept on the instance, so when only the view is rebuilt the new views are
		// filled from it without a second request; this runs after onCreateView, so setDate finds
		// the views ready.
		if (bean == null) {
			getZixunnewsData();
		} else {
			setDate();
		}
	}

	private OnInfoViewVisibleLister OnInfoViewVisibleLister = null;

	public interface OnInfoViewVisibleLister {
		public void InfoViewVisible();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clear message, so InfoViewVisible can be called later
			// without a type check.
			OnInfoViewVisibleLister = (OnInfoViewVisibleLister) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnInfoViewVisibleLister");
		}

	}

	/*
	 * 可见状态变化时通知宿主，变为可见时显示尚未显示的错误信息
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before onAttach, while the listener is still null.
		if (OnInfoViewVisibleLister != null)
			OnInfoViewVisibleLister.InfoViewVisible();
		if (isVisibleToUser) {
			isShow = true;
			if (errorMessage != null)
				ShowMessage.showMessage(getActivity(), errorMessage);
		} else {
			isShow = false;
			// Hiding the page drops the stored message, so an error is shown during one visible
			// spell only.
			errorMessage = null;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the key is absent.
		this.mMemberId = getArguments().getInt("memberid", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_menber_info, null);
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 得到数据 **/
	private void getZixunnewsData() {
		((CBActivity) getActivity()).autoCancel(new AutoCancelServiceFramework<String, Void, MemberProfile>((CBActivity) getActivity(), true) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected MemberProfile doInBackground(String... params) {
				MemberProfile data = null;
				createIPlatCokeService();
				try {
					// The member id arrives as params[0], the string built at the execute call
					// below.
					data = mIPlatCokeService.getMemberProfile(params[0]);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return data;
			}

			@Override
			protected void onPostExecute(MemberProfile result) {
				// An error wins over any result; copying it to the static field lets
				// setUserVisibleHint show it later if the page is hidden now.
				if (errorMessage != null) {
					FlagMemberinfo.errorMessage = errorMessage;
					if (isShow) {
						ShowMessage.showMessage(getActivity(), errorMessage);
						System.out.println("aaaaa");
					}

				} else if (result != null) {
					bean = result;
					setDate();
				} else {
					// A null result without an error means the service returned no profile; this
					// message is shown whether or not the page is visible.
					ShowMessage.showMessage(getActivity(), "暂无会员资料");
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(((CBActivity) getActivity()).getSerialExecutor(), Integer.toString(mMemberId)));

	}

	/** 设置数据 **/
	private void setDate() {
		// Reveals the container that holds these fields.
		view.findViewById(R.id.coupon_info_ll).setVisibility(View.VISIBLE);
		tv_name.setText(bean.Name);
		tv_iphone_num.setText(bean.Phone);
		membership_number_tv.setText(bean.MemberCardNum);
		memberinfo_level.setText(bean.MemberLevel);
		// A Score of 120 shows as "120分"; Balance gets "元" the same way.
		memberinfo_points.setText(bean.Score + "分");
		memberinfo_balance.setText(bean.Balance + "元");
		// Only Sex 1 gets the boy icon; any other value, 0 included, gets the girl icon.
		if (bean.Sex == 1)
			coupon_sex_iv.setImageResource(R.drawable.boy);
		else
			coupon_sex_iv.setImageResource(R.drawable.girl);

	}
}
