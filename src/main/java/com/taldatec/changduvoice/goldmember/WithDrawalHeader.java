/*
 * Builds the header of the withdrawal screen: an amount field, balance and limit texts, a detail
 * link and a withdraw button. The button is enabled only while the typed amount lies between the
 * minimum and the available cash of the WithdrawalInfo that setWithDrawalInfo supplies; before
 * that info arrives it stays disabled. Tapping it sends a WithdrawalRequest with an open id read
 * from preferences per account, the typed amount and a string resource. On any server response it
 * posts WithDrawalSucessEvent, logs analytics and finishes the owning activity. The owner attaches
 * the view returned by getHeadView.
 */
package com.taldatec.changduvoice.goldmember;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.WithDrawalSucessEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.goldmember.bean.WithdrawalInfo;
import com.taldatec.changduvoice.goldmember.request.WithdrawalRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WithDrawalHeader implements View.OnClickListener {
    private View headView = null;
    private WithdrawalActivity withdrawalActivity;
    private EditText editWithdrawalAmount;
    private TextView tvBalance;
    private TextView tvWithdrawal;
    private TextView tvWithdrawalAmountLimit;
    private TextView tvWithdrawalDetail;
    private WithdrawalInfo mWithDrawalInfo;

    public WithDrawalHeader(WithdrawalActivity activity) {
        this.withdrawalActivity = activity;
        initView();
        initListener();
    }

    private void initView() {
        // Inflated with no parent, so the owner must add it to its list or layout through
        // getHeadView.
        headView = withdrawalActivity.getLayoutInflater().inflate(R.layout.withdrawal_header, null);
        editWithdrawalAmount = (EditText) headView.findViewById(R.id.edit_withdrawal_amount);
        tvBalance = (TextView) headView.findViewById(R.id.tv_balance);
        tvWithdrawal = (TextView) headView.findViewById(R.id.tv_withdrawal);
        tvWithdrawalAmountLimit = (TextView) headView.findViewById(R.id.tv_withdrawal_amount_limit);
        tvWithdrawalDetail = (TextView) headView.findViewById(R.id.tv_withdrawal_detail);
    }

    private void initListener() {
        tvWithdrawal.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling must come after it; the button
        // starts disabled because no limits are known yet.
        tvWithdrawal.setClickable(false);
        editWithdrawalAmount.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String editVal = null;
                if (TextUtils.isEmpty(s.toString())) {
                    // An empty field is treated as "0", so clearing the text enables the button
                    // only if the minimum is zero or below.
                    editVal = "0";
                } else {
                    editVal = s.toString();
                }
                // Partial input such as "." is not a number and counts as out of range
                boolean inRange;
                try {
                    // Both bounds are inclusive: with cash "50" and minimum "10", typing "5" keeps
                    // the button disabled, "10" and "50" enable it, and "50.5" disables it again.
                    inRange = !TextUtils.isEmpty(editVal) && mWithDrawalInfo != null
                            && Double.valueOf(mWithDrawalInfo.getCashMoney()) >= Double.valueOf(editVal)
                            && Double.valueOf(editVal) >= Double.valueOf(mWithDrawalInfo.getMinCash());
                } catch (NumberFormatException e) {
                    inRange = false;
                }
                if (inRange) {
                    tvWithdrawal.setClickable(true);
                    tvWithdrawal.setBackgroundResource(R.drawable.shape_corner_withdrawal);
                } else {
                    tvWithdrawal.setClickable(false);
                    tvWithdrawal.setBackgroundResource(R.drawable.shape_corner_unwithdrawal);
                }
            }
        });
    }

    /**
     * Only the first message of each list is shown; setting new info does not re-check the current
     * amount, so the button state updates on the next edit.
     */
    public void setWithDrawalInfo(WithdrawalInfo mWithDrawalInfo) {
        this.mWithDrawalInfo = mWithDrawalInfo;
        if (mWithDrawalInfo != null) {
            if (mWithDrawalInfo.getCashMoneyMsg() != null && mWithDrawalInfo.getCashMoneyMsg().size() > 0) {
                tvBalance.setText(mWithDrawalInfo.getCashMoneyMsg().get(0));
            }
            if (mWithDrawalInfo.getMinCashMsg() != null && mWithDrawalInfo.getMinCashMsg().size() > 0) {
                tvWithdrawalAmountLimit.setText(mWithDrawalInfo.getMinCashMsg().get(0));
            }
            // The detail link appears only when there are withdrawal items to list.
            if (mWithDrawalInfo.getItems() != null && mWithDrawalInfo.getItems().size() > 0){
                tvWithdrawalDetail.setVisibility(View.VISIBLE);
            }else {
                tvWithdrawalDetail.setVisibility(View.GONE);
            }
            editWithdrawalAmount.setFocusable(true);
        }
    }

    private void withdrawal() {
        SystemUtil.hideKeyboard(tvWithdrawal);
        UserData userData = DbBusiness.getInstance().getUserData();
        String openId = "";
        if (userData != null) {
            // The open id is stored per account under "OpenId" plus the account; with no stored
            // user an empty id is sent.
            openId = PreferenceUtil.getString(withdrawalActivity, "OpenId" + userData.getAccount());
        }
        // The amount is sent exactly as typed, after the watcher has already held it within the
        // limits.
        final String amount = editWithdrawalAmount.getText().toString();
        String toWechat = withdrawalActivity.getString(R.string.forward);
        WithdrawalRequest withdrawalRequest = new WithdrawalRequest(openId, amount, toWechat);
        withdrawalRequest.request(new DefaultHttpListener<ResponseObjects.WithdrawalResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.WithdrawalResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    // The server message is shown only when the response has content, but the
                    // steps after it run for every response.
                    showServerMessage(withdrawalActivity, responseObject);
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("amount", amount);
                UmengEvent.onEvent(withdrawalActivity, ActionEvent.GOLD_MEMBER_WITHDRADAL, map);
                // Other screens learn of the withdrawal through this event before the activity
                // closes.
                EventBus.getDefault().post(new WithDrawalSucessEvent());
                withdrawalActivity.finish();
            }

            @Override
            public void onError(ResponseThrowable error) {
                // On error the activity stays open, so the user can correct the amount and tap
                // again.
                showServerErrorMessage(withdrawalActivity, error);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdrawal:
                withdrawal();
                break;
        }
    }

    /**
     * Returns the single view built in the constructor; every call gives the same instance.
     */
    public View getHeadView() {
        return headView;
    }
}
