package com.taldatec.bridge.changdupay.app;

/**
 * Holds the order being paid for when the payment is not a plain recharge.
 */
public class PayOrderInfoManager {
    private static PayOrderInfoManager manager;
    private iCDPayOrderInfo mPayOrderInfo;

    public static synchronized PayOrderInfoManager getPayOrderInfoManager() {
        if (manager == null) {
            manager = new PayOrderInfoManager();
        }
        return manager;
    }

    public iCDPayOrderInfo getPayOrderInfo() {
        return mPayOrderInfo;
    }
}
