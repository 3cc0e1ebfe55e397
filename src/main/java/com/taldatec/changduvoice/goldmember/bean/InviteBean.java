/*
 * Serializable pair of a date string and a count string, both stored without parsing and null
 * until set.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;

public class InviteBean implements Serializable{
    private String Date;
    private String Num;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }
}
