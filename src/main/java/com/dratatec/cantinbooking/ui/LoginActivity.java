/*
 * Runs the login screen, which can start in one of three ways. If the intent carries a "sid"
 * extra, it does a single-sign-on login. On a first start it opens the help screen instead.
 * Otherwise it shows a username/password form with remember-password and auto-login checkboxes and
 * a drop-down of saved users. Either login path stores the returned session fields in
 * ELSharePrefence, then calls getTabelType, which fills MainActivity.tabelTypeList, opens
 * MainActivity and finishes this activity. The login request, the table-type fetch and the
 * navigation always run in that order.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatec.app.ELApplication;
import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TabelTypeItem;
import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.ViewHolder;
import com.dratatec.utils.Contant;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

public class LoginActivity extends CBActivity {

	public static final String KEY_USERNAME = "userName";

	public static final String KEY_PASSWORD = "password";

	public static final String KEY_AUTO_LOGIN = "auto_login";

	public static final String KEY_REMEBER_PWD = "remeber_password";

	public static final int FLAG_RETRY = 2;

	/**
	 * Saved users that back the drop-down; it is reloaded from ELProperties in autoLogin and
	 * onResume.
	 */
	private ArrayList<ELProperties.UserBean> mList = new ArrayList<ELProperties.UserBean>();

	private PopupWindow mPopup;

	/**
	 * Tracks whether the popup is on screen; the show_pop click sets it and the dismiss listener
	 * clears it, so one button both opens and closes the list.
	 */
	private boolean mShowing;

	/**
	 * Ensures initPopup runs at most once, and only after the saved-user list is non-empty.
	 */
	private boolean mInitPopup;

	/**
	 * Launch mode read from the "flag" extra, defaulting to 1; autoLogin sends a request only when
	 * it is 1, so a launch with FLAG_RETRY (2) fills the form but waits for the user.
	 */
	private int flag = 1;

	private ListView mListView;

	private PopListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contant.initScreent(this);
		// When a previous version is recorded and differs from the running one, the first-start
		// state is set again for the current version and auto login is switched off, so an
		// upgraded install does not log in silently.
		if (!ELSharePrefence.getInstance().getOldVersion().equals(getNowVersion()) && ELSharePrefence.getInstance().getOldVersion().length() > 0) {
			ELSharePrefence.getInstance().setFirstStar(true, getNowVersion());
			ELProperties.getInstance().put(LoginActivity.KEY_AUTO_LOGIN, "false");
		}
		String SSO_key = getIntent().getStringExtra("sid");
		if (!TextUtils.isEmpty(SSO_key)) {
			setContentView(R.layout.activity_sso_login);
			dealHeader();
			toSSOLogin(SSO_key);
			ELApplication.ssoLogin = true;

		} else {
			// Form widgets are created only in this branch, so the SSO branch must not reach
			// initView or autoLogin.
			if (ELSharePrefence.getInstance().isFirstStar()) {
				toActivity(HelpActivity.class, null);
				this.finish();
			} else {

				setContentView(R.layout.activity_login);
				flag = getIntent().getIntExtra("flag", 1);
				initView();
				autoLogin();
			}
		}
	}

	private EditText et_username = null;

	private EditText et_pwd = null;

	private Button btn_login = null;

	private TextView tv_fpwd = null;

	private CheckBox cb_auto_login = null;

	private CheckBox cb_remeber_pwd = null;

	private void initView() {
		OHeaderView headerView = new OHeaderView(getActivity());
		headerView.ibtn_left.setVisibility(View.GONE);
		headerView.ibtn_right.setVisibility(View.GONE);
		headerView.tv_title.setText(R.string.login);

		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_fpwd = (TextView) findViewById(R.id.tv_forget_pwd);
		cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
		cb_remeber_pwd = (CheckBox) findViewById(R.id.cb_remeber_pwd);
		cb_auto_login.setOnCheckedChangeListener(checkedChangeListener);
		cb_remeber_pwd.setOnCheckedChangeListener(checkedChangeListener);
		btn_login.setOnClickListener(listener);
		tv_fpwd.setOnClickListener(listener);
		show_pop = (ImageView) findViewById(R.id.show_pop);
		show_pop.setOnClickListener(listener);
	}

	/**
	 * Shared click handler for the drop-down arrow and the login button, told apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_pop:

				// The popup is built lazily because its size comes from the username field, whose
				// width and height are known only after layout.
				if (mList != null && mList.size() > 0) {
					if (!mInitPopup) {
						mInitPopup = true;
						initPopup();
					}
				}
				if (mPopup != null) {
					if (!mShowing) {
						show_pop.setImageResource(R.drawable.fyg);
						mPopup.showAsDropDown(et_username, 0, 0);
						mShowing = true;
					} else {
						mPopup.dismiss();
					}
				}
				break;

			case R.id.btn_login:
				String userName = et_username.getText().toString().trim();
				String password = et_pwd.getText().toString().trim();
				// Input is trimmed first, so whitespace-only entries count as empty and no request
				// is sent.
				if (userName.equals("") || password.equals("")) {
					ShowMessage.showMessage(LoginActivity.this.getActivity(), R.string.username_or_pwd_not_null, false);
				} else {
					toLogin(userName, password, null);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps auto login from being on without remember-password: checking auto login also checks
	 * remember-password, and unchecking remember-password also unchecks auto login. Each change is
	 * persisted as the string "true" or "false".
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			switch (buttonView.getId()) {

			case R.id.cb_auto_login:

				if (isChecked) {
					cb_remeber_pwd.setChecked(isChecked);
				}

				ELProperties.getInstance().put(KEY_AUTO_LOGIN, isChecked + "");
				break;

			case R.id.cb_remeber_pwd:

				if (!isChecked) {
					cb_auto_login.setChecked(isChecked);
				}

				ELProperties.getInstance().put(KEY_REMEBER_PWD, isChecked + "");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores the checkbox state and saved credentials from ELProperties. The fields are filled
	 * only when at least one saved user exists.
	 */
	private void autoLogin() {
		boolean autoLogin = ELProperties.getInstance().getBooleanProperty(KEY_AUTO_LOGIN, false);
		boolean remeberPwd = ELProperties.getInstance().getBooleanProperty(KEY_REMEBER_PWD, false);
		String userName = ELProperties.getInstance().getProperty(KEY_USERNAME, "");
		String passWord = ELProperties.getInstance().getProperty(KEY_PASSWORD, "");
		if (autoLogin) {
			// 保存密码 默认密码
			mList = ELProperties.getInstance().getUserList();
			cb_auto_login.setChecked(true);
			if (mList != null && mList.size() > 0) {
				et_username.setText(userName);
				et_pwd.setText(passWord);
			}
			// With auto login on and flag 1, the restored (possibly empty) field values are sent
			// straight to toLogin.
			if (flag == 1) {
				toLogin(et_username.getText().toString().trim(), et_pwd.getText().toString().trim(), null);
			}
		}
		if (remeberPwd) {
			cb_remeber_pwd.setChecked(true);
			if (mList != null && mList.size() > 0) {
				et_username.setText(userName);
				et_pwd.setText(passWord);
			}
		}
	}

	/**
	 * Logs in on the parallel executor. userName, password and SSO_key arrive as params[0],
	 * params[1] and params[2]; this class always passes null for SSO_key.
	 */
	private void toLogin(final String userName, final String password, String SSO_key) {

		autoCancel(new AutoCancelServiceFramework<String, Void, UserItem>(getActivity(), true) {

			@Override
			protected UserItem doInBackground(String... params) {
				UserItem item = null;
				createIPlatCokeService();
				try {
					item = mIPlatCokeService.toLogin(params[0], params[1], params[2]);
				} catch (NetReqException e) {
					e.printStackTrace();
					// A NetReqException leaves item null and records errorMessage; onPostExecute
					// branches on errorMessage, not on the result.
					errorMessage = e.getErrorMessage();
				}
				return item;
			}

			@Override
			protected void onPostExecute(UserItem result) {
				super.onPostExecute(result);

				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage);
				} else {
					ELSharePrefence.getInstance().setSessionKey(result.SessionKey);
					ELSharePrefence.getInstance().setUserID(result.AdminId + "");
					ELSharePrefence.getInstance().setUserName(result.Name);
					ELSharePrefence.getInstance().setShopName(result.ShopName);
					ELSharePrefence.getInstance().setUserType(result.AdminType);
					// The username is always saved, but the password is saved and added to the
					// drop-down list only when remember-password is set at the moment the response
					// arrives.
					ELProperties.getInstance().put(KEY_USERNAME, userName);
					if (ELProperties.getInstance().getBooleanProperty(KEY_REMEBER_PWD, false)) {
						ELProperties.getInstance().put(KEY_PASSWORD, password);
						ELProperties.getInstance().insertUser(userName, password);
					}
					// Navigation to MainActivity happens inside getTabelType, so a login is
					// complete only after the table types have loaded.
					getTabelType();
					ELApplication.getInstance().saveUser(result);
				}
			}
		}.executeOnExecutor(getParallelExecutor(), userName, password, SSO_key));
	}

	/**
	 * Same flow as toLogin, but the only credential is the "sid" token. The login fields are not
	 * saved because this path has no form.
	 */
	private void toSSOLogin(final String SSO_key) {

		autoCancel(new AutoCancelServiceFramework<String, Void, UserItem>(getActivity(), true) {

			@Override
			protected UserItem doInBackground(String... params) {
				UserItem item = null;
				createIPlatCokeService();
				try {
					item = mIPlatCokeService.toSSOLogin(params[0]);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return item;
			}

			@Override
			protected void onPostExecute(UserItem result) {
				super.onPostExecute(result);
				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage);
				} else {
					ELSharePrefence.getInstance().setSessionKey(result.SessionKey);
					ELSharePrefence.getInstance().setUserID(result.AdminId + "");
					ELSharePrefence.getInstance().setUserName(result.Name);
					ELSharePrefence.getInstance().setShopName(result.ShopName);
					ELSharePrefence.getInstance().setUserType(result.AdminType);
					ELProperties.getInstance().getBooleanProperty(KEY_REMEBER_PWD, false);
					getTabelType();
					ELApplication.getInstance().saveUser(result);
				}
			}
		}.executeOnExecutor(getParallelExecutor(), new String[] { SSO_key }));
	}

	/**
	 * Fetches the table types on the serial executor. Only types with IsRelatedToObject == 1
	 * replace the contents of MainActivity.tabelTypeList.
	 */
	private void getTabelType() {

		autoCancel(new AutoCancelServiceFramework<String, Void, ArrayList<TabelTypeItem>>(getActivity(), true) {

			@Override
			protected ArrayList<TabelTypeItem> doInBackground(String... params) {
				createIPlatCokeService();
				ArrayList<TabelTypeItem> list = null;
				try {
					list = mIPlatCokeService.getTabelTypeList();
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<TabelTypeItem> result) {
				super.onPostExecute(result);

				if (errorMessage != null) {
					ShowMessage.showMessage(getActivity(), errorMessage);
				} else {
					if (result != null) {
						MainActivity.tabelTypeList.clear();
						for (TabelTypeItem item : result) {
							if (item.IsRelatedToObject == 1) { // 1： 需要 配合台位。
								MainActivity.tabelTypeList.add(item);
							}
						}
					}
					// A null list with no error still leads to MainActivity, and the previous
					// contents of tabelTypeList are kept.
					toActivity(MainActivity.class, null);
					getActivity().finish();
				}
			}
		}.executeOnExecutor(getSerialExecutor(), new String[] {}));
	}

	private ImageView show_pop;

	/**
	 * Builds the drop-down under the username field. Tapping a row copies that user's name and
	 * password into the form.
	 */
	private void initPopup() {
		// 第一步，布置好你的view，不一定用xml形式，也可以用代码去new 出来
		mAdapter = new PopListAdapter(getApplicationContext(), mList);
		mListView = new ListView(LoginActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mList != null) {
					et_username.setText(mList.get(position).getUsername());
					et_pwd.setText(mList.get(position).getPassword());
				}
				mPopup.dismiss();
			}
		});
		// Each row is as tall as the username field (see getView), so the height is the field
		// height times the user count; for example, 3 users with a 48px field give 144px.
		int height = et_username.getHeight() * mList.size();
		int width = et_username.getWidth();
		// 第二步，生成一个PopupWindow对象
		mPopup = new PopupWindow(mListView, width, height, true);
		// 第三步，配置PopupWindow的一些属性
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));

		// On dismiss the arrow icon is reset and the popup is resized from the current list size,
		// so after a deletion the next opening fits the remaining rows.
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mShowing = false;
				show_pop.setImageResource(R.drawable.fyf);
				mPopup.setWidth(et_username.getWidth());
				mPopup.setHeight(et_username.getHeight() * mList.size());
			}
		});
	}

	/**
	 * Lists saved usernames with a delete icon on each row; it shares the list it was given rather
	 * than copying it.
	 */
	private class PopListAdapter extends BaseAdapter {
		ArrayList<ELProperties.UserBean> mList;
		Context c;

		public PopListAdapter(Context c, ArrayList<ELProperties.UserBean> mList) {
			this.c = c;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			if (mList.size() == 0) {
				return 0;
			} else {
				return mList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(c).inflate(R.layout.user_list_item, parent, false);
			}
			RelativeLayout layout = ViewHolder.get(convertView, R.id.user_list_item_rr);
			TextView user_tv = ViewHolder.get(convertView, R.id.user_tv);
			ImageView delete_img = ViewHolder.get(convertView, R.id.delete_img);

			// Rows are forced to the username field's height, which is what keeps the height
			// computed in initPopup accurate.
			ViewGroup.LayoutParams parm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, et_username.getHeight());
			user_tv.setLayoutParams(parm);
			user_tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			user_tv.setText(mList.get(position).getUsername());
			delete_img.setOnClickListener(deleteLister);
			// The row position is stored as the tag so the shared delete listener knows which
			// entry to remove.
			delete_img.setTag(position);
			return convertView;
		}

		View.OnClickListener deleteLister = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the tagged user both from ELProperties (by id) and from the in-memory
				// list, then refreshes and closes the popup.
				int pos = (Integer) v.getTag();
				ELProperties.getInstance().deleteUser(mList.get(pos).getId() + "");
				mList.remove(pos);
				notifyDataSetChanged();
				mPopup.dismiss();
				if (mList.size() == 0) {
					if (mPopup.isShowing()) {
						mPopup.dismiss();
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Outside SSO mode, this reloads the saved users and refills the fields each time the
		// screen returns to the foreground; the form views exist only in that mode.
		if (!ELApplication.ssoLogin) {
			ELProperties.getInstance().initPop();
			mList = ELProperties.getInstance().getUserList();

			if (mList != null && mList.size() > 0) {
				et_username.setText(ELProperties.getInstance().getProperty(KEY_USERNAME, ""));
				et_pwd.setText(ELProperties.getInstance().getProperty(KEY_PASSWORD, ""));
			}
		}

	}

	/**
	 * Sets up the SSO header: the left button closes the activity, the right button is hidden, and
	 * the title is a fixed string.
	 */
	private void dealHeader() {
		// 自定义的头文件
		TakeoutHeader header = new TakeoutHeader(this, new TakeoutHeader.HeaderOnClick() {
			// 实现header接口设置标题栏点击事件
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.header_takout_left_bt:
					finish();
					break;

				default:
					break;
				}
			}
		});
		header.h_center.setText("示例平台");
		header.h_right.setVisibility(View.INVISIBLE);
	}

}
