/*
 * Pay-result request whose constructor only sets Content to a new PayResultContent and assigns no
 * ActionID here.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

public class PayResultRequestInfo extends BaseRequestInfo {

	public PayResultRequestInfo() {
		Content = new PayResultContent();
	}

}
