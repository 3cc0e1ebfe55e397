package com.taldatec.changduvoice.classify.twoclassify.bean;

import java.io.Serializable;

/**
 * One tab of a second-level classify page: its name, the list URL it opens and its id.
 */
public class TwoClassifyTab implements Serializable {
    private String Name;
    private String Url;
    private int TabId;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public int getTabId() {
        return TabId;
    }

    public void setTabId(int tabId) {
        TabId = tabId;
    }
}
