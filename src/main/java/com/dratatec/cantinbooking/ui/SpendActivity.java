/*
 * Records a spend for one member: a required amount, an optional part paid from the member's
 * balance, and a note. The member id comes from the launching intent. A positive balance amount
 * shows the verification-code area. getVerificationCode asks the server to text a code for that
 * balance and, on success, starts a 60-second countdown on its button through mHandler. submit
 * checks the inputs and sends the spend in the background, closing the screen when the server
 * answers with state 0. onDestroy drops any pending countdown messages.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.cantinbooking.analysis.bean.VerificationCodeAnalysis;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ShowMessage;

/**
 * 消费界面
 * 
 */
public class SpendActivity extends CBActivity {
	// 消费金额
	EditText spend_amount_et;
	// 使用余额支付
	EditText spend_use_amount_et;
	// 消费备注
	EditText spend_note_et;

	Button spend_getVerificationCode;

	// 验证码输入
	EditText spend_verification_code_et;

	// 验证码区域
	RelativeLayout spend_verification_code_rl;

	/**
	 * Zero means no member was passed. Neither submit nor getVerificationCode sends a request
	 * unless this is positive.
	 */
	private int memberId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spend);
		// A missing "MemberId" extra gives 0, which later shows "会员不存在" instead of sending a
		// request.
		memberId = getIntent().getIntExtra("MemberId", 0);
		dealHeader();
		initView();
	}

	private void initView() {
		spend_amount_et = getView(R.id.spend_amount_et);
		spend_use_amount_et = getView(R.id.spend_use_amount_et);
		spend_note_et = getView(R.id.spend_note_et);
		spend_getVerificationCode = getView(R.id.spend_getVerificationCode);
		spend_verification_code_et = getView(R.id.spend_verification_code_et);
		spend_verification_code_rl = getView(R.id.spend_verification_code_rl);
		// Reads the field itself rather than s. For example, "5" shows the code area, while "0",
		// "0.0" or an empty field hide it.
		spend_use_amount_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String use_amount_str = spend_use_amount_et.getText().toString();
				if (TextUtils.isEmpty(use_amount_str)) {
					spend_verification_code_rl.setVisibility(View.GONE);
				}else {
					try {
						if (Float.parseFloat(use_amount_str) > 0) {
							spend_verification_code_rl.setVisibility(View.VISIBLE);
						}else {
							spend_verification_code_rl.setVisibility(View.GONE);
						}
					} catch (NumberFormatException e) { // a lone "." is no amount yet
						spend_verification_code_rl.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * The checks run in order: the amount is present and numeric, then it is above 0, then the
	 * code area's visibility decides whether a balance part and a code are sent.
	 */
	public void submit(View view) {
		if (TextUtils.isEmpty(spend_amount_et.getText().toString())) {
			ShowMessage.showMessage(getActivity(), "请输入消费金额");
		}else {
			float spend_amount;
			try {
				spend_amount = Float.parseFloat(spend_amount_et.getText().toString());
			} catch (NumberFormatException e) { // a lone "." is no amount
				ShowMessage.showMessage(getActivity(), "请输入消费金额");
				return;
			}
			if(spend_amount <= 0){
				ShowMessage.showMessage(getActivity(), "消费金额需大于0元");
			}else {
				// Stays 0 when the code area is hidden, so a spend without a code never carries a
				// balance part.
				float spend_use_amount = 0.0f;
				String note = spend_note_et.getText().toString();
				if(spend_verification_code_rl.getVisibility()==View.VISIBLE){
					// The server checks the code that it sent to the member's phone.
					String code = spend_verification_code_et.getText().toString();
					// Only the length is checked here. For example, "12345" shows "验证码错误" and
					// sends nothing.
					if (code.length()==6) {
						if(memberId > 0){
							spend_use_amount = Float.parseFloat(spend_use_amount_et.getText().toString());
							// This screen always sends orderId as 0.
							spend(Integer.toString(memberId), 0, spend_amount, spend_use_amount, note, code);
						}else {
							ShowMessage.showMessage(getActivity(), "会员不存在");
						}
					}else {
						ShowMessage.showMessage(getActivity(), "验证码错误");
					}
				}else {
					if(memberId > 0){
						spend(Integer.toString(memberId), 0, spend_amount, spend_use_amount, note, "");
					}else {
						ShowMessage.showMessage(getActivity(), "会员不存在");
					}
				}
			}
		}
	}
	
	/**
	 * With an empty balance field nothing is requested and no message is shown.
	 */
	public void getVerificationCode(View view){
		if (memberId > 0) {
			String balance_str = spend_use_amount_et.getText().toString();
			if(!TextUtils.isEmpty(balance_str)){
				float blance = Float.parseFloat(balance_str);
				getVerificationCode(memberId, blance);
			}
		}else {
			ShowMessage.showMessage(getActivity(), "会员不存在");
		}
	}

	/**
	 * A NetReqException in the background sets errorMessage, which onPostExecute checks first.
	 * Otherwise state 0 counts as success and any other state shows the server's message.
	 */
	private void spend(final String memberID,final int orderId,final float amount,final float user_balance,final String note,final String code) {
		AutoCancelServiceFramework<Void, Void, StateAnalysis> task = new AutoCancelServiceFramework<Void, Void, StateAnalysis>(this.getActivity(), true) {

			@Override
			protected StateAnalysis doInBackground(Void... params) {
				createIPlatCokeService();
				StateAnalysis state = null;
				try {
					// The session key stored in ELSharePrefence goes with every request.
					state = mIPlatCokeService.spend(ELSharePrefence.getInstance().getSessionKey(), memberID, orderId, amount, user_balance, note, code);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return state;
			}

			@Override
			protected void onPostExecute(StateAnalysis result) {
				super.onPostExecute(result);
				if (errorMessage != null) {
					ShowMessage.showMessage(SpendActivity.this.getActivity(), errorMessage);
				} else {
					if (result != null) {
						if (result.state == 0) {
							ShowMessage.showMessage(SpendActivity.this.getActivity(), "消费成功");
							// Success closes the screen, so the same spend cannot be submitted
							// again from it.
							SpendActivity.this.getActivity().finish();
						} else {
							ShowMessage.showMessage(SpendActivity.this.getActivity(), result.message+","+"消费失败");
						}
					} else {
						ShowMessage.showMessage(SpendActivity.this.getActivity(), "未知错误，消费失败");
					}
				}
			}
		
		};
		autoCancel(task.executeOnExecutor(this.getParallelExecutor(), new Void[] {}));
	}
	
	/**
	 * On state 0 the button is disabled and message 1 starts the countdown. A failure leaves the
	 * button usable.
	 */
	private void getVerificationCode(final int memberID,final float use_balance) {
		AutoCancelServiceFramework<Void, Void, VerificationCodeAnalysis> task = new AutoCancelServiceFramework<Void, Void, VerificationCodeAnalysis>(this.getActivity(), true) {

			@Override
			protected VerificationCodeAnalysis doInBackground(Void... params) {
				createIPlatCokeService();
				VerificationCodeAnalysis state = null;
				try {
					state = mIPlatCokeService.getVerificationCode(ELSharePrefence.getInstance().getSessionKey(), memberID, use_balance);
				} catch (NetReqException e) {
					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}
				return state;
			}

			@Override
			protected void onPostExecute(VerificationCodeAnalysis result) {
				super.onPostExecute(result);
				if (errorMessage != null) {
					ShowMessage.showMessage(SpendActivity.this.getActivity(), errorMessage);
				} else {
					if (result != null) {
						if (result.state == 0) {
							// The button stays unclickable until the handler's countdown reaches
							// zero and re-enables it.
							spend_getVerificationCode.setClickable(false);
							ShowMessage.showMessage(SpendActivity.this.getActivity(), "操作成功，请查看手机短信验证码");
							mHandler.sendEmptyMessage(1);
						} else {
							ShowMessage.showMessage(SpendActivity.this.getActivity(), result.message);
						}
					} else {
						ShowMessage.showMessage(SpendActivity.this.getActivity(), "未知错误");
					}
				}
			}
		};
		autoCancel(task.executeOnExecutor(this.getParallelExecutor(), new Void[] {}));
	}

	private void dealHeader() {
		TakeoutHeader header = new TakeoutHeader(this, new TakeoutHeader.HeaderOnClick() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.header_takout_left_bt:
					SpendActivity.this.finish();
					break;
				case R.id.header_takout_right_bt:
					SpendActivity.this.startActivity(new Intent(
							SpendActivity.this, TakeoutOrderDetailsActivity.class));
					break;
				}
			}
		});
		header.h_center.setText("消费");
		header.h_right.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shared countdown state: each tick decrements it, and it resets to COUNTDOWN at zero so the
	 * next request starts from 60 again.
	 */
	int countdown = COUNTDOWN;
	String reget = "重新获取";
	/**
	 * Messages 1 and 2 alternate. Message 1 updates the label and decrements, and message 2
	 * schedules the next 1 one second later. Starting at 60, the label shows "重新获取:60" down to
	 * ":1", then the next tick restores "重新获取" and re-enables the button.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (countdown <= 0) {
					spend_getVerificationCode.setClickable(true);
					spend_getVerificationCode.setText(reget);
					countdown = COUNTDOWN;
					return;
				} else {
					spend_getVerificationCode.setText(reget + ":" + countdown);
				}
				countdown--;
				mHandler.sendEmptyMessage(2);
				break;
			case 2:
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
		};
	};

	static final int COUNTDOWN = 60;

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null); // the countdown ends with the screen
		super.onDestroy();
	}
}
