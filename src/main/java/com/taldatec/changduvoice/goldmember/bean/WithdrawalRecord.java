/*
 * Serializable record of one withdrawal entry with time, description and amount, all kept as
 * unparsed Strings.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;

public class WithdrawalRecord implements Serializable{

    private String Time;
    private String Desc;
    private String Amount;

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }
}
