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

    @Override
    public String toString() {
        try {
            String req = "PayType:" + PayType
                    + ",PayId:" + PayId
                    + ",UserID:" + UserID
                    + ",UserName:" + UserName
                    + ",MerchandiseID:" + MerchandiseID
                    + ",MerchandiseName:" + MerchandiseName
                    + ",CooperatorOrderSerial:" + CooperatorOrderSerial
                    + ",CardNumber:" + CardNumber
                    + ",CardPassword:" + CardPassword
                    + ",PhoneNumber:" + PhoneNumber
                    + ",BankCode:" + BankCode
                    + ",CheckPayPassword:" + CheckPayPassword
                    + ",PayPassword:" + PayPassword
                    + ",OrderMoney:" + OrderMoney
                    + ",ReturnUrl:" + ReturnUrl
                    + ",NotifyUrl:" + NotifyUrl
                    + ",ExtInfo:" + ExtInfo
                    + ",IPAddress:" + IPAddress
                    + ",Remark:" + Remark
                    + ",CouponId:" + CouponId
                    + ",ShopItemId:" + ShopItemId;
            return JsonUtils.string2JSON(req, ",").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
