package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;

/**
 * The fields of a payment: channel, payer, merchandise, card or bank data and order amount.
 */
public class RequestContent extends BaseContent {
    public int PayType = 0;
    public int PayId = 0;
    public int UserID = 0;
    public String UserName = "";
    public int MerchandiseID = 0;
    public String MerchandiseName = "";
    public String CooperatorOrderSerial = "";
    public String CardNumber = "";
    public String CardPassword = "";
    public String PhoneNumber = "";
    public String BankCode = "";
    public int CheckPayPassword = 0;
    public String PayPassword = "";
    public String OrderMoney = "";
    public String ReturnUrl = "";
    public String NotifyUrl = "";
    public String ExtInfo = "";
    public String IPAddress = "";
    public String Remark = "";
    public String CouponId = "";
    public String ShopItemId = "";

    protected static final String SEP = "\u0001";

    @Override
    public String toString() {
        try {
            String req = "PayType:" + PayType
                    + SEP + "PayId:" + PayId
                    + SEP + "UserID:" + UserID
                    + SEP + "UserName:" + UserName
                    + SEP + "MerchandiseID:" + MerchandiseID
                    + SEP + "MerchandiseName:" + MerchandiseName
                    + SEP + "CooperatorOrderSerial:" + CooperatorOrderSerial
                    + SEP + "CardNumber:" + CardNumber
                    + SEP + "CardPassword:" + CardPassword
                    + SEP + "PhoneNumber:" + PhoneNumber
                    + SEP + "BankCode:" + BankCode
                    + SEP + "CheckPayPassword:" + CheckPayPassword
                    + SEP + "PayPassword:" + PayPassword
                    + SEP + "OrderMoney:" + OrderMoney
                    + SEP + "ReturnUrl:" + ReturnUrl
                    + SEP + "NotifyUrl:" + NotifyUrl
                    + SEP + "ExtInfo:" + ExtInfo
                    + SEP + "IPAddress:" + IPAddress
                    + SEP + "Remark:" + Remark
                    + SEP + "CouponId:" + CouponId
                    + SEP + "ShopItemId:" + ShopItemId;
            return JsonUtils.string2JSON(req, SEP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
