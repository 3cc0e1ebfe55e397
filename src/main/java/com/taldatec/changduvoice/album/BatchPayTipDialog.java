/*
 * Shows a dialog-styled Activity that asks the user to confirm a batch purchase of voice chapters,
 * then sends it. Callers start it through showDialog, which packs the pricing result, book id and
 * index string into the Intent. onCreate reads these back before initView fills in the price and
 * balance text. Pressing ok runs request, which may first store an auto-pay record for the book
 * and then passes an HTTP listener and a BatTaskListener to VoiceBusiness.requestBatchPay. The
 * task listener drives the loading view, and a successful response posts a BuySucessEvent and
 * closes the screen.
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
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.bean.BatchDownLoadResult;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.download.BatTaskListener;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.greenrobot.eventbus.EventBus;

public class BatchPayTipDialog extends Activity implements View.OnClickListener{
    private TextView mNeedCoin;
    private TextView mAccountMoney;
    private CheckBox mCheckBox;
    private Button mCancel;
    private Button mOk;
    private BatchDownLoadResult mBatchDownLoadResult;
    private LoadingView loadingView;
    private String mBookid;
    private String mIndexs;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. The extra
     * keys written here must match the ones onCreate reads.
     */
    public static void showDialog(Context context, BatchDownLoadResult bean,String indexs, String bookid) {
        Intent intent = new Intent(context, BatchPayTipDialog.class);
        intent.putExtra("BATCH_PAY_TIP_DATA", bean);
        intent.putExtra("BOOK_ID",bookid);
        intent.putExtra("indexs",indexs);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_tips);
        // Without an Intent all three fields stay null. The later null checks on
        // mBatchDownLoadResult then leave the text unset and make ok do nothing.
        if (getIntent() != null) {
            mBatchDownLoadResult = (BatchDownLoadResult) getIntent().getSerializableExtra("BATCH_PAY_TIP_DATA");
            mBookid = getIntent().getStringExtra("BOOK_ID");
            mIndexs = getIntent().getStringExtra("indexs");
        }
        initView();
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        mNeedCoin = (TextView) findViewById(R.id.need_coin);
        mAccountMoney = (TextView) findViewById(R.id.account_money);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mCheckBox.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mOk = (Button) findViewById(R.id.ok);
        mOk.setOnClickListener(this);
        // The auto-pay box starts checked, so pressing ok without touching it stores an auto-pay
        // record for the book.
        mCheckBox.setChecked(true);
        if(mBatchDownLoadResult != null) {
            // Pay type 2 picks the total-price wording and every other type picks the plain
            // wording. Both are filled with the same getNeedCoin value.
            if (mBatchDownLoadResult.getBookPayType() == 2){
                mNeedCoin.setText(getString(R.string.pay_tip_need_coin_total, mBatchDownLoadResult.getNeedCoin()));
            }else{
                mNeedCoin.setText(getString(R.string.pay_tip_need_coin, mBatchDownLoadResult.getNeedCoin()));
            }
            // Account money and gift money fill the two placeholders of one format string.
            mAccountMoney.setText(getString(R.string.pay_tip_account_money, mBatchDownLoadResult.getAccountMoney(), mBatchDownLoadResult.getGiftMoney()));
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
                request();
                break;
            // Tapping the check box only logs an analytics event; request reads its checked state
            // later.
            case R.id.checkBox:
                UmengEvent.onEvent(this, ActionEvent.PURCHASE_TIPS_NO_NEXT);
                break;
        }
    }

    private void request(){
        // With no pricing data nothing is sent and the dialog stays open.
        if (mBatchDownLoadResult != null){
            if(mCheckBox.isChecked()) {
                //插入自动支付
                if(!TextUtils.isEmpty(mBookid)) {
                    AutoPay autoPay = new AutoPay(mBookid, true);
                    DbBusiness.getInstance().insertOrReplaceAutoPay(autoPay);
                }
            }

            // The auto-pay row is written before this network call, so it remains whatever the
            // outcome of the purchase.
            VoiceBusiness.requestBatchPay(this, mIndexs, mBookid,
                    new DefaultHttpListener<ResponseObjects.VoiceBatchPayResponseObject>() {

                        @Override
                        public void onResponse(ResponseObjects.VoiceBatchPayResponseObject object) {
                            // The event carries the book id, the index string and the pay type.
                            // finish runs only here, so the dialog stays open if the request
                            // fails.
                            EventBus.getDefault().post(new BuySucessEvent(mBookid, mIndexs, mBatchDownLoadResult.getBookPayType()));
                            finish();
                        }

                        @Override
                        public void onError(ResponseThrowable throwable) {

                        }
                    }, onBatTaskListener
                    );
        }
    }


    /**
     * Start and finish callbacks post their UI changes through RunOnUiThreadUtils, so they can
     * arrive on any thread. The loading view switches between the loading and finish states around
     * the batch task.
     */
    BatTaskListener onBatTaskListener = new BatTaskListener() {
        @Override
        public void onStart() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null){
                        loadingView.setState(LoadingView.STATE_CODE_LOADING);
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null){
                        loadingView.setState(LoadingView.STATE_CODE_FINISH);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
