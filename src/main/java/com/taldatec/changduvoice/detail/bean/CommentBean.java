/*
 * Describes one comment: its sender, text, send time, flags, counts and a nested list of ReplyBean
 * replies. CommentResult, CommentDetailResult and AddCommentResult all carry it. Every accessor
 * reads or writes its field directly, with no validation. Besides the response fields it holds
 * expandState, a display flag kept alongside the data.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
    //0:未展开:1:展开了
    private int expandState;

    /**
     * CommentId and SenderId are boxed Long, so they read as null when unset, unlike ReplyBean's
     * primitive ids which default to 0; unboxing a null one into a long throws
     * NullPointerException.
     */
    private Long CommentId;
    private Long SenderId;
    private String SenderName;
    private String HeadUrl;
    private String Content;
    private String SendTime;
    /**
     * IsTop is read and written through isTop and setTop.
     */
    private boolean IsTop;
    private boolean HasSupport;
    private int SupportNum;
    private int CommentNum;
    /**
     * ReplyList is null until set, so callers must check it before iterating.
     */
    private List<ReplyBean> ReplyList;

    public Long getCommentId() {
        return CommentId;
    }

    public void setCommentId(Long CommentId) {
        this.CommentId = CommentId;
    }

    public Long getSenderId() {
        return SenderId;
    }

    public void setSenderId(Long SenderId) {
        this.SenderId = SenderId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String SenderName) {
        this.SenderName = SenderName;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String HeadUrl) {
        this.HeadUrl = HeadUrl;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public boolean isTop() {
        return IsTop;
    }

    public void setTop(boolean Top) {
        IsTop = Top;
    }

    public boolean isHasSupport() {
        return HasSupport;
    }

    public void setHasSupport(boolean HasSupport) {
        this.HasSupport = HasSupport;
    }

    public int getSupportNum() {
        return SupportNum;
    }

    public void setSupportNum(int SupportNum) {
        this.SupportNum = SupportNum;
    }

    public int getCommentNum() {
        return CommentNum;
    }

    public void setCommentNum(int CommentNum) {
        this.CommentNum = CommentNum;
    }

    public List<ReplyBean> getReplyList() {
        return ReplyList;
    }

    public void setReplyList(List<ReplyBean> ReplyList) {
        this.ReplyList = ReplyList;
    }

    /**
     * Holds 0 for collapsed and 1 for expanded, per the field comment; the setter accepts any int,
     * so other values pass through unchecked.
     */
    public int getExpandState() {
        return expandState;
    }

    public void setExpandState(int expandState) {
        this.expandState = expandState;
    }

    /**
     * One reply under a comment: the sender, the name being replied to (ToName), content, avatar
     * URL and time. ReplyCommentResult and CommentDetailResult use it directly.
     */
    public static class ReplyBean implements Serializable {

        /**
         * Ids here are primitive long, so an unset id reads 0 rather than null.
         */
        private long RepyId;
        private long SenderId;
        private String SenderName;
        private String ToName;
        private String Content;
        private String HeadUrl;
        /**
         * ReplyTime, like SendTime on the comment, is kept as an unparsed String.
         */
        private String ReplyTime;

        public long getRepyId() {
            return RepyId;
        }

        public void setRepyId(long RepyId) {
            this.RepyId = RepyId;
        }

        public long getSenderId() {
            return SenderId;
        }

        public void setSenderId(long SenderId) {
            this.SenderId = SenderId;
        }

        public String getSenderName() {
            return SenderName;
        }

        public void setSenderName(String SenderName) {
            this.SenderName = SenderName;
        }

        public String getToName() {
            return ToName;
        }

        public void setToName(String ToName) {
            this.ToName = ToName;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public String getHeadUrl() {
            return HeadUrl;
        }

        public void setHeadUrl(String HeadUrl) {
            this.HeadUrl = HeadUrl;
        }

        public String getReplyTime() {
            return ReplyTime;
        }

        public void setReplyTime(String ReplyTime) {
            this.ReplyTime = ReplyTime;
        }
    }
}
