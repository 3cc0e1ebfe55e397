/*
 * Distinct short constants telling which pay operation a response answers, numbered from 1 to 4.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

/** 
 * 类描述：支付响应类型
 */
public class PayResponseType {
	public static final short PAY = 1; /** 支付 */
	public static final short ORDERCREATE=2; /** 订单生成 */
	public static final short INQUIRY = 3; /** 询价 */
	public static final short PAYRESULT = 4; /** 查询支付结果 */
}
