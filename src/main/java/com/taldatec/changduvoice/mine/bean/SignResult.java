/*
 * Bean holding two integer counts from a sign-in response, GetGiftNum and GiftMoney, each 0 when
 * the response leaves it out.
 */
package com.taldatec.changduvoice.mine.bean;

import java.io.Serializable;

public class SignResult implements Serializable {

    private int GetGiftNum;
    private int GiftMoney;

    public int getGetGiftNum() {
        return GetGiftNum;
    }

    public void setGetGiftNum(int getGiftNum) {
        GetGiftNum = getGiftNum;
    }

    public int getGiftMoney() {
        return GiftMoney;
    }

    public void setGiftMoney(int giftMoney) {
        GiftMoney = giftMoney;
    }
}
