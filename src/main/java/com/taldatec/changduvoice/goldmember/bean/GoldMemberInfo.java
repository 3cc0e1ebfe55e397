/*
 * Serializable holder of award, award rate, cash money, expire time and total count, all as
 * Strings, plus a list of image strings. No values are parsed or range-checked here. A rate or
 * money amount is therefore only a string until a caller converts it.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class GoldMemberInfo implements Serializable{
    private String Award;
    private String AwardRate;
    private String CashMoney;
    private String ExpireTime;
    private String TotalNum;
    /**
     * getImgs returns this stored list itself, so a caller that edits it also changes this object.
     * The list is null until setImgs runs.
     */
    private List<String> Imgs;

    public String getAward() {
        return Award;
    }

    public void setAward(String award) {
        Award = award;
    }

    public String getAwardRate() {
        return AwardRate;
    }

    public void setAwardRate(String awardRate) {
        AwardRate = awardRate;
    }

    public String getCashMoney() {
        return CashMoney;
    }

    public void setCashMoney(String cashMoney) {
        CashMoney = cashMoney;
    }

    public String getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(String expireTime) {
        ExpireTime = expireTime;
    }

    public String getTotalNum() {
        return TotalNum;
    }

    public void setTotalNum(String totalNum) {
        TotalNum = totalNum;
    }

    public List<String> getImgs() {
        return Imgs;
    }

    public void setImgs(List<String> imgs) {
        Imgs = imgs;
    }
}
