/*
 * Payment submission request for action 11000, using a plain RequestContent body; the header gets
 * the literal ID, so both assignments must stay equal.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

/***
 * 支付提交协议
 */
public class PayRequestInfo extends BaseRequestInfo {

    public PayRequestInfo() {
        super();
        Content = new RequestContent();
        ActionID = 11000;
        RequestHeader.mActionID = 11000;
    }

}
