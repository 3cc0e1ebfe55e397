/*
 * Serializable wrapper around one list of EarningsBean; getItems hands back the stored list, not a
 * copy.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class EarningsResult implements Serializable{

    private List<EarningsBean> Items;

    public List<EarningsBean> getItems() {
        return Items;
    }

    public void setItems(List<EarningsBean> items) {
        Items = items;
    }
}
