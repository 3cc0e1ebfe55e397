/*
 * Describes the request for action 120015, which carries an application ID, a user ID and a page
 * size, with no month or page index. The constructor sets the body and the ID. The body's toString
 * joins the three fields as comma-separated key:value text for JsonUtils and returns null if that
 * throws.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class MonthsAppBillRequestInfo extends BaseRequestInfo {

    public MonthsAppBillRequestInfo() {
        super();
        this.Content = new MonthsAppBillRequestContent();
        ActionID = 120015;
        RequestHeader.mActionID = ActionID;
    }

    public class MonthsAppBillRequestContent extends BaseContent {

        public long AppID = 0;
        public long UserID = 0;
        public int PageSize = 0;

        @Override
        public String toString() {
            try {
                String req = "AppID:" + AppID
                        + ",UserID:" + UserID
                        + ",PageSize:" + PageSize;
                return JsonUtils.string2JSON(req, ",").toString();

            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
