/*
 * Serializable wrapper around one list of InviteBean; the getter returns the stored list rather
 * than a copy.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class InviteResult implements Serializable{

    private List<InviteBean> Items;

    public List<InviteBean> getItems() {
        return Items;
    }

    public void setItems(List<InviteBean> items) {
        Items = items;
    }
}
