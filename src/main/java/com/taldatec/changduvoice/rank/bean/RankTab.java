package com.taldatec.changduvoice.rank.bean;

import java.io.Serializable;

/**
 * One ranking tab: its name and the list URL it opens.
 */
public class RankTab implements Serializable {
    private String Name;
    private String Url;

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
}
