package com.taldatec.bridge.changdupay.protocol.base;

/**
 * The ids the pay server knows this app by, the pay configuration version and the server address.
 */
public class PayConst {
    public static final long MERCHANTID = 0;
    public static final long APPID = 0;
    /**
     * Version of the pay configuration to ask for; VoiceApp and ConfigBusiness set it.
     */
    public static String VER = "103";

    public static String PAY_URL = "http://pay.listen-app.example/ipay.ashx";
}
