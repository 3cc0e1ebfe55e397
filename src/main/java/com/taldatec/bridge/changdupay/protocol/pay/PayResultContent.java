/*
 * Content naming one order by its serial. It becomes JSON through JsonUtils from the text
 * OrderSerial:serial; when that throws, toString gives null and the content is sent as "".
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;

/**
 * Asks for the result of the payment of one order.
 */
public class PayResultContent extends BaseContent {

    public String OrderSerial = "";

    @Override
    public String toString() {
        try {
            return JsonUtils.string2JSON("OrderSerial:" + OrderSerial, ",").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
