/*
 * Bean that fastjson fills from the user-info response. HeadUrl, Account, Coin, Gift and Name are
 * plain strings, and SignDays and SalesManType are ints that stay 0 when missing. A sales-man flag
 * is taken from the JSON key IsSalesMan, and a gold VIP name is also kept.
 */
package com.taldatec.changduvoice.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfoResult implements Serializable {
    /**
     * Coin and Gift are kept as strings from the response, so any arithmetic on them requires
     * parsing first.
     */
    private String HeadUrl, Account, Coin, Gift, Name;
    private int SignDays;
    private int SalesManType;
    private String GoldVipName;
    /**
     * Binds the JSON key IsSalesMan to this field; when the key is absent the flag stays false,
     * while SalesManType is stored separately as an int.
     */
    @JSONField(name = "IsSalesMan")
    private boolean salesMan;

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String headUrl) {
        HeadUrl = headUrl;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getCoin() {
        return Coin;
    }

    public void setCoin(String coin) {
        Coin = coin;
    }

    public String getGift() {
        return Gift;
    }

    public void setGift(String gift) {
        Gift = gift;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getSignDays() {
        return SignDays;
    }

    public void setSignDays(int signDays) {
        SignDays = signDays;
    }

    public int getSalesManType() {
        return SalesManType;
    }

    public void setSalesManType(int salesManType) {
        SalesManType = salesManType;
    }

    public String getGoldVipName() {
        return GoldVipName;
    }

    public void setGoldVipName(String goldVipName) {
        GoldVipName = goldVipName;
    }

    public boolean isSalesMan() {
        return salesMan;
    }

    public void setSalesMan(boolean salesMan) {
        this.salesMan = salesMan;
    }
}
