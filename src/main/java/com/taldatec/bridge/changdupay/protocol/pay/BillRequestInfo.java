/*
 * Describes the request for action 120008, a paged monthly bill for one user. IncomeRequestInfo
 * reuses it under its own ID. The body's toString joins UserID, Date, PageSize and PageIndex as
 * comma-separated key:value pairs for JsonUtils and returns null if that throws.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class BillRequestInfo extends BaseRequestInfo{

    public BillRequestInfo() {
        super();
        this.Content = new BillRequestContent();
        ActionID = 120008;
        // The header gets the literal 120008 rather than ActionID, so changing the ID means
        // editing both lines.
        RequestHeader.mActionID = 120008;
    }

    public class BillRequestContent extends BaseContent {

        /*
         * 用户ID
         */
        public long UserID = 0;
        /*
         * 月份
         */
        public String Date = "";
        /*
         * 要求条数
         */
        public int PageSize = 0;
        /*
         * 请求的页码
         */
        public int PageIndex = 0;

        @Override
        public String toString() {
            try {
                String req = "UserID:" + UserID
                        + ",Date:" + Date
                        + ",PageSize:" + PageSize
                        + ",PageIndex:" + PageIndex;
                return JsonUtils.string2JSON(req, ",").toString();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
