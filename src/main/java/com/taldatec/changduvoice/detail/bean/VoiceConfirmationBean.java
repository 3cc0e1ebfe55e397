/*
 * Extends VoiceData with the fields used to confirm a purchase: account money, gift money, a
 * confirmation flag, needCoin and bookNeedCoin amounts, a source, a real book id and a book pay
 * type. All accessors are plain except isNeedConfirm, which turns the needConfirm string into a
 * boolean.
 */
package com.taldatec.changduvoice.detail.bean;

import android.text.TextUtils;

import com.solrovia.commonlib.voice.VoiceData;

public class VoiceConfirmationBean extends VoiceData {
    private String AccountMoney;
    private String needConfirm;
    private String needCoin;

    private int source;
    private String realBookId;
    private String bookNeedCoin;
    /**
     * Nothing here limits bookPayType or source to the values DetailConstants defines.
     */
    private int bookPayType;

    private String giftMoney; //赠币

    /**
     * Returns the raw string; isNeedConfirm reads the same field and interprets it.
     */
    public String getNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(String needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getNeedCoin() {
        return needCoin;
    }

    public void setNeedCoin(String needCoin) {
        this.needCoin = needCoin;
    }

    public String getAccountMoney() {
        return AccountMoney;
    }

    public void setAccountMoney(String accountMoney) {
        AccountMoney = accountMoney;
    }


    /**
     * True only for the exact string "1". Null and "" fail the isEmpty check, and "0", " 1" or
     * "true" fail equals, so all of these give false.
     */
    public boolean isNeedConfirm() {
        return !TextUtils.isEmpty(needConfirm) && needConfirm.equals("1");
    }

    public String getRealBookId() {
        return realBookId;
    }

    public void setRealBookId(String realBookId) {
        this.realBookId = realBookId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getBookNeedCoin() {
        return bookNeedCoin;
    }

    public void setBookNeedCoin(String bookNeedCoin) {
        this.bookNeedCoin = bookNeedCoin;
    }

    public int getBookPayType() {
        return bookPayType;
    }

    public void setBookPayType(int bookPayType) {
        this.bookPayType = bookPayType;
    }

    public String getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(String giftMoney) {
        this.giftMoney = giftMoney;
    }
}
