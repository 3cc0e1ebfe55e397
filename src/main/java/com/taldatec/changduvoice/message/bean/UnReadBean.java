/*
 * Holds unread state as one flag and three counts, each with a plain getter and setter.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;

public class UnReadBean implements Serializable {

    /**
     * Stored apart from the counts: nothing here keeps HasUnRead in step with TotalUnRead, or
     * TotalUnRead equal to CommentUnRead plus NoticeUnRead.
     */
    private boolean HasUnRead;
    /**
     * Each count is 0 until its setter is called.
     */
    private int TotalUnRead;
    private int CommentUnRead;
    private int NoticeUnRead;

    public boolean isHasUnRead() {
        return HasUnRead;
    }

    public void setHasUnRead(boolean HasUnRead) {
        this.HasUnRead = HasUnRead;
    }

    public int getTotalUnRead() {
        return TotalUnRead;
    }

    public void setTotalUnRead(int TotalUnRead) {
        this.TotalUnRead = TotalUnRead;
    }

    public int getCommentUnRead() {
        return CommentUnRead;
    }

    public void setCommentUnRead(int CommentUnRead) {
        this.CommentUnRead = CommentUnRead;
    }

    public int getNoticeUnRead() {
        return NoticeUnRead;
    }

    public void setNoticeUnRead(int NoticeUnRead) {
        this.NoticeUnRead = NoticeUnRead;
    }
}
