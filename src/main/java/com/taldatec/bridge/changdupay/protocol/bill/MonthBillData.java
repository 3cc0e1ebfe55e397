/*
 * Serializable record of one month's bills: income and outlay totals, the month as text and as a
 * Date, and its bill entries.
 */
package com.taldatec.bridge.changdupay.protocol.bill;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 月账单数据封装类
 */
public class MonthBillData implements Serializable
{
    private static final long serialVersionUID = 100000L;

    public float mIncome;
    public float mOutlay;
    public String mDateString;
    public Date mDate;
    public List<BillData> mBillDatas;
}
