package com.taldatec.changduvoice.maintab;

import java.io.Serializable;

/**
 * One top tab of the home page: its name and the URL whose voicetype picks its page.
 */
public class TabResult implements Serializable {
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
