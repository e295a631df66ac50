/*
 * Collects a recharge for the member whose id arrives as the "MemberId" intent extra: a type from
 * a radio group, an amount, an optional bonus amount and a note. submit checks the amount and the
 * member id, then recharge sends them with the stored session key on a background task. The
 * outcome is shown as a message: the network error, the server's own message, a success text, or
 * an unknown-error text when nothing came back.
 */
package com.dratatec.cantinbooking.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ShowMessage;

public class RechargeActivity extends CBActivity {

    /**
     * 0 means no member; submit refuses to send unless this is above 0.
     */
    private int memberId = 0;
    private EditText amount_et;
    private EditText note_et;

    private EditText presenter_amount_et;

    private RadioGroup select_type_rg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        dealHeader();
        initView();
        memberId = getIntent().getIntExtra("MemberId", 0);
    }

    private void initView() {
        select_type_rg = getView(R.id.recharge_select_type_rg);
        amount_et = getView(R.id.recharge_amount_et);
        note_et = getView(R.id.recharge_note_et);
        presenter_amount_et = getView(R.id.recharge_presenter_amount_et);
    }

    /**
     * 提交
     */
    public void submit(View view) {
        int type = 0;
        // Type 1 only when the recharge button is checked; any other button, or none checked (-1),
        // sends 0.
        int checkedId = select_type_rg.getCheckedRadioButtonId();
        if (checkedId == R.id.recharge_select_recharge_rb) {
            // 充值
            type = 1;
        } else {
            type = 0;
        }

        String amout_str = amount_et.getText().toString();
        if (!TextUtils.isEmpty(amout_str)) {
            float amount;
            try {
                amount = Float.parseFloat(amout_str);
            } catch (NumberFormatException e) { // a lone "." is no amount
                ShowMessage.showMessage(getActivity(), "请输入充值金额");
                return;
            }
            // Zero and negative amounts are rejected, so "0" and "0.00" both stop here.
            if (amount <= 0) {
                ShowMessage.showMessage(getActivity(), "充值金额需大于0元");
                return;
            }

            String presenter_str = presenter_amount_et.getText().toString();
            // An empty bonus field, or a lone ".", sends 0.
            float presenter_amount = 0.0f;
            if (!TextUtils.isEmpty(presenter_str)) {
                try {
                    // An unparsable bonus is ignored and 0 is sent.
                    presenter_amount = Float.parseFloat(presenter_str);
                } catch (NumberFormatException e) {
                }
            }

            String note = note_et.getText().toString();
            // The amount is checked before the member, so a screen with neither shows the amount
            // message first.
            if (memberId > 0) {
                recharge(Integer.toString(memberId), type, amount, presenter_amount, note);
            } else {
                ShowMessage.showMessage(getActivity(), "会员不存在");
                return;
            }
        } else {
            ShowMessage.showMessage(getActivity(), "请输入充值金额");
            return;
        }
    }

    /**
     * 充值
     */
    private void recharge(final String memberID, final int type, final float amount, final float presenter_amount, final String note) {
        // A NetReqException message takes priority; otherwise result.state 0 means success and any
        // other state shows the server's message. A null result with no error shows the
        // unknown-error text.
        autoCancel(new AutoCancelServiceFramework<Void, Void, StateAnalysis>(getActivity(), true) {

            @Override
            protected StateAnalysis doInBackground(Void... params) {
                createIPlatCokeService();
                StateAnalysis state = null;
                try {
                    // The first argument is the session key from ELSharePrefence; the rest are the
                    // validated form values.
                    state = mIPlatCokeService.recharge(
                            ELSharePrefence.getInstance().getSessionKey(),
                            memberID, type, amount, presenter_amount, note);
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
                    ShowMessage.showMessage(getActivity(), errorMessage);
                } else if (result != null) {
                    if (result.state == 0) {
                        ShowMessage.showMessage(getActivity(), "充值成功");
                    } else {
                        ShowMessage.showMessage(getActivity(), result.message);
                    }
                } else {
                    ShowMessage.showMessage(getActivity(), "未知错误");
                }
            }
        }.executeOnExecutor(getParallelExecutor()));
    }

    private void dealHeader() {
        TakeoutHeader header = new TakeoutHeader(this, new TakeoutHeader.HeaderOnClick() {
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
        // INVISIBLE hides the right button but keeps its space in the header layout.
        header.h_right.setVisibility(View.INVISIBLE);
        header.h_center.setText("充值");
    }
}
