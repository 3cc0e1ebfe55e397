package com.taldatec.bridge.changdupay.channel.alipay;

import android.app.Activity;

import com.solrovia.commonlib.eventbus.PayResultEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the Alipay payment service, which is not rebuilt here: it takes no money and
 * answers every payment as unpaid, through the pay result event the pay screens listen to.
 */
public class AlipayHelper {

    public void excutePay(String orderInfo, Activity activity, boolean isWap) {
        EventBus.getDefault().post(new PayResultEvent(false));
    }
}
