package com.taldatec.bridge.changdupay.protocol;

/**
 * What the pay replies hand to their listeners.
 */
public class ProtocolData {

    /**
     * A reply that failed: result false and the message to show.
     */
    public static class BaseProtocalData {
        public boolean result = false;
        public String errorMsg = "";
    }

    /**
     * A recharge or new order: how to pay it. JumpUrl sends the user to a page, PackageName names
     * the app that pays (with Parameter as its order string), otherwise ExecType says what
     * Parameter is (6 to 8: a WeChat pay request).
     */
    public static class PayEntity extends BaseProtocalData {
        public String JumpUrl = "";
        public String PackageName = "";
        public String Parameter = "";
        public int ExecType = 0;
    }
}
