/*
 * Installs an OrderInquiryContent body but sets no action ID, leaving ActionID and the header as
 * super() set them.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class OrderInquiryRequestInfo extends BaseRequestInfo {

    public OrderInquiryRequestInfo() {
        super();
        Content = new OrderInquiryContent();
    }
}
