/*
 * Asks the user to confirm paying coins for a book's voice content, in an Activity laid out from
 * dialog_pay_tips. showDialog packs a VoiceConfirmationBean and flags into the intent, and
 * onCreate reads them back. When autoPay is set, the dialog plays a tip sound and pauses any
 * playing voice, and releaseTip undoes both. Tapping OK can store an auto-pay record for the book
 * and then calls VoiceBusiness.requestPay. On success it posts BuySucessEvent and closes.
 */
package com.taldatec.changduvoice.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.greenrobot.eventbus.EventBus;

public class PayTipDialog extends Activity implements View.OnClickListener {

    private Button mCancel;
    private Button mOk;
    private TextView mNeedCoin;
    private TextView mAccountMoney;
    private CheckBox mCheckBox;
    private VoiceConfirmationBean mVoiceConfirmationBean;
    private boolean autoPay;
    private MediaPlayer mp;
    private boolean downloadOrPlay;
    private int mPlaceId;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. The bean must
     * be Serializable, since onCreate reads it with getSerializableExtra.
     */
    public static void showDialog(Context context, VoiceConfirmationBean voiceConfirmationBean, boolean autoPay, boolean downloadOrPlay, int placeId) {
        Intent intent = new Intent(context, PayTipDialog.class);
        intent.putExtra("PAY_TIP_DATA", voiceConfirmationBean);
        intent.putExtra("AUTO_PAY", autoPay);
        intent.putExtra("DOWNLOAD_OR_PLAY", downloadOrPlay);
        intent.putExtra("PLACEID", placeId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_tips);
        // Missing extras fall back to a null bean, false flags and place 0. With a null bean the
        // texts stay blank and OK does nothing.
        if (getIntent() != null) {
            mVoiceConfirmationBean = (VoiceConfirmationBean) getIntent().getSerializableExtra("PAY_TIP_DATA");
            autoPay = getIntent().getBooleanExtra("AUTO_PAY", false);
            downloadOrPlay = getIntent().getBooleanExtra("DOWNLOAD_OR_PLAY", false);
            mPlaceId = getIntent().getIntExtra("PLACEID", 0);
        }
        initView();
        if (autoPay) {
            // MediaPlayer.create returns null when the sound can't be prepared, and then the voice
            // is not paused. tipPause is set only when a voice was actually playing, so releaseTip
            // resumes only what this dialog stopped.
            mp = MediaPlayer.create(this, R.raw.pay_tip);
            if (mp != null) {
                mp.start();
                if (VoiceManager.getInstance().getCurrentVoiceData() != null) {
                    if (VoiceManager.getInstance().isPlaying()) {
                        VoiceManager.getInstance().pause();
                        tipPause = true;
                    }
                }
            }
        }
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
        // Checked by default, so OK stores auto-pay unless the user clears the box first. A click
        // on it only logs an event; request reads its state.
        mCheckBox.setChecked(true);
        if (mVoiceConfirmationBean != null) {
            // Pay type 2 shows the book-wide total from getBookNeedCoin, and any other type shows
            // getNeedCoin. The balance line fills in account money and gift money.
            if (mVoiceConfirmationBean.getBookPayType() == 2) {
                mNeedCoin.setText(getString(R.string.pay_tip_need_coin_total, mVoiceConfirmationBean.getBookNeedCoin()));
            } else {
                mNeedCoin.setText(getString(R.string.pay_tip_need_coin, mVoiceConfirmationBean.getNeedCoin()));
            }
            mAccountMoney.setText(getString(R.string.pay_tip_account_money, mVoiceConfirmationBean.getAccountMoney(), mVoiceConfirmationBean.getGiftMoney()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox:
                UmengEvent.onEvent(PayTipDialog.this, ActionEvent.PURCHASE_TIPS_NO_NEXT);
                break;
            case R.id.cancel:
                UmengEvent.onEvent(PayTipDialog.this, ActionEvent.PURCHASE_TIPS_CANCEL);
                finish();
                break;
            case R.id.ok:
                UmengEvent.onEvent(PayTipDialog.this, ActionEvent.PURCHASE_TIPS_PAY);
                request();
                break;
        }
    }

    private void request() {
        if (mVoiceConfirmationBean != null) {
            // The auto-pay record is written before the payment request and stays whatever the
            // request's outcome.
            if (mCheckBox.isChecked() && !TextUtils.isEmpty(mVoiceConfirmationBean.getBookId())) {
                AutoPay autoPay = new AutoPay(mVoiceConfirmationBean.getBookId(), true);
                DbBusiness.getInstance().insertOrReplaceAutoPay(autoPay);
            }
            VoiceBusiness.requestPay(this, mVoiceConfirmationBean, null, downloadOrPlay, mPlaceId, new DefaultHttpListener<ResponseObjects.VoicePayResponseObject>() {
                @Override
                public void onResponse(ResponseObjects.VoicePayResponseObject t) {
                    // Posts the book id, voice index and pay type, then closes the dialog. On
                    // error the dialog stays open.
                    EventBus.getDefault().post(new BuySucessEvent(mVoiceConfirmationBean.getBookId(), mVoiceConfirmationBean.getVoice_index(), mVoiceConfirmationBean.getBookPayType()));
                    finish();
                }

                @Override
                public void onError(ResponseThrowable throwable) {

                }
            });
        }
    }

    /**
     * True only while this dialog holds a pause that it made on the shared VoiceManager.
     */
    private boolean tipPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here when finishing resumes the voice as soon as the dialog leaves. onDestroy
        // calls releaseTip again, and then it does nothing, because mp is null and tipPause is
        // false.
        if (isFinishing()) {
            releaseTip();
        }
    }

    @Override
    protected void onDestroy() {
        releaseTip();
        super.onDestroy();
    }

    /** Releases the tip's player and resumes the voice this dialog paused. */
    private void releaseTip() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
        // Resumes only when a voice is loaded and not already playing.
        if (tipPause && VoiceManager.getInstance().getCurrentVoiceData() != null) {
            if (!VoiceManager.getInstance().isPlaying()) {
                VoiceManager.getInstance().play();
            }
        }
        tipPause = false;
    }
}
