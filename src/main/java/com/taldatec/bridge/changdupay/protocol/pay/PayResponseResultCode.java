/*
 * Short result codes for pay responses; the pay-result parser sets EXCEPTIONTHROW when reading the
 * JSON fails.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

/**
 * 
 * 类描述：支付响应结果码
 *
 */
public class PayResponseResultCode {
	public static final short SUCCESS = 0; // 成功
	public static final short SIGNFAILED = 1; // 签名失败
	public static final short EXCEPTIONTHROW = 2; // 异常
}
