/*
 * Builds the request for action 110010, which carries a user ID. The constructor sets the action
 * number on the request and its header, and the content renders "UserID:" plus the ID as JSON text
 * through toString.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

/**
 * 110010 获取账号信息请求协议
 */
public class GetAccountInfoRequestInfo extends BaseRequestInfo {

    public GetAccountInfoRequestInfo() {
        Content = new GetAccountInfoRequestContent();
        ActionID = 110010;
        RequestHeader.mActionID = 110010;
    }


    /**
     * 110010 获取账号信息请求内容
     */
    public class GetAccountInfoRequestContent extends BaseContent {

        public String mUserID = "";

        @Override
        public String toString() {

            // The empty default gives just "UserID:".
            String strContent = "UserID:" + mUserID;

            String strBase64 = null;
            try {
                strBase64 = JsonUtils.string2JSON(strContent, ",").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null if string2JSON threw.
            return strBase64;
        }
    }

}
