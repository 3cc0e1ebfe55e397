/*
 * Serializable carrier for a book's share data: names, introduction, cover, links, pay type, voice
 * link and a source flag. It is passed around whole and has only plain getters and setters, with
 * no validation or defaults beyond formSoure.
 */
package com.taldatec.bridge.umengshare;

import java.io.Serializable;

public class ShareBean implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding,
     * removing or renaming fields makes previously serialized instances unreadable.
     */
    private String BookName;
    private String ChapterName;
    private String Introduction;
    private String Cover;
    private String ShareUrl;
    /**
     * Meant to hold TYPE_FREE or TYPE_PAY; as an int it starts at 0, which equals TYPE_FREE.
     */
    private int PayType;
    private String VoiceUrl;
    private String SmallShareUrl;
    //是否是小说本身的分享0：FROM_SOURCE0   1：FROM_SOURCE1 默认0
    private int formSoure = 0;

    /**
     * Allowed formSoure values; setFormSoure stores any int without checking it against them.
     */
    public final static int FROM_SOURCE0 = 0;
    public final static int FROM_SOURCE1 = 1;
    public static final int TYPE_FREE = 0;
    public static final int TYPE_PAY = 1;


    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
    }

    public String getVoiceUrl() {
        return VoiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        VoiceUrl = voiceUrl;
    }

    public String getSmallShareUrl() {
        return SmallShareUrl;
    }

    public void setSmallShareUrl(String smallShareUrl) {
        SmallShareUrl = smallShareUrl;
    }

    public int getFormSoure() {
        return formSoure;
    }

    public void setFormSoure(int formSoure) {
        this.formSoure = formSoure;
    }
}
