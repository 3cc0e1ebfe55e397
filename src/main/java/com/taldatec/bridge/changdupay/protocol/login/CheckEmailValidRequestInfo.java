/*
 * Builds the request for action 110004, which carries an email address. The constructor installs
 * the email content object and sets the action ID on both the request and its header. The content
 * renders itself as JSON text through toString.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

/**
 * 110004 检查邮箱是否有效请求协议
 */
public class CheckEmailValidRequestInfo extends BaseRequestInfo {
    public CheckEmailValidRequestInfo() {
        Content = new CheckEmailValidContent();
        ActionID = 110004;
        RequestHeader.mActionID = ActionID;
    }

    /**
     * 110004 检查邮箱是否有效请求内容
     */
    public class CheckEmailValidContent extends BaseContent {

        public String mEmail = "";

        @Override
        public String toString() {

            // With the default empty email, the text becomes just "Email:".
            String strContent = "Email:" + mEmail;

            // Stays null when the JSON conversion throws, so toString can return null.
            String strBase64 = null;
            try {
                strBase64 = JsonUtils.string2JSON(strContent, ",").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strBase64;
        }
    }

}
