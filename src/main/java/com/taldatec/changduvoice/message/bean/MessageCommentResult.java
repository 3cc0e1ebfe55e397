/*
 * Wraps one page of MessageCommentBean entries with a page count and an unread count, and declares
 * two int type codes for comment entries.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;
import java.util.List;

public class MessageCommentResult implements Serializable {

    public static final int COMMENT_TYPE_REPLY = 0;//回复的评论
    public static final int COMMENT_TYPE_PRISE = 3;// 赞

    private int PageCount;
    private int UnReadNum;
    /**
     * Null until setItems is called; getItems returns this same reference, so changes made to the
     * list show through this object.
     */
    private List<MessageCommentBean> Items;

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int PageCount) {
        this.PageCount = PageCount;
    }

    public List<MessageCommentBean> getItems() {
        return Items;
    }

    public void setItems(List<MessageCommentBean> Items) {
        this.Items = Items;
    }

    public int getUnReadNum() {
        return UnReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        UnReadNum = unReadNum;
    }

}
