/*
 * Holds a Coin string and a list of reward strings.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RewardList implements Serializable{
    private String Coin;

    /**
     * Starts as an empty ArrayList, so getRewards is non-null unless setRewards is given null.
     */
    private List<String> Rewards = new ArrayList<String>();


    public List<String> getRewards() {
        return Rewards;
    }

    public void setRewards(List<String> rewards) {
        Rewards = rewards;
    }

    public String getCoin() {
        return Coin;
    }

    public void setCoin(String coin) {
        Coin = coin;
    }
}
