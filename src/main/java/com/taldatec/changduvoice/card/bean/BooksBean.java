/*
 * Serializable data for one audiobook entry: identity, image, link, counts, rank, intro and
 * category, author and narrator text. fastjson fills it through its accessors. readBook is the one
 * field with an explicit JSON name, IsReadBook, which its field and accessor names do not match.
 * Counts such as ChapterNum and PlayNum are kept as strings.
 */
package com.taldatec.changduvoice.card.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BooksBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible class
     * changes; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -7060231110211092565L;

    private String Img;                     //图标
    private String BookId;                  //书籍id
    private String Name;                    //名称
    private String ChapterNum;              //总集数
    private String PlayNum;                 //播放数
    private String Intro;                   //剧集简介
    /**
     * The only numeric field; a JSON entry that lacks it leaves 0.
     */
    private int PlaceId;                    //名次
    private String Url;                     //跳转地址

    /**
     * Binds the JSON key IsReadBook to this field; if the key is absent, the flag stays false.
     */
    @JSONField(name = "IsReadBook")
    private boolean readBook;

    private String Category;//分类
    private String Author;//作者
    private String Anchor;//演播
    private String CategoryUrl;//跳转地址

    public String getImg() {
        return Img;
    }

    public void setImg(String value) {
        this.Img = value;
    }

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String value) {
        this.BookId = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getChapterNum() {
        return ChapterNum;
    }

    public void setChapterNum(String value) {
        this.ChapterNum = value;
    }

    public String getPlayNum() {
        return PlayNum;
    }

    public void setPlayNum(String value) {
        this.PlayNum = value;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String value) {
        this.Intro = value;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public void setPlaceId(int value) {
        this.PlaceId = value;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String value) {
        this.Url = value;
    }

    public boolean isReadBook() {
        return readBook;
    }

    public void setReadBook(boolean readBook) {
        this.readBook = readBook;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String value) {
        this.Category = value;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String value) {
        this.Author = value;
    }

    public String getAnchor() {
        return Anchor;
    }

    public void setAnchor(String value) {
        this.Anchor = value;
    }

    public String getCategoryUrl() {
        return CategoryUrl;
    }

    public void setCategoryUrl(String value) {
        this.CategoryUrl = value;
    }
}
