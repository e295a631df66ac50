/*
 * Shows the coupon list of one member inside a host activity. newInstance puts the member ID into
 * the arguments, and onCreate reads it back. onAttach requires the host to implement
 * OnCouponViewVisibleLister, and the host is notified on every visibility change. The list loads
 * once in onActivityCreated and is reused when the view is rebuilt. A load error is kept in a
 * static field and shown when the fragment is, or next becomes, visible to the user.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.CouponItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.CouponListAdapter;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

public class FlagMemberCoupon extends Fragment {

	private TextView mWarmingText = null;
	private ListView mPRListview = null;
	private CouponListAdapter mCouponAdapter = null;
	private ArrayList<CouponItem> mCoupons = null;
	private int mMemberId = 0;//默认会员ID
	/**
	 * Static, so all instances share it. It holds the last load error until the fragment is
	 * hidden.
	 */
	protected static String errorMessage = null;
	/**
	 * True while the fragment is visible to the user; it decides whether an error is shown at once
	 * or kept for later.
	 */
	boolean isShow = false;
	private OnCouponViewVisibleLister onCouponViewVisibleLister = null;
	// 创建一个会员的实例
	public static FlagMemberCoupon newInstance(int id) {
		FlagMemberCoupon fragment = new FlagMemberCoupon();
		Bundle args = new Bundle();
		args.putInt("memberid", id);
		fragment.setArguments(args);
		return fragment;
	}
	//当activity被创建的时候，获取优惠券列表数据
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A kept mCoupons means only the view was rebuilt, so the adapter is reattached without a
		// new request.
		if (mCoupons == null)
			getZixunnewsData();//获取优惠券列表数据
		else
			setSubjectListAdapter();//设置列表适配器
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// A host that does not implement the listener fails attachment with a message naming
			// the interface.
			onCouponViewVisibleLister = (OnCouponViewVisibleLister) activity;
		}catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCouponViewVisibleLister");
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMemberId = getArguments().getInt("memberid", 0);//获取选择会员的ID
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentview = inflater.inflate(R.layout.fragment_menber_coupon, null);
		mPRListview = (ListView) contentview.findViewById(R.id.mi_listview);
		mWarmingText = (TextView) contentview.findViewById(R.id.fragment_mi_text);
		return contentview;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called for both showing and hiding. The listener is still null if this runs before
		// onAttach.
		if(onCouponViewVisibleLister != null)
			onCouponViewVisibleLister.CouponViewVisible();
		if (isVisibleToUser) {
			isShow = true;
			if (errorMessage != null) {
				ShowMessage.showMessage(getActivity(), errorMessage);
			}
		} else {
			isShow = false;
			// Cleared on hide so an old error is not shown again on the next visit.
			errorMessage = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// 获取优惠券列表数据
	private void getZixunnewsData() {
		((CBActivity) getActivity()).autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<CouponItem>>(
						(CBActivity) getActivity(), true) {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Shows the loading text while the request runs.
						onLoadingdata();
					}

					@Override
					protected ArrayList<CouponItem> doInBackground(String... params) {
						ArrayList<CouponItem> data = null;
						createIPlatCokeService();
						try {
							// Sends the member ID and "true" as the two service parameters.
							data = mIPlatCokeService.getMemberCouponList(params[0], params[1]);
						} catch (NetReqException e) {
							e.printStackTrace();
							errorMessage = e.getErrorMessage();
						}
						return data;
					}

					@Override
					protected void onPostExecute(ArrayList<CouponItem> result) {
						if (errorMessage != null) {
							onNodataResult();
							// Copies the task's own error into the static field so
							// setUserVisibleHint can show it later if the fragment is hidden now.
							FlagMemberCoupon.errorMessage = errorMessage;
							if (isShow) {
								ShowMessage.showMessage(FlagMemberCoupon.this.getActivity(),
										errorMessage);
							}
						} else {
							mCoupons = result;
							// An empty list is treated the same as null and shows the no-data
							// text.
							if (mCoupons != null && !mCoupons.isEmpty()) {
								onHasdataResult();
								setSubjectListAdapter();
							} else {
								onNodataResult();
							}
						}
						super.onPostExecute(result);
					}

				}.executeOnExecutor(((CBActivity) getActivity())
				.getSerialExecutor(), Integer.toString(mMemberId),"true"));
	}

	/**
	 * The first call wraps mCoupons in a new adapter. Later calls refresh that adapter and
	 * reattach it if the list view has none.
	 */
	private void setSubjectListAdapter() {
		if (mCouponAdapter == null) {
			mCouponAdapter = new CouponListAdapter(getActivity(), mCoupons);
			mPRListview.setAdapter(mCouponAdapter);
		} else {
			mCouponAdapter.notifyDataSetChanged();
			if (mPRListview.getAdapter() == null)
				mPRListview.setAdapter(mCouponAdapter);
		}
	}

	private void onNodataResult() {
		mPRListview.setVisibility(View.GONE);
		mWarmingText.setText(R.string.listview_no_data);
		mWarmingText.setVisibility(View.VISIBLE);
	}

	private void onLoadingdata() {
		mWarmingText.setText(R.string.listview_loading_data);
		mWarmingText.setVisibility(View.VISIBLE);
	}

	private void onHasdataResult() {
		mWarmingText.setVisibility(View.GONE);
		mPRListview.setVisibility(View.VISIBLE);
	}

	/**
	 * The host activity implements this to learn when the coupon page is shown or hidden.
	 */
	public interface OnCouponViewVisibleLister {
		public void CouponViewVisible();
	}
}
