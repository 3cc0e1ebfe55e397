/*
 * Wraps one page of MessageNoticeBean items with a page count and an unread count, using plain
 * accessors.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;
import java.util.List;

public class MessageNoticeResult implements Serializable {

    private List<MessageNoticeBean> Items;
    /**
     * A String here, unlike the int PageCount in MessageCommentResult, so a caller needing a
     * number has to parse it.
     */
    private String PageCount;
    private int UnReadNum;

    public List<MessageNoticeBean> getItems() {
        return Items;
    }

    public void setItems(List<MessageNoticeBean> Items) {
        this.Items = Items;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String PageCount) {
        this.PageCount = PageCount;
    }

    public int getUnReadNum() {
        return UnReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        UnReadNum = unReadNum;
    }
}
