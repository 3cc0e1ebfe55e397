/*
 * Describes one outbound link of an album, with image, title and URL strings and a flag for a
 * linked book; AlbumDetailBean keeps a list of these.
 */
package com.taldatec.changduvoice.album.bean;

import java.io.Serializable;

public class OutLinkBean implements Serializable {
    private String Img;
    private String Title;
    private String Url;

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public boolean isHasLinkBook() {
        return HasLinkBook;
    }

    public void setHasLinkBook(boolean hasLinkBook) {
        HasLinkBook = hasLinkBook;
    }

    /**
     * Backing field for isHasLinkBook and setHasLinkBook, declared after its accessors; it is
     * false until set.
     */
    private boolean HasLinkBook;
}
