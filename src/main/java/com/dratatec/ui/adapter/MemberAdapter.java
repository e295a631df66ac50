/*
 * Binds a list of MemberItem records to rows of a SwipeListView, showing name, phone, score,
 * balance and a sex icon for each member. The delete and call buttons share one click listener
 * that reads the row position from the button's tag, which getView rewrites on every bind. Delete
 * asks for confirmation and then runs a background request through the activity's serial executor.
 * On success it closes and dismisses the swiped row. Call starts a phone call to the member's
 * number, and the "more" button passes the position to the OnMoreBtCilckLister set through
 * setOnoreBtCilckLister.
 */
package com.dratatec.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.app.BaseActivity;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.view.swipelistview.SwipeListView;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter {

	private ArrayList<MemberItem> mData = null;

	private BaseActivity activity;
	/**
	 * Shared by every row, so it cannot hold a position itself and must rely on the Integer tag
	 * that getView puts on each button.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			case R.id.delete_bt:
				// Captured as final so the dialog's confirm callback deletes the row that was
				// tapped. The tag itself can change once the view is recycled for another
				// position.
				final int position = (Integer) paramView.getTag();
				new AlertDialog.Builder(activity).setMessage("确认删除?")
						.setTitle("提示")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The delete request is sent only from the confirm button. Cancel
								// just closes the dialog.
								deleteItem(position);
							}
						}).show();
				break;
			case R.id.ibtn_call:
				int index = (Integer) paramView.getTag();
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				String phoneNum = mData.get(index).Phone;
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNum));
				activity.startActivity(intent);
				break;
			}

		}
	};
	SwipeListView swipeListview;

	public MemberAdapter(BaseActivity instance, ArrayList<MemberItem> data,
			SwipeListView listView) {
		activity = instance;
		mData = data;
		swipeListview = listView;
	}

	public ArrayList<MemberItem> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A new row inflates the layout and finds its child views once, storing them in a
		// ViewHolder tag. A recycled row reuses that holder and only rebinds data.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_member_lv_item, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_member_name);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_member_phone);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_member_score);
			holder.tv_balance = (TextView) convertView
					.findViewById(R.id.tv_member_balance);
			holder.ibtn_call = (ImageView) convertView
					.findViewById(R.id.ibtn_call);
			holder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_member_icon_sex);
			holder.delete_bt = (Button) convertView
					.findViewById(R.id.delete_bt);
			holder.more_bt = (Button) convertView.findViewById(R.id.more_bt);
			holder.ibtn_call.setOnClickListener(listener);
			holder.delete_bt.setOnClickListener(listener);
			holder.more_bt.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(mData.get(position).Name);
		holder.tv_phone.setText(mData.get(position).Phone);
		holder.tv_score.setText(Integer.toString(mData.get(position).Score));
		holder.tv_balance.setText(Float.toString(mData.get(position).Balance));
		// A Sex of 1 picks one icon, and every other value, including 0 or unknown codes, picks
		// the other.
		if (mData.get(position).Sex == 1)
			holder.iv_sex.setImageResource(R.drawable.vip_manage_04);
		else
			holder.iv_sex.setImageResource(R.drawable.vip_manage_05);
		// Tags are written on each bind because a recycled view may have shown a different
		// position before.
		holder.ibtn_call.setTag(Integer.valueOf(position));
		holder.ibtn_call.setTag(R.string.vip, holder);
		holder.delete_bt.setTag(Integer.valueOf(position));

		// A new listener is created on every bind so that it captures this row's position.
		// onMoreBtCilckLister must be set before the button can be tapped.
		holder.more_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onMoreBtCilckLister.onButtonClick(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView tv_name = null;
		public TextView tv_phone = null;
		public TextView tv_score = null;
		public TextView tv_balance = null;
		public ImageView ibtn_call = null;
		public ImageView iv_sex = null;
		public Button delete_bt;
		public Button more_bt;
	}

	public OnMoreBtCilckLister onMoreBtCilckLister;

	public void setOnoreBtCilckLister(OnMoreBtCilckLister onMoreBtCilckLister) {
		this.onMoreBtCilckLister = onMoreBtCilckLister;
	}

	public interface OnMoreBtCilckLister {
		void onButtonClick(int position);
	}

	/**
	 * Sends the member's ID as a string to delMember off the UI thread, then reports the result on
	 * the UI thread. The task is registered with the activity's autoCancel.
	 */
	private void deleteItem(final int position) {
		AutoCancelServiceFramework<String, Void, Void> deleteTask = new AutoCancelServiceFramework<String, Void, Void>(
				activity, true) {

			@Override
			protected Void doInBackground(String... params) {
				createIPlatCokeService();
				try {
					mIPlatCokeService.delMember(params[0]);
				} catch (NetReqException e) {
					e.printStackTrace();
					// A failure is recorded in errorMessage instead of being thrown, so
					// onPostExecute can show it on the UI thread.
					errorMessage = e.getErrorMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A null errorMessage is the only success signal, since doInBackground always
				// returns null.
				if (errorMessage != null) {
					ShowMessage.showMessage(activity, errorMessage,false);
				} else {
					ShowMessage.showMessage(activity,
							R.string.delete_success,true);
					// The swipe is closed before dismiss runs on the same position, so the row
					// animates out from its closed state.
					swipeListview.closeAnimate(position);
					swipeListview.dismiss(position);
				}
				super.onPostExecute(result);
			}
		};
		// The serial executor runs deletions one at a time in the order they were confirmed. The
		// MemberID is read now, at submission, not when the task runs.
		activity.autoCancel(deleteTask.executeOnExecutor(activity.getSerialExecutor(),
				String.valueOf(mData.get(position).MemberID)));
	}

}
