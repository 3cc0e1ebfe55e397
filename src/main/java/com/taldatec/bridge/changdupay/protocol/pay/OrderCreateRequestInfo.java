package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.app.UserInfo;
import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;
import com.taldatec.bridge.changdupay.util.Deviceinfo;

/**
 * Order creation request, action 120006. The content adds the login token and device identifiers
 * to the RequestContent fields.
 */
public class OrderCreateRequestInfo extends BaseRequestInfo {

    /**
     * 交易类型
     */

    public int PayType = 0;
    public int PayID = 0;

    public OrderCreateRequestInfo() {
        super();
        Content = new OrderCreateContent();
        ActionID =  120006;
        RequestHeader.mActionID = 120006;
    }

    public class OrderCreateContent extends RequestContent {


        /**
         * 登录Token
         */
        public String LoginToken = "";


        /**
         * Device IDs are read once, when the content is constructed, not when it is serialized.
         */
        public String MAC = Deviceinfo.getPhoneMac();

        public String IMEI = Deviceinfo.getPhoneIMEI();

        public String IMSI = Deviceinfo.getPhoneIMSI();

        public OrderCreateContent() {
            // Takes the token UserInfo holds at construction, so a later login needs a new content
            // object.
            LoginToken = UserInfo.getInstance().mLoginToken;
        }

        @Override
        public String toString() {
            try {
                // Every field is written, including empty ones. PayId here is a separate member
                // from the outer PayID.
                String req = "LoginToken:" + LoginToken
                        + ",MAC:" + MAC
                        + ",IMEI:" + IMEI
                        + ",IMSI:" + IMSI
                        + ",PayType:" + PayType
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

                // Returns null if the conversion throws.
                return JsonUtils.string2JSON(req, ",").toString();

            }catch(Exception e)  {
                e.printStackTrace();
            }
            return null;
        }
    }

}
