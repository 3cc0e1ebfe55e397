package com.taldatec.bridge.changdupay.app;

/**
 * The merchandise an order buys.
 */
public class iCDPayOrderInfo {
    public int MerchandiseID = 0;
    public String MerchandiseName = "";
    public String CooperatorOrderSerial = "";
}
