/*
 * Shows and edits one member's name, phone, sex and level, then submits the changes to the
 * platform service. onCreate builds the views, reads the member ID from the launching intent and
 * starts a profile request. When that request finishes, with or without an error, it starts the
 * level-list request that fills mLevels. Tapping the level text opens a drop-down of mLevels, and
 * picking a row stores that level's ID in mLevelID. Tapping the header's right text sends the
 * fields and mLevelID through addOrUpdateMember.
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
import com.dratatec.cantinbooking.analysis.bean.MemberProfile;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;
import java.util.List;

public class EditMemberInfo extends CBActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText mEtname = null;
	private EditText mEtphone = null;
	private RadioButton rb_boy;
	private RadioButton rb_gril;
	private TextView mTvLevel;
	private String mLevel = null;
	private OHeaderView headerView;
	private List<MemberLevel> mLevels;
	/**
	 * Comes from the "MemberId" intent extra. It is 0 when the extra is absent, and 0 makes the
	 * submit send a null member ID.
	 */
	private int mMemberID;
	private PopupWindow popupWindow;
	/**
	 * Stays 0 until a row is picked in the level popup. Only a positive value is sent on submit,
	 * so if the user never picks a level, a null level ID is sent.
	 */
	private int mLevelID;
	private NumbersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_memberinfo);
		// Views must be bound before getShopMemberinfo runs, because its result is written into
		// them.
		initView();
		mMemberID = this.getIntent().getIntExtra("MemberId", 0);
		getShopMemberinfo();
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
		case R.id.tv_other_header_right:// 点完成提交修改资料
			String Name = mEtname.getText().toString().trim();
			String Phone = mEtphone.getText().toString().trim();
			// Arguments in order are name, sex, phone, member ID, four nulls, then level ID. For
			// example, with the boy button checked, mMemberID 42 and mLevelID 3, this sends "1",
			// "42" and "3". With the girl button checked, mMemberID 0 and no level picked, it
			// sends "0", null and null.
			addOrUpdateMember(Name, rb_boy.isChecked() ? "1" : "0", Phone,
					mMemberID == 0 ? null : mMemberID + "", null, null, null,
					null, mLevelID > 0 ? Integer.toString(mLevelID) : null);
			break;
		case R.id.et_member_level:
			showSelectNumberDialog();
			break;
		}

	}

	// 获取会员个人信息
	private void getShopMemberinfo() {
		// Runs on the activity's serial executor with the member ID as a string, so with a missing
		// extra the request asks for member "0".
		getActivity().autoCancel(new AutoCancelServiceFramework<String, Void, MemberProfile>(
				getActivity(), true) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected MemberProfile doInBackground(String... params) {
				MemberProfile data = null;
				createIPlatCokeService();
				try {
					data = mIPlatCokeService.getMemberProfile(params[0]);

				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return data;
			}

			@Override
			protected void onPostExecute(MemberProfile result) {
				super.onPostExecute(result);
				if (errorMessage != null) {
					// Also copies the error into FlagMemberinfo's static errorMessage.
					FlagMemberinfo.errorMessage = errorMessage;
					ShowMessage.showMessage(EditMemberInfo.this.getActivity(), errorMessage);
				} else {
					if (result != null) {
						setDate(result);
					} else
						ShowMessage.showMessage(EditMemberInfo.this.getActivity(), "暂无会员资料");
				}
				// Levels are requested only after the profile request ends, whatever its outcome,
				// so the two requests never overlap.
				getShopMemberLevels();
			}

		}.executeOnExecutor(getActivity()
				.getSerialExecutor(), Integer.toString(mMemberID)));
	}

	// 给控件赋值
	private void setDate(MemberProfile data) {
		mEtname.setText(data.Name);
		mEtphone.setText(data.Phone);
		mLevel = data.MemberLevel;
		mTvLevel.setText(data.MemberLevel);
		// Only a Sex of 1 checks the boy button; any other value checks the girl button.
		if (data.Sex == 1)
			rb_boy.setChecked(true);
		else
			rb_gril.setChecked(true);
	}

	private void showSelectNumberDialog() {
		// When levels are not loaded yet, this starts the load and shows nothing; the user has to
		// tap again after the list arrives.
		if (mLevels == null || mLevels.isEmpty()) {
			getShopMemberLevels();
			return;
		}
		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		lv.setOnItemClickListener(this);

		adapter = new NumbersAdapter();
		lv.setAdapter(adapter);

		// The popup is 4 px narrower than the level text and shifted 2 px right, leaving a 2 px
		// margin on each side. For a 300 px text it is 296 px wide and 200 px tall.
		popupWindow = new PopupWindow(lv, mTvLevel.getWidth() - 4, 200);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow dismisses on outside touches only when it has a background, so an empty
		// drawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mTvLevel, 2, -5);
	}

	/**
	 * Caches a row's text view so recycled rows skip findViewById.
	 */
	private class NumberViewHolder {
		public TextView tvNumber;
	}

	/**
	 * Reads mLevels directly, so row positions match the indexes that onItemClick uses.
	 */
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
			if (convertView == null) {
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(EditMemberInfo.this).inflate(
						R.layout.item_spinner_numbers, null);
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				convertView.setTag(mHolder);
			} else
				mHolder = (NumberViewHolder) convertView.getTag();
			// Each row shows only the level's name.
			mHolder.tvNumber.setText(mLevels.get(position).MemberLevel);
			return convertView;
		}
	}

	private void getShopMemberLevels() {
		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<MemberLevel>>(
				EditMemberInfo.this, true) {
			@Override
			protected ArrayList<MemberLevel> doInBackground(String... params) {
				createIPlatCokeService();
				ArrayList<MemberLevel> list = null;
				try {
					// Lets the service answer from its cache, so repeated opens need not refetch
					// the level list.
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
				if (errorMessage != null) {
					ShowMessage.showMessage(EditMemberInfo.this.getActivity(), errorMessage);
				} else {
					if (result != null) {
						// A null result keeps any earlier list.
						mLevels = result;
					}
				}
				super.onPostExecute(result);
			}

		}.execute());
	}

	private void addOrUpdateMember(String Name, String Sex, String Phone,
			String MemberID, String UserID, String ObjectID,
			String MemberNum, String MemberCardNum, String levelID) {
		autoCancel(new AutoCancelServiceFramework<String, Void, MemberItem>(
				this, true) {

			@Override
			protected MemberItem doInBackground(String... params) {
				createIPlatCokeService();
				try {
					// params[0] to params[8] follow the order of execute's arguments below.
					mIPlatCokeService.addOrUpdateMember(params[0], params[1],
							params[2], params[3], params[4], params[5],
							params[6], params[7], params[8]);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				// The service call's return value is not kept; the task's result comes from the
				// base class's doInBackground.
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(MemberItem result) {
				if (errorMessage != null) {
					ShowMessage.showMessage(EditMemberInfo.this, errorMessage,
							false);
				} else {
					ShowMessage.showMessage(EditMemberInfo.this,
							R.string.edit_success, true);
				}
				super.onPostExecute(result);
			}

		}.execute(Name, Sex, Phone, MemberID, UserID, ObjectID, MemberNum,
				MemberCardNum, levelID));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mLevels, the same list the adapter displays.
		String number = mLevels.get(position).MemberLevel;
		mTvLevel.setText(number);
		// Only the ID is submitted later; the name is for display.
		mLevelID = mLevels.get(position).ID;
		popupWindow.dismiss();
	}

}
