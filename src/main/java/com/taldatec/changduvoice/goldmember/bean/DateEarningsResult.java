/*
 * Serializable holder of a count, a total award and a list of per-day earnings entries. Every
 * value is kept as a String exactly as it was set, so any arithmetic on the count or award needs
 * parsing by the caller.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class DateEarningsResult implements Serializable {

    private String Num;
    private String TotalAward;
    private List<DayEarningsBean> Items;

    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }

    public String getTotalAward() {
        return TotalAward;
    }

    public void setTotalAward(String totalAward) {
        TotalAward = totalAward;
    }

    public List<DayEarningsBean> getItems() {
        return Items;
    }

    public void setItems(List<DayEarningsBean> items) {
        Items = items;
    }
}
