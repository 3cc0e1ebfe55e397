/*
 * Serializable record of one earnings entry: head, name, amount, award and time. All five are
 * plain Strings with no parsing, format check or default, so each getter returns null until its
 * setter runs.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure.
 * Adding, removing or renaming members changes that value, and instances serialized before such a
 * change then fail to deserialize.
 */
public class DayEarningsBean implements Serializable {

    /**
     * Fields keep an upper-case first letter while setter parameters are lower-case, so the
     * setters can assign without this.
     */
    private String Head;
    private String Name;
    private String Amount;
    private String Award;
    private String Time;

    public String getHead() {
        return Head;
    }

    public void setHead(String head) {
        Head = head;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getAward() {
        return Award;
    }

    public void setAward(String award) {
        Award = award;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
