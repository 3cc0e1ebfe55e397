/*
 * Shows a dialog-styled Activity that confirms a voice purchase and sends the payment. showDialog
 * passes a VoiceConfirmationBean and a place id through the Intent, and onCreate restores them
 * before initView shows the price and balance. Pressing ok runs wholeBuy, which may save an
 * auto-pay record and then sends a VoicePayRequest. A response with data refreshes login, posts a
 * BuySucessEvent and closes the screen. An error shows the server message and, for code 10011,
 * also opens RechargeActivity.
 */
package com.taldatec.changduvoice.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.detail.request.VoicePayRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;

public class WholeBuyDialog extends Activity implements View.OnClickListener{
    private TextView mNeedCoin;
    private TextView mAccountMoney;
    private CheckBox mCheckBox;
    private Button mCancel;
    private Button mOk;
    private VoiceConfirmationBean mVoiceConfirmationBean;
    /**
     * Defaults to 0 when the extra is absent and is forwarded unchanged to VoicePayRequest.
     */
    private int mPlaceId;

    public static void showDialog(Context context,VoiceConfirmationBean bean,int placeId) {
        Intent intent = new Intent(context, WholeBuyDialog.class);
        intent.putExtra("PAY_TIP_DATA", bean);
        intent.putExtra("PLACEID", placeId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_tips);
        if (getIntent() != null) {
            mVoiceConfirmationBean = (VoiceConfirmationBean) getIntent().getSerializableExtra("PAY_TIP_DATA");
            mPlaceId = getIntent().getIntExtra("PLACEID",0);
        }
        initView();
    }

    private void initView() {
        mNeedCoin = (TextView) findViewById(R.id.need_coin);
        mAccountMoney = (TextView) findViewById(R.id.account_money);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mCheckBox.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mOk = (Button) findViewById(R.id.ok);
        mOk.setOnClickListener(this);
        mCheckBox.setChecked(true);
        if(mVoiceConfirmationBean != null) {
            // Pay type 2 shows the book-level price from getBookNeedCoin with the total wording.
            // Any other type shows getNeedCoin with the plain wording.
            if (mVoiceConfirmationBean.getBookPayType() == 2){
                mNeedCoin.setText(getString(R.string.pay_tip_need_coin_total, mVoiceConfirmationBean.getBookNeedCoin()));
            }else{
                mNeedCoin.setText(getString(R.string.pay_tip_need_coin, mVoiceConfirmationBean.getNeedCoin()));
            }
            mAccountMoney.setText(getString(R.string.pay_tip_account_money, mVoiceConfirmationBean.getAccountMoney(), mVoiceConfirmationBean.getGiftMoney()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                UmengEvent.onEvent(this, ActionEvent.PURCHASE_TIPS_CANCEL);
                finish();
                break;
            case R.id.ok:
                UmengEvent.onEvent(this, ActionEvent.PURCHASE_TIPS_PAY);
                wholeBuy();
                break;
            // Tapping the check box only logs an event; wholeBuy reads its state when ok is
            // pressed.
            case R.id.checkBox:
                UmengEvent.onEvent(this, ActionEvent.PURCHASE_TIPS_NO_NEXT);
                break;
        }
    }

    private void wholeBuy(){
        // With no bean nothing is sent and the screen stays open.
        if (mVoiceConfirmationBean != null){
            if(mCheckBox.isChecked()) {
                //插入自动支付
                if(!TextUtils.isEmpty(mVoiceConfirmationBean.getBookId())) {
                    AutoPay autoPay = new AutoPay(mVoiceConfirmationBean.getBookId(), true);
                    DbBusiness.getInstance().insertOrReplaceAutoPay(autoPay);
                }
            }
            // The request carries the book id, voice index, pay type and place id. Any auto-pay
            // row above is already stored before it is sent.
            VoicePayRequest voicePayRequest = new VoicePayRequest(mVoiceConfirmationBean.getBookId(), mVoiceConfirmationBean.getVoice_index(), mVoiceConfirmationBean.getBookPayType(), mPlaceId);
            voicePayRequest.request(new DefaultHttpListener<ResponseObjects.VoicePayResponseObject>() {

                @Override
                public void onResponse(ResponseObjects.VoicePayResponseObject object) {
                    // login runs on every response, including an empty one. The event and finish
                    // happen only when ResponseObjectUtil finds data, so an empty response leaves
                    // the dialog open.
                    AccountBusiness.login();
                    if (!ResponseObjectUtil.isEmpty(object)) {
                        EventBus.getDefault().post(new BuySucessEvent(mVoiceConfirmationBean.getBookId(), mVoiceConfirmationBean.getVoice_index(), mVoiceConfirmationBean.getBookPayType()));
                        finish();
                    }
                }

                @Override
                public void onError(ResponseThrowable throwable) {
                    // The server message is always shown. Code 10011 also starts RechargeActivity
                    // on top, and this dialog is not finished, so it remains underneath.
                    showServerErrorMessage(WholeBuyDialog.this, throwable);
                    if (throwable.code == 10011) {
                        Intent intent = new Intent(WholeBuyDialog.this, RechargeActivity.class);
                        WholeBuyDialog.this.startActivity(intent);
                    }
                }
            });
        }
    }
}
