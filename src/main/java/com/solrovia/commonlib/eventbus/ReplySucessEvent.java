/*
 * Bundles reply data in public fields and has only the default constructor, so each field must be
 * assigned after creation; unassigned ids stay 0 and strings stay null.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 * 描    述 ：回复成功事件
 **********************************************/
public class ReplySucessEvent {
    public long RepyId;

    public long SenderId;

    public long commentId;
    /**
     * 评论人
     */
    public String SenderName;
    /**
     * 时间
     */
    public String ReplyTime;

    public String ToName;
    /**
     * 评论人头像
     */
    public String HeadUrl;

    /**
     * 评论内容
     */
    public String Content;

}
