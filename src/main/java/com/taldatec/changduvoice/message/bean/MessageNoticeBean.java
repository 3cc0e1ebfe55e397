/*
 * Carries one notice entry, the element type of MessageNoticeResult's Items, as six fields with
 * getters and setters that apply no checks.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;

public class MessageNoticeBean implements Serializable {

    private long Id;
    private String Title;
    private String Content;
    private String Url;
    /**
     * Stored as text; nothing here parses it or orders notices by it.
     */
    private String CreateTime;
    /**
     * Because the name has an is prefix, its accessors are isNew() and setNew(); it is false until
     * set.
     */
    private boolean isNew;

    public long getId() {
        return Id;
    }

    public void setId(long Id) {
        this.Id = Id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        this.isNew = aNew;
    }
}
