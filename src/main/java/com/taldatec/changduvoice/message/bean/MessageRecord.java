/*
 * Holds one chat message exactly as the server sends it. Plain getters and setters carry the
 * fields. ChatBusiness copies each field into a ChatRecord. The message time comes in two forms:
 * Ts, a date-time string, and Ts2, Unix seconds. ChatBusiness.toMillis prefers Ts and falls back
 * to Ts2.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;

/**
 * One chat message pulled from the server, stored by ChatBusiness as a ChatRecord.
 */
public class MessageRecord implements Serializable {
    /**
     * The sender's uid. ChatBusiness stores it as the record's friend uid.
     */
    private long Uid;
    private String NickName;
    private String HeadUrl;
    /**
     * Copied into ChatRecord unchanged; no value is checked here.
     */
    private int MsgType;
    private String Content;
    private String Picture;
    private String LinkUrl;
    private String BookPic;
    private String BookName;
    private String AuthorName;
    /**
     * A string in the form yyyy-MM-dd HH:mm:ss. It may be null, in which case Ts2 is used.
     */
    private String Ts;
    /**
     * Seconds, not milliseconds. toMillis multiplies it by 1000.
     */
    private long Ts2;

    public long getUid() {
        return Uid;
    }

    public void setUid(long uid) {
        Uid = uid;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String headUrl) {
        HeadUrl = headUrl;
    }

    public int getMsgType() {
        return MsgType;
    }

    public void setMsgType(int msgType) {
        MsgType = msgType;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getBookPic() {
        return BookPic;
    }

    public void setBookPic(String bookPic) {
        BookPic = bookPic;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getAuthorName() {
        return AuthorName;
    }

    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }

    public String getTs() {
        return Ts;
    }

    public void setTs(String ts) {
        Ts = ts;
    }

    public long getTs2() {
        return Ts2;
    }

    public void setTs2(long ts2) {
        Ts2 = ts2;
    }
}
