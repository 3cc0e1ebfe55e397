/*
 * Holds the detail response for a book chapter: cover, names, author, sounder, status, price,
 * length, description, subscription and purchase flags, chapter counts and a page index.
 * Numeric-looking values such as Coin, SoundLength and ChapterIndex are kept as Strings, so
 * callers must parse them. Accessors are direct except getDesc, which passes the stored text
 * through a helper on each read.
 */
package com.taldatec.changduvoice.detail.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.solrovia.commonlib.utils.StringUtil;

import java.io.Serializable;

/**
 * Description 详情返回结果
 * <p>
 */
public class DetailBean implements Serializable {
    private String Id;
    private String Cover;
    private String BookName;
    private String ChapterName;
    private String Author;
    private String Sounder;
    private String Status;
    /**
     * Coin is a String, so a value like "12" must be parsed before arithmetic, and a non-numeric
     * value fails at that point.
     */
    private String Coin;
    private String SoundLength;
    private String ChapterIndex;
    private String Desc;
    /**
     * The annotation maps the JSON key IsSubscribe onto the field subscribe, so the JSON name and
     * the field name can differ.
     */
    @JSONField(name = "IsSubscribe")
    private boolean subscribe; //是否订阅
    private String PayMsg;
    /**
     * ChapterNum is an int, while ChapterIndex is a String, so comparing the two requires parsing
     * the index first.
     */
    private int ChapterNum; //总的章节数
    private String LatestChapter;//最新的更新
    private int PageIndex;//服务器加载数据的页码
    /**
     * DetailConstants lists 1, 2 and 3 as pay types, and nothing here rejects other values.
     */
    private int PayType;
    private boolean FullBuy; //全本购买按钮是否显示

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String Cover) {
        this.Cover = Cover;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String BookName) {
        this.BookName = BookName;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String ChapterName) {
        this.ChapterName = ChapterName;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getSounder() {
        return Sounder;
    }

    public void setSounder(String Sounder) {
        this.Sounder = Sounder;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getCoin() {
        return Coin;
    }

    public void setCoin(String Coin) {
        this.Coin = Coin;
    }

    public String getSoundLength() {
        return SoundLength;
    }

    public void setSoundLength(String SoundLength) {
        this.SoundLength = SoundLength;
    }

    public String getChapterIndex() {
        return ChapterIndex;
    }

    public void setChapterIndex(String ChapterIndex) {
        this.ChapterIndex = ChapterIndex;
    }

    /**
     * Returns StringUtil.getHtmlWrap applied to the raw Desc, while setDesc stores its argument
     * unchanged, so reading after a set need not return the same string.
     */
    public String getDesc() {
        return StringUtil.getHtmlWrap(Desc);
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }


    public String getPayMsg() {
        return PayMsg;
    }

    public void setPayMsg(String payMsg) {
        PayMsg = payMsg;
    }

    public int getChapterNum() {
        return ChapterNum;
    }

    public void setChapterNum(int chapterNum) {
        ChapterNum = chapterNum;
    }

    public String getLatestChapter() {
        return LatestChapter;
    }

    public void setLatestChapter(String latestChapter) {
        LatestChapter = latestChapter;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
    }

    public boolean isFullBuy() {
        return FullBuy;
    }

    public void setFullBuy(boolean fullBuy) {
        FullBuy = fullBuy;
    }
}
