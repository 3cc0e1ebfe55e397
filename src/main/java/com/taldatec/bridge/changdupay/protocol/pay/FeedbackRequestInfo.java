/*
 * Describes the request for action 130002, which sends a user's feedback message. Unlike the other
 * bodies here, toString builds the JSON directly with org.json instead of joining key:value text,
 * and it returns null if building it throws.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class FeedbackRequestInfo extends BaseRequestInfo {

    public FeedbackRequestInfo() {
        super();
        this.Content = new FeedbackContent();
        ActionID = 130002;
        RequestHeader.mActionID = ActionID;
    }

    public class FeedbackContent extends BaseContent {

        public  long UserID = 0;
        public String Message = "";

        @Override
        public String toString() {
            try {
                // Each field is placed into the JSON object as a whole value. The result is null if
                // the conversion throws.
                org.json.JSONObject req = new org.json.JSONObject();
                // UserID goes in as a JSON string, not a number, so the output holds quoted
                // digits, e.g. "UserID":"42".
                req.put("UserID", String.valueOf(UserID));
                req.put("Message", Message);
                return req.toString();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
