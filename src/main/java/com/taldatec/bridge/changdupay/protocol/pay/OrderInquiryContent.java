/*
 * Body for an order inquiry, holding one order serial; toString turns OrderSerial:<value> into
 * JSON through JsonUtils and returns null if that throws.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;

public class OrderInquiryContent extends BaseContent {

    public String OrderSerial = "";

    @Override
    public String toString() {
        try {
            String req = "OrderSerial:" + OrderSerial;
            return JsonUtils.string2JSON(req, ",").toString();

        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
