/*
 * Carries one comment entry, the element type of MessageCommentResult's Items list, as nine fields
 * whose getters and setters store and return values unchanged with no checks. It implements
 * Serializable so instances can travel through Java serialization.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;

public class MessageCommentBean implements Serializable {

    private String Head;
    private String Name;
    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String SendTime;
    private String Content;
    private String Origin;
    private String Url;
    private long CommentId;
    private long ReplyId;
    /**
     * If never set, Type reads as 0, which equals MessageCommentResult.COMMENT_TYPE_REPLY; that
     * class also declares 3 as COMMENT_TYPE_PRISE.
     */
    private int Type;

    public String getHead() {
        return Head;
    }

    public void setHead(String Head) {
        this.Head = Head;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getOrigin() {
        return Origin;
    }

    public void setOrigin(String Origin) {
        this.Origin = Origin;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public long getCommentId() {
        return CommentId;
    }

    public void setCommentId(long CommentId) {
        this.CommentId = CommentId;
    }

    public long getReplyId() {
        return ReplyId;
    }

    public void setReplyId(long ReplyId) {
        this.ReplyId = ReplyId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }
}
