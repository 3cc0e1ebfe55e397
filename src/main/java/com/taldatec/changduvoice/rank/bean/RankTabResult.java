/*
 * Serializable holder for a ranking tab response: a title plus a list of RankTab items, with plain
 * getters and setters.
 */
package com.taldatec.changduvoice.rank.bean;

import java.io.Serializable;
import java.util.List;

public class RankTabResult implements Serializable {
    private String Title;
    private List<RankTab> items;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<RankTab> getItems() {
        return items;
    }

    public void setItems(List<RankTab> items) {
        this.items = items;
    }
}
