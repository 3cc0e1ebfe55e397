/*
 * Serializable holder of withdrawal data: the cash money and minimum cash amounts as Strings, two
 * lists of message strings, and a list of WithdrawalRecord entries. Nothing is parsed or compared
 * here. Any check of an amount against MinCash happens outside this class, after converting the
 * strings.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class WithdrawalInfo implements Serializable{

    private String CashMoney;

    /**
     * CashMoneyMsg and MinCashMsg are lists of strings and may hold several lines each; both are
     * null until set.
     */
    private List<String> CashMoneyMsg;
    private List<String> MinCashMsg;
    private String MinCash;
    /**
     * Records stay in the order of the list passed to setItems, and getItems returns that same
     * list.
     */
    private List<WithdrawalRecord> Items;

    public List<String> getCashMoneyMsg() {
        return CashMoneyMsg;
    }

    public void setCashMoneyMsg(List<String> cashMoneyMsg) {
        CashMoneyMsg = cashMoneyMsg;
    }

    public List<String> getMinCashMsg() {
        return MinCashMsg;
    }

    public void setMinCashMsg(List<String> minCashMsg) {
        MinCashMsg = minCashMsg;
    }

    public String getCashMoney() {
        return CashMoney;
    }

    public void setCashMoney(String cashMoney) {
        CashMoney = cashMoney;
    }

    public String getMinCash() {
        return MinCash;
    }

    public void setMinCash(String minCash) {
        MinCash = minCash;
    }

    public List<WithdrawalRecord> getItems() {
        return Items;
    }

    public void setItems(List<WithdrawalRecord> items) {
        Items = items;
    }
}
