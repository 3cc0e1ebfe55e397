/*
 * Describes the request for action 120012, whose body holds only a user ID and a page size;
 * MonthsIncomeRequestInfo reuses this body under 120013. The body's toString joins the two fields
 * as key:value text for JsonUtils and returns null if that throws.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class MonthsOutlayRequestInfo extends BaseRequestInfo {

    public MonthsOutlayRequestInfo() {
        super();
        this.Content = new MonthsOrdersRequestContent();
        ActionID = 120012;
        RequestHeader.mActionID = ActionID;
    }
    public class MonthsOrdersRequestContent extends BaseContent {

        public long UserID = 0;
        public int PageSize = 0;

        @Override
        public String toString() {
            try {
                // With UserID 42 and PageSize 20 this yields UserID:42,PageSize:20 before
                // conversion.
                String req = "UserID:" + UserID
                        + ",PageSize:" + PageSize;
                return JsonUtils.string2JSON(req, ",").toString();

            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
