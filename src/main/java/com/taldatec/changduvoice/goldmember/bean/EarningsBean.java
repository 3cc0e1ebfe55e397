/*
 * Serializable record pairing a date with a count and an award, all as Strings. Nothing is parsed
 * or checked, so an empty or badly formed value is stored as given.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;

public class EarningsBean implements Serializable{

    private String Date;
    private String Num;
    private String Award;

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

    public String getAward() {
        return Award;
    }

    public void setAward(String award) {
        Award = award;
    }
}
