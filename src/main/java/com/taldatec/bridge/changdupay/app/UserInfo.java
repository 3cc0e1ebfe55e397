package com.taldatec.bridge.changdupay.app;

/**
 * The pay user's state: the login token sent with new orders, and whether a payment is a plain
 * recharge (true) or buys the order PayOrderInfoManager holds (false).
 */
public class UserInfo {
    private static UserInfo instance;

    public boolean RechargeFlag = true;
    public String mLoginToken = "";

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }
}
