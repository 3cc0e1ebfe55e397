/*
 * Serializable holder for one titled group of second-level classify tabs, pairing the title with
 * its list of TwoClassifyTab entries.
 */
package com.taldatec.changduvoice.classify.twoclassify.bean;

import java.io.Serializable;
import java.util.List;

public class TwoClassifyTabResult implements Serializable {
    private String Title;
    private List<TwoClassifyTab> items;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<TwoClassifyTab> getItems() {
        return items;
    }

    public void setItems(List<TwoClassifyTab> items) {
        this.items = items;
    }
}
