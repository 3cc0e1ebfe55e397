/*
 * Lets the user buy gold membership: it fetches the membership offer, shows its charge, and starts
 * a WeChat or Alipay payment through PayManager when the matching button is tapped. The fetched
 * offer in mOpenGoldInfoBean is shared with pay, which does nothing until a fetch has succeeded
 * and a stored user exists. The activity subscribes to EventBus while alive, registering in
 * initView and unregistering in onDestroy. A successful PayResultEvent counts an analytics event
 * and opens OpenGoldDialog.
 */
package com.taldatec.changduvoice.goldmember;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.PayResultEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.bridge.changdupay.business.PayManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.goldmember.bean.OpenGoldInfoBean;
import com.taldatec.changduvoice.goldmember.request.OpenGoldMemberRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenGoldActivity extends BaseActivity implements View.OnClickListener {

    private LoadingView mLoadingView;
    private TextView tvAllFreeDesc;
    private TextView tvBecomePromoterDesc;
    private OpenGoldInfoBean mOpenGoldInfoBean;
    private TextView tvGoldCost;
    private TextView tvWeixinPay;
    private TextView tvAlipay;
    /**
     * The chosen type is both the switch key in pay and an argument forwarded to doRequest, so
     * changing these values changes what the payment layer receives.
     */
    private final int TYPE_ALILY_PAY = 0;
    private final int TYPE_WEIXIN_PAY = 1;
    private int currentPayType = TYPE_WEIXIN_PAY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_gold);
        initView();
        initListener();
        getOpenGoldInfo();
    }

    private void initView() {
        // Registration here is paired with unregister in onDestroy; the subscriber method must
        // exist on this class for EventBus to accept it.
        EventBus.getDefault().register(this);
        mLoadingView = new LoadingView(this);
        String oldTitle = getIntent().getStringExtra("title");
        // A caller can pass a custom "title" extra; a missing or empty one falls back to the gold
        // member string.
        String title = TextUtils.isEmpty(oldTitle) ? getString(R.string.gold_member) : oldTitle;
        CommonTitleBar.setTitle(this, title, true, false);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        tvGoldCost = (TextView) findViewById(R.id.tv_gold_cost);
        tvWeixinPay = (TextView) findViewById(R.id.tv_weixin_pay);
        tvAlipay = (TextView) findViewById(R.id.tv_alipay);
        tvAllFreeDesc = (TextView) findViewById(R.id.tv_all_free_desc);
        // The description strings contain HTML markup, so they are rendered through Html.fromHtml
        // rather than set as plain text.
        tvAllFreeDesc.setText(Html.fromHtml(getString(R.string.all_free_desc)));
        tvBecomePromoterDesc = (TextView) findViewById(R.id.tv_become_promoter_desc);
        tvBecomePromoterDesc.setText(Html.fromHtml(getString(R.string.become_promoter_desc)));
    }

    private void initListener() {
        tvWeixinPay.setOnClickListener(this);
        tvAlipay.setOnClickListener(this);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // Retry simply repeats the offer fetch.
                getOpenGoldInfo();
            }
        });
    }

    private void getOpenGoldInfo() {
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        OpenGoldMemberRequest openGoldMemberRequest = new OpenGoldMemberRequest();
        openGoldMemberRequest.request(new DefaultHttpListener<ResponseObjects.OpenGoldeMemberResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.OpenGoldeMemberResponseObject responseObject) {
                // Loading finishes before the content check, so an empty response leaves the
                // screen shown with the cost text unchanged and pay still inactive.
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    mOpenGoldInfoBean = responseObject.getResponseObject().get(0);
                    if (mOpenGoldInfoBean != null) {
                        // nullToString keeps a missing charge from reaching setText as null.
                        tvGoldCost.setText(StringUtil.nullToString(mOpenGoldInfoBean.getCharge()));
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                // Besides the network-error state, the error is also surfaced through
                // showServerErrorMessage.
                showServerErrorMessage(OpenGoldActivity.this, error);
            }
        });
    }

    private void pay() {
        UserData userData = DbBusiness.getInstance().getUserData();
        // Without a stored user or a loaded offer the tap is ignored silently.
        if (userData != null && mOpenGoldInfoBean != null) {
            String charge = mOpenGoldInfoBean.getCharge();
            String shopItem = mOpenGoldInfoBean.getShopItem();
            // The manager is handed this activity before the request is issued.
            PayManager.getInstance().setmActivity(this);
            switch (currentPayType) {
                case TYPE_ALILY_PAY:
                    PayManager.getInstance().
                            doRequest(PayManager.aLiPayPayType, PayManager.aLiPayPayId, charge, shopItem, this, userData.getAccount(), userData.getUserId(), currentPayType, "");
                    break;
                case TYPE_WEIXIN_PAY:
                    PayManager.getInstance().
                            doRequest(PayManager.wxPayType, PayManager.WXPayId, charge, shopItem, this, userData.getAccount(), userData.getUserId(), currentPayType, "");
                    break;
            }
        }

    }

    /**
     * Delivered on the main thread so the dialog can be created and shown directly from the
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent payResultEvent) {
        if (payResultEvent != null && payResultEvent.isPaySuccess()) {
            // The analytics event is counted only for a successful payment.
            UmengEvent.onEvent(this, ActionEvent.GOLD_MEMBER_SHOPPING_COUONT);
            // Skipping the dialog while the activity is finishing avoids showing a window on a
            // closing screen.
            if (!isFinishing()) {
                new OpenGoldDialog(this).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_weixin_pay:
                // The pay type is set before pay() because pay switches on currentPayType.
                currentPayType = TYPE_WEIXIN_PAY;
                pay();
                break;

            case R.id.tv_alipay:
                currentPayType = TYPE_ALILY_PAY;
                pay();
                break;

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
