/*
 * Request for the detail of one bill. The constructor puts a content object in place and sets
 * action 120009 in both ActionID and the header, so the sign and the reply routing agree. A caller
 * fills in UserID and OrderSerial on that content before posting.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

/**
 * Request for the detail of one bill of a user, action 120009.
 */
public class BillDetailRequestInfo extends BaseRequestInfo {

    public BillDetailRequestInfo() {
        super();
        this.Content = new BillDetailRequestContent();
        ActionID = 120009;
        RequestHeader.mActionID = ActionID;
    }

    /**
     * An inner class, so each instance belongs to its request. toString turns the comma-separated
     * pairs into JSON through JsonUtils; when that throws it returns null, and the request is then
     * sent with an empty content.
     */
    public class BillDetailRequestContent extends BaseContent {

        public long UserID = 0;
        public String OrderSerial = "";

        @Override
        public String toString() {
            try {
                String req = "UserID:" + UserID
                        + ",OrderSerial:" + OrderSerial;
                return JsonUtils.string2JSON(req, ",").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
