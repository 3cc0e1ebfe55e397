/*
 * Holds the Alipay partner settings as static constants: partner ID, seller account, private and
 * public RSA keys, and a plugin file name.
 */
package com.taldatec.bridge.changdupay.channel.alipay;

public class PartnerConfig {
    /**
     * 商户PID
     */
    public static final String PARTNER = "";
    /**
     * 支付宝收款账号
     */
    public static final String SELLER = "";
    /**
     * 商户私钥，pkcs8格式
     */
    public static final String RSA_PRIVATE = "";
    /**
     * 支付宝公钥
     */
    public static final String RSA_ALIPAY_PUBLIC = "";

    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
