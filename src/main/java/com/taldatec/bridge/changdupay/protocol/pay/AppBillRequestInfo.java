/*
 * Describes the request for action 120014, a paged monthly bill for one application and user. The
 * constructor installs the body and sets the ID. The body's toString joins its fields as key:value
 * pairs for JsonUtils and returns null if that throws.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class AppBillRequestInfo extends BaseRequestInfo {

    public AppBillRequestInfo() {
        super();
        this.Content = new AppBillRequestContent();
        ActionID = 120014;
        // The header keeps its own copy of the ID, so it must stay equal to ActionID.
        RequestHeader.mActionID = ActionID;
    }


    public class AppBillRequestContent extends BaseContent {
        /*
         * 应用ID
         */
        public long AppID = 0;
        /*
         * 用户ID
         */
        public long UserID = 0;
        /*
         * 月份
         */
        public String Date = "" ;
        /*
         * 请求条数
         */
        public int PageSize = 0;
        /*
         * 请求的页码
         */
        public int PageIndex = 0;

        @Override
        public String toString() {
            try {
                // With AppID 3, UserID 42, an empty Date, PageSize 20 and PageIndex 1, this builds
                // AppID:3,UserID:42,Date:,PageSize:20,PageIndex:1 before conversion.
                String req = "AppID:" + AppID
                           + ",UserID:" + UserID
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
