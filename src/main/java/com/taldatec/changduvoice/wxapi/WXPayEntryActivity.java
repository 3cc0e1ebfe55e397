/*
 * Receives WeChat payment results, rebroadcasts them on the EventBus as a PayResultEvent, then
 * closes itself. On creation and on each new intent it builds an IWXAPI and hands it the current
 * intent, which calls back into onReq or onResp. Only onResp acts: error code 0 posts success, and
 * every other code posts failure.
 */
package com.taldatec.changduvoice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.commonlib.eventbus.PayResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent() inside initData returns the new intent rather
        // than the one that first created the activity.
        setIntent(intent);
        initData();
    }

    public void initData() {
        // A fresh API object is created on every call and replaces the previous one held in api.
        api = WXAPIFactory.createWXAPI(this, null);
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The -4 and -2 branches behave exactly like default; only 0 posts true. Every branch
        // posts before calling finish, so subscribers get the result even though this screen
        // closes.
        switch (baseResp.errCode) {
            case -4:// 拒绝
                EventBus.getDefault().post(new PayResultEvent(false));
                finish();
                break;
            case -2:// 取消
                EventBus.getDefault().post(new PayResultEvent(false));
                finish();
                break;
            case 0:// 支付成功
                EventBus.getDefault().post(new PayResultEvent(true));
                finish();
                break;
            default:// 失败
                EventBus.getDefault().post(new PayResultEvent(false));
                finish();
                break;
        }
    }
}
