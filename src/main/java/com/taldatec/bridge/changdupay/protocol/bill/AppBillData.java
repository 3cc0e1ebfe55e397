/*
 * Serializable holder for an app's bill data, kept as a list of per-month bill records.
 */
package com.taldatec.bridge.changdupay.protocol.bill;

import java.io.Serializable;
import java.util.List;

public class AppBillData implements Serializable
{
	private static final long serialVersionUID=10002L;
	
	//月份账单消费数据
	public List<MonthBillData> mMonthBillDatas;
}
