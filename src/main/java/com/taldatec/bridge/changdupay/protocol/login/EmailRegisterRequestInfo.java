/*
 * Builds the request for action 110008, which carries an email and a password. The constructor
 * installs the content object and sets the action ID on the request and its header. The content
 * renders both values as JSON text through toString.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

/**
 * 110008 邮箱注册请求协议
 */
public class EmailRegisterRequestInfo extends BaseRequestInfo {
    public EmailRegisterRequestInfo() {
        Content = new EmailRegisterRequestContent();
        ActionID = 110008;
        RequestHeader.mActionID = ActionID;
    }

    /**
     * 邮箱注册请求内容
     */
    public class EmailRegisterRequestContent extends BaseContent {

        public String mEmail = "";

        public String mPassword = "";

        @Override
        public String toString() {

            // For example, email x and password y give "Email:x,Password:y", with the comma
            // matching the separator passed to string2JSON.
            String strContent = "Email:" + mEmail + ",Password:" + mPassword;

            String strBase64 = null;
            try {
                strBase64 = JsonUtils.string2JSON(strContent, ",").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the conversion throws.
            return strBase64;
        }
    }

}
