/*
 * Lets the user enter a new member's name, phone, sex and level and submits them to the platform
 * service. The first tap on the level field, made before any levels are loaded, only fetches them
 * in the background into mLevels, so a second tap is needed to open the drop-down list. Picking an
 * item writes its level name into the field and keeps its ID in mLevelID. The finish button later
 * sends that ID with the other fields through addOrUpdateMember. Both service calls run through
 * autoCancel, and errors from them are shown with ShowMessage.
 */
package com.dratatec.cantinbooking.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.cantinbooking.analysis.bean.MemberLevel;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加成员
 */
public class AddMemberActivity extends CBActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private NumbersAdapter mAdapter;
	private List<MemberLevel> mLevels;
	private PopupWindow mPopWindow;
	private EditText mEtname;
	private EditText mEtphone;
	private TextView mTvLevel;
	private OHeaderView headerView = null;
	private RadioButton rb_boy = null;
	private RadioButton rb_gril = null;
	/**
	 * Zero stands for no existing member and is sent to the service as null.
	 */
	private int mMemberID;
	private String mLevel;
	/**
	 * Stays 0 until a level is picked, and 0 is sent as a null level.
	 */
	private int mLevelID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_memberinfo);
		initView();
	}

	private void initView() {
		headerView = new OHeaderView(getActivity());
		headerView.ibtn_right.setVisibility(View.GONE);
		headerView.tv_title.setText(R.string.edit);
		headerView.tv_right.setVisibility(View.VISIBLE);
		headerView.tv_right.setText(R.string.finish);
		headerView.tv_right.setOnClickListener(this);
		mEtname = (EditText) findViewById(R.id.et_member_name);
		mEtphone = (EditText) findViewById(R.id.et_member_number);
		mTvLevel = (TextView) findViewById(R.id.et_member_level);
		rb_boy = (RadioButton) findViewById(R.id.rb_member_boy);
		rb_gril = (RadioButton) findViewById(R.id.rb_member_gril);
		mTvLevel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_member_level:// 选择会员等级
			showSelectNumberDialog();
			break;
		case R.id.tv_other_header_right:// 添加成员
			String name = mEtname.getText().toString().trim();
			String phone = mEtphone.getText().toString().trim();
			// Sex goes out as "1" when the boy button is checked and "0" otherwise; user ID,
			// object ID, member number and card number are passed as null.
			addOrUpdateMember(name, rb_boy.isChecked() ? "1" : "0", phone,
					mMemberID == 0 ? null : mMemberID + "", null, null,
					null, null,
					mLevelID > 0 ? Integer.toString(mLevelID) : null);
			break;
		}

	}

	/**
	 * 选择会员等级
	 */
	private void showSelectNumberDialog() {

		// With no levels yet, this fetches them instead of building an adapter over a null or
		// empty list, and the popup appears only on a later tap.
		if (null == mLevels || mLevels.isEmpty()) {
			getShopMemberLevels();
			return;
		}

		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setCacheColorHint(getResources().getColor(R.color.transparent));
		lv.setOnItemClickListener(this);
		mAdapter = new NumbersAdapter();
		lv.setAdapter(mAdapter);

		// The popup is 4 pixels narrower than the level field and 200 pixels tall, so a 300-pixel
		// field gives a 296-pixel list, shown 2 pixels right of and 5 pixels above the field's
		// bottom edge.
		mPopWindow = new PopupWindow(lv, mTvLevel.getWidth() - 4, 200);
		mPopWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.showAsDropDown(mTvLevel, 2, -5);
	}

	private void getShopMemberLevels() {
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<MemberLevel>>(
				this, true) {
			@Override
			protected ArrayList<MemberLevel> doInBackground(String... params) {
				createIPlatCokeService();
				ArrayList<MemberLevel> list = null;
				try {
					// Allows the service to answer the level list from its cache.
					mIPlatCokeService.setReadCache(true);
					list = mIPlatCokeService.getShopMemberLevels();
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<MemberLevel> result) {
				// On error the message is shown and mLevels keeps its previous value; a null
				// result without an error also leaves it unchanged.
				if (null != errorMessage) {
					ShowMessage.showMessage(AddMemberActivity.this.getActivity(), errorMessage);
				} else {
					if (null != result) {
						mLevels = result;
					}
				}
				super.onPostExecute(result);
			}
		}.execute());
	}

	@SuppressWarnings("unused")
	private class NumbersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLevels.size();
		}

		@Override
		public Object getItem(int position) {
			return mLevels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberViewHolder mHolder;
			// A recycled row reuses the holder kept in its tag, so the TextView is looked up once
			// per row view.
			if (null == convertView) {
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(AddMemberActivity.this)
						.inflate(R.layout.item_spinner_numbers, null);
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tvNumber.setText(mLevels.get(position).MemberLevel);
			return convertView;
		}

	}

	private class NumberViewHolder {
		public TextView tvNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The clicked position indexes mLevels directly because the adapter shows that list in the
		// same order.
		String number = mLevels.get(position).MemberLevel;
		mTvLevel.setText(number);
		mLevelID = mLevels.get(position).ID;
		mPopWindow.dismiss();
	}

	private void addOrUpdateMember(final String Name, final String Sex,
			final String Phone, final String MemberID, final String UserID,
			final String ObjectID, final String MemberNum,
			final String MemberCardNum, final String levelID) {
		autoCancel(new AutoCancelServiceFramework<String, Void, MemberItem>(
				this, true) {
			@Override
			protected MemberItem doInBackground(String... params) {
				createIPlatCokeService();
				try {
					// The service's return value is not kept; only a NetReqException changes the
					// outcome, by setting errorMessage.
					mIPlatCokeService.addOrUpdateMember(params[0], params[1],
							params[2], params[3], params[4], params[5],
							params[6], params[7], params[8]);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(MemberItem result) {
				// The success text is shown whenever no error message was recorded, regardless of
				// the result.
				if (errorMessage != null) {
					ShowMessage.showMessage(AddMemberActivity.this,
							errorMessage, false);
				} else {
					ShowMessage.showMessage(AddMemberActivity.this,
							R.string.add_success, true);
				}
				super.onPostExecute(result);
			}
		}.execute(Name, Sex, Phone, MemberID, UserID, ObjectID, MemberNum,
				MemberCardNum, levelID));
	}
}
