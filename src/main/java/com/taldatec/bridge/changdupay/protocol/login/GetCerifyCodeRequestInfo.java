/*
 * Builds the request for action 110006, which carries a mobile phone number. The constructor
 * installs the content and sets the action ID on the request and its header. The content renders
 * "MobilePhone:" plus the number as JSON text.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

/**
 * 110006 获取验证码请求协议
 */
public class GetCerifyCodeRequestInfo extends BaseRequestInfo {

    public GetCerifyCodeRequestInfo() {
        Content = new GetCerifyCodeContent();
        ActionID = 110006;
        RequestHeader.mActionID = ActionID;
    }

    /**
     * 获取验证码请求内容
     */
    public class GetCerifyCodeContent extends BaseContent {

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
            // Null when the conversion throws.
            return strBase64;
        }
    }

}
