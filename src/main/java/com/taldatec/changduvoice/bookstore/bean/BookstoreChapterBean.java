/*
 * Holds one chapter's display name and link. BookstoreDetailAdapter renders the name as HTML and
 * opens the link when the chapter row is tapped.
 */
package com.taldatec.changduvoice.bookstore.bean;

import java.io.Serializable;

public class BookstoreChapterBean implements Serializable{
    private String Name;
    private String Url;

    public void setName(String name) {
        Name = name;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getName() {
        return Name;
    }

    public String getUrl() {
        return Url;
    }
}
