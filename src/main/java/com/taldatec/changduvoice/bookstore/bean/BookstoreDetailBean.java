/*
 * Carries a book's detail data, using capitalized field names such as Name and CatalogUrl plus a
 * fastjson annotation for JSON binding. Accessors pass values through unchanged, except
 * getIntroduction, which runs its value through StringUtil.getHtmlWrap. The Chapters list feeds
 * BookstoreDetailAdapter directly. CatalogUrl backs that adapter's trailing "view all" row.
 */
package com.taldatec.changduvoice.bookstore.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.album.bean.OutLinkBean;

import java.io.Serializable;
import java.util.List;

public class BookstoreDetailBean implements Serializable{

    private String Name;//书名
    private String Cover;//封面

    /**
     * A double, so it stays 0.0 when never set.
     */
    private double Score;//分数

    private String Author; //作者

    private String Source;//来源

    private String Category; //分类

    private String WordCount;//字数

    private String Introduction; //简介

    /**
     * BookstoreDetailAdapter opens this URL when its final "view all" row is tapped.
     */
    private String CatalogUrl;//目录url

    private String LastCapter; //最新章节

    private String LastTime; //最新更新时间

    private String ReadUrl;//点击立即阅读的url

    private String LastReadUrl;

    /**
     * Passed by reference to BookstoreDetailAdapter.setData, which uses it as its row source.
     */
    private List<BookstoreChapterBean> Chapters; //章节列表

    /**
     * The JSON key IsSubscribe is bound to this lower-case field explicitly, because the field
     * name does not match the key.
     */
    @JSONField(name = "IsSubscribe")
    private boolean subscribe;

    private boolean HasHistory;//是否有阅读历史

    private List<OutLinkBean> OutLink;//外链地址

    private String ShareUrl;//分享链接

    public String getLastReadUrl() {
        return LastReadUrl;
    }

    public void setLastReadUrl(String lastReadUrl) {
        LastReadUrl = lastReadUrl;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score = score;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getWordCount() {
        return WordCount;
    }

    public void setWordCount(String wordCount) {
        WordCount = wordCount;
    }

    /**
     * Returns the introduction after StringUtil.getHtmlWrap, while setIntroduction stores the raw
     * text. A set followed by a get therefore need not give back the same string.
     */
    public String getIntroduction() {
        return StringUtil.getHtmlWrap(Introduction);
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getCatalogUrl() {
        return CatalogUrl;
    }

    public void setCatalogUrl(String catalogUrl) {
        CatalogUrl = catalogUrl;
    }

    public String getLastCapter() {
        return LastCapter;
    }

    public void setLastCapter(String lastCapter) {
        LastCapter = lastCapter;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    public String getReadUrl() {
        return ReadUrl;
    }

    public void setReadUrl(String readUrl) {
        ReadUrl = readUrl;
    }

    /**
     * Returns the stored list itself, so any changes a caller makes affect this bean and any
     * adapter holding the same list.
     */
    public List<BookstoreChapterBean> getChapters() {
        return Chapters;
    }

    public void setChapters(List<BookstoreChapterBean> chapters) {
        Chapters = chapters;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isHasHistory() {
        return HasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        HasHistory = hasHistory;
    }

    public List<OutLinkBean> getOutLink() {
        return OutLink;
    }

    public void setOutLink(List<OutLinkBean> outLink) {
        OutLink = outLink;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }
}
