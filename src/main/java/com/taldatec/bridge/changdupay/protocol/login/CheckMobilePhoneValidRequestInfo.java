/*
 * Builds the request for action 110003, which carries a mobile phone number. getSign assembles the
 * signing text from the action number, the PayConst merchant, app and version values, the literal
 * 2, the content's Base64 form and the dynamic key from PayConfigReader. The content class renders
 * "MobilePhone:" plus the number as JSON text.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;
import com.taldatec.bridge.changdupay.protocol.base.PayConst;
import com.taldatec.bridge.changdupay.util.PayConfigReader;

/**
 * 110003 检查手机号是否有效请求协议
 */
public class CheckMobilePhoneValidRequestInfo extends BaseRequestInfo {

    public CheckMobilePhoneValidRequestInfo() {
        Content = new CheckMobilePhoneValidContent();
    }

    @Override
    public String getSign() {
        StringBuilder strSign = new StringBuilder();
        strSign.append(110003);
        strSign.append(PayConst.MERCHANTID);
        strSign.append(PayConst.APPID);
        strSign.append(PayConst.VER);
        strSign.append(2);
        // When Content is null, the Base64 part is left out and the dynamic key follows the
        // literal 2 directly.
        if (Content != null) {
            strSign.append(Content.toBase64String());
        }
        strSign.append(PayConfigReader.getInstance().getPayConfigs().DynamicKey);
        // The parts are joined with no separators and returned as built; this method applies no
        // digest.
        return strSign.toString();
    }

    /**
     * 110003 检查手机号是否有效请求内容
     */
    public class CheckMobilePhoneValidContent extends BaseContent {

        public String mMobilePhone = "";

        @Override
        public String toString() {

            String strContent = "MobilePhone:" + mMobilePhone;

            String strBase64 = null;
            try {
                strBase64 = JsonUtils.string2JSON(strContent, ",").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when string2JSON throws.
            return strBase64;
        }
    }

}
