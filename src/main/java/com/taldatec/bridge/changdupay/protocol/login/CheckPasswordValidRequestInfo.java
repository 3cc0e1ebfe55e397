/*
 * Builds the request for action 110005, which carries a password. getSign concatenates, with no
 * separators, the action number, the PayConst merchant, app and version values, the literal 2, the
 * content's Base64 form when content exists, and the dynamic key. It returns that text without
 * hashing it. The content class renders "Password:" plus the password as JSON text.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;
import com.taldatec.bridge.changdupay.protocol.base.PayConst;
import com.taldatec.bridge.changdupay.util.PayConfigReader;

/**
 * 110005 检测密码是否有效请求协议
 */
public class CheckPasswordValidRequestInfo extends BaseRequestInfo {

    public CheckPasswordValidRequestInfo() {
        Content = new CheckPasswordValidContent();
    }

    @Override
    public String getSign() {
        StringBuilder strSign = new StringBuilder();
        strSign.append(110005);
        strSign.append(PayConst.MERCHANTID);
        strSign.append(PayConst.APPID);
        strSign.append(PayConst.VER);
        // The literal 2 sits between the version and the content in the signing text, so the order
        // of these appends must not change.
        strSign.append(2);
        if (Content != null) {
            strSign.append(Content.toBase64String());
        }
        strSign.append(PayConfigReader.getInstance().getPayConfigs().DynamicKey);
        return strSign.toString();
    }

    /**
     * 110005 检测密码是否有效请求内容
     */
    public class CheckPasswordValidContent extends BaseContent {

        public String mPassword = "";

        @Override
        public String toString() {

            String strContent = "Password:" + mPassword;

            String strBase64 = null;
            try {
                strBase64 = JsonUtils.string2JSON(strContent, ",").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null if the JSON conversion threw.
            return strBase64;
        }
    }

}
