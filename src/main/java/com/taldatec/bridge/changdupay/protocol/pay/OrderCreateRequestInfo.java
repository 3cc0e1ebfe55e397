/*
 * Describes the order-creation request for action 120006. Its body takes the device MAC, IMEI and
 * IMSI and the current login token when it is built. Its toString joins these with payment,
 * merchandise, card, URL and coupon fields that it does not declare itself. The result is
 * SEP-separated key:value text that JsonUtils turns into JSON, and any exception yields null.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.app.UserInfo;
import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;
import com.taldatec.bridge.changdupay.util.Deviceinfo;

public class OrderCreateRequestInfo extends BaseRequestInfo {

    /**
     * 交易类型
     */

    public int PayType = 0;
    /**
     * This field is not read by toString below; its PayId key uses a differently cased name, which
     * Java treats as another member.
     */
    public int PayID = 0;

    public OrderCreateRequestInfo() {
        super();
        Content = new OrderCreateContent();
        ActionID =  120006;
        RequestHeader.mActionID = 120006;
    }

    /**
     * A non-static inner class, so each body is tied to the request that created it.
     */
    public class OrderCreateContent extends RequestContent {


        /**
         * 登录Token
         */
        public String LoginToken = "";


        /**
         * These device values are read once, when the body is created, and are not refreshed
         * before toString.
         */
        public String MAC = Deviceinfo.getPhoneMac();

        public String IMEI = Deviceinfo.getPhoneIMEI();

        public String IMSI = Deviceinfo.getPhoneIMSI();

        public OrderCreateContent() {
            // Runs after the field initialisers, so the UserInfo token overwrites the empty
            // default; a token changed after construction is not picked up.
            LoginToken = UserInfo.getInstance().mLoginToken;
        }

        @Override
        public String toString() {
            try {
                String req = "LoginToken:" + LoginToken
                        + SEP + "MAC:" + MAC
                        + SEP + "IMEI:" + IMEI
                        + SEP + "IMSI:" + IMSI
                        + SEP + "PayType:" + PayType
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

                // SEP is passed as the delimiter so that JsonUtils splits on the same separator
                // used to join the pairs above.
                return JsonUtils.string2JSON(req, SEP).toString();

            }catch(Exception e)  {
                e.printStackTrace();
            }
            return null;
        }
    }

}
