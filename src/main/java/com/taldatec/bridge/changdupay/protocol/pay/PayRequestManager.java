/*
 * Singleton that posts recharge and create-order requests to the one ResponseHandler owned by
 * LoginResponseManager, so replies reach the listeners registered on that handler.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import android.content.Context;

import com.taldatec.bridge.changdupay.protocol.LoginResponseManager;

/**
 * Sends recharge and order requests; the replies go to LoginResponseManager's handler, where
 * PayManager listens.
 */
public class PayRequestManager {
    private static PayRequestManager instance;

    public static synchronized PayRequestManager getInstance() {
        if (instance == null) {
            instance = new PayRequestManager();
        }
        return instance;
    }

    /**
     * Returns at once; the reply later reaches the listener for the request's header action id on
     * the main thread.
     */
    public void requestRechargeResult(RechargeRequestInfo requestInfo, Context context) {
        requestInfo.post(LoginResponseManager.getInstance().getResponseHandler());
    }

    public void requestCreateOrder(OrderCreateRequestInfo requestInfo, Context context) {
        requestInfo.post(LoginResponseManager.getInstance().getResponseHandler());
    }
}
