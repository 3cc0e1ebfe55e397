/*
 * Holds a channel type and a pay type together, both set by the single constructor.
 */
package com.taldatec.bridge.changdupay.util;

public class ChannelPayType {

	/** 渠道类型 */
	public int PayType = -1;
	/** 支付类型 */
	public int PayId = -1;

	public ChannelPayType(int _PayType, int _PayId) {

		PayType = _PayType;
		PayId = _PayId;
	}

}
