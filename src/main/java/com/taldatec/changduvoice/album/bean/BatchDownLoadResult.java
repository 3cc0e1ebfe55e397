/*
 * Carries the result of a batch download query: a list of VoiceConfirmationBean entries, the coin
 * cost, the account and gift balances, and an integer book pay type. It holds no logic; each
 * accessor only reads or writes its matching field.
 */
package com.taldatec.changduvoice.album.bean;

import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;

import java.io.Serializable;
import java.util.List;

public class BatchDownLoadResult implements Serializable {
    private List<VoiceConfirmationBean> DownList;
    /**
     * The amounts are kept as strings, so a caller must parse them before doing any arithmetic.
     */
    private String NeedCoin;
    private String AccountMoney;
    private int BookPayType;
    private String GiftMoney;

    public List<VoiceConfirmationBean> getDownList() {
        return DownList;
    }

    public void setDownList(List<VoiceConfirmationBean> downList) {
        DownList = downList;
    }

    public String getNeedCoin() {
        return NeedCoin;
    }

    public void setNeedCoin(String needCoin) {
        NeedCoin = needCoin;
    }

    public String getAccountMoney() {
        return AccountMoney;
    }

    public void setAccountMoney(String accountMoney) {
        AccountMoney = accountMoney;
    }

    public int getBookPayType() {
        return BookPayType;
    }

    public void setBookPayType(int bookPayType) {
        BookPayType = bookPayType;
    }

    public String getGiftMoney() {
        return GiftMoney;
    }

    public void setGiftMoney(String giftMoney) {
        GiftMoney = giftMoney;
    }
}
