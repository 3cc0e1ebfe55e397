/*
 * Plain holder for one chat message, with a constructor taking every field and a getter and setter
 * for each; it has no logic of its own, and each value is kept exactly as given.
 */
package com.taldatec.changduvoice.db;

/**
 * One chat message between the user and a friend (table "CHAT_RECORD").
 */
public class ChatRecord {

    /**
     * A boxed Long, so unlike the other fields it can be null; unboxing a null id into a long
     * throws a NullPointerException.
     */
    private Long id;
    private long myUid;
    private long friendUid;
    private String friendNick;
    private String friendHeadUrl;
    /**
     * Stored as given; nothing in this class derives or checks it against myUid or friendUid.
     */
    private boolean mineMsg;
    private int messageType;
    private String content;
    private String picture;
    private String linkUrl;
    private String bookPic;
    private String bookName;
    private String authorName;
    /**
     * Raw long value, stored and returned unchanged, with no unit or conversion applied here.
     */
    private long ts;
    private boolean read;

    public ChatRecord() {
    }

    /**
     * Arguments follow the order of the fields. Several neighbours share a type, such as myUid and
     * friendUid or the run of String fields, so passing two of them in the wrong order still
     * compiles and silently stores swapped values.
     */
    public ChatRecord(Long id, long myUid, long friendUid, String friendNick, String friendHeadUrl, boolean mineMsg, int messageType, String content, String picture, String linkUrl, String bookPic, String bookName, String authorName, long ts, boolean read) {
        this.id = id;
        this.myUid = myUid;
        this.friendUid = friendUid;
        this.friendNick = friendNick;
        this.friendHeadUrl = friendHeadUrl;
        this.mineMsg = mineMsg;
        this.messageType = messageType;
        this.content = content;
        this.picture = picture;
        this.linkUrl = linkUrl;
        this.bookPic = bookPic;
        this.bookName = bookName;
        this.authorName = authorName;
        this.ts = ts;
        this.read = read;
    }

    /**
     * Returns the boxed value, which may be null if the no-argument constructor was used and setId
     * was never called.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMyUid() {
        return this.myUid;
    }

    public void setMyUid(long myUid) {
        this.myUid = myUid;
    }

    public long getFriendUid() {
        return this.friendUid;
    }

    public void setFriendUid(long friendUid) {
        this.friendUid = friendUid;
    }

    public String getFriendNick() {
        return this.friendNick;
    }

    public void setFriendNick(String friendNick) {
        this.friendNick = friendNick;
    }

    public String getFriendHeadUrl() {
        return this.friendHeadUrl;
    }

    public void setFriendHeadUrl(String friendHeadUrl) {
        this.friendHeadUrl = friendHeadUrl;
    }

    /**
     * Boolean getters here use the get prefix rather than is, so code or tools that look for
     * isMineMsg or isRead will not find them.
     */
    public boolean getMineMsg() {
        return this.mineMsg;
    }

    public void setMineMsg(boolean mineMsg) {
        this.mineMsg = mineMsg;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return this.picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getBookPic() {
        return this.bookPic;
    }

    public void setBookPic(String bookPic) {
        this.bookPic = bookPic;
    }

    public String getBookName() {
        return this.bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getTs() {
        return this.ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
