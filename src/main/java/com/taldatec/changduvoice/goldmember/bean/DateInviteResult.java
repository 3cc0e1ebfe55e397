/*
 * Serializable holder of a count string and a list of per-day invite entries. Fields stay null
 * until their setters run, and getItems returns the stored list itself, not a copy.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class DateInviteResult implements Serializable {

    private String Num;
    private List<DayInviteBean> Items;

    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }

    public List<DayInviteBean> getItems() {
        return Items;
    }

    public void setItems(List<DayInviteBean> items) {
        Items = items;
    }
}
