/*
 * Serializable data for one item in a card's Data list: book identity, image, link, category,
 * author, narrator, play count, introduction and title. No serialVersionUID is declared, so Java's
 * computed default applies, and changes to the class's members can make earlier serialized copies
 * unreadable.
 */
package com.taldatec.changduvoice.card.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 卡片bean数据
 */
public class Card implements Serializable {

    private String Img;                     //图标

    private String BookId;                  //书籍id

    private String Name;                    //名称

    private String Url;                     //跳转地址


    private String Category;//分类
    private String Author;//作者
    private String Anchor;//演播
    /**
     * Binds the JSON key IsReadBook to readBook, whose name does not match it; an absent key
     * leaves false.
     */
    @JSONField(name = "IsReadBook")
    private boolean readBook;//是否听过
    /**
     * Kept as a string, like in BooksBean, so it is shown as received.
     */
    private String PlayNum;//播放数

    /**
     * Named Introduction here but Intro in BooksBean, so code that copies between the two must map
     * this field by hand.
     */
    private String Introduction;//简介
    private String Title;//标题
    private String CategoryUrl;//跳转地址

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String value) {
        this.BookId = value;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String value) {
        this.Img = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String value) {
        this.Url = value;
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

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String value) {
        this.Introduction = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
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

    public String getPlayNum() {
        return PlayNum;
    }

    public void setPlayNum(String value) {
        this.PlayNum = value;
    }

    public String getCategoryUrl() {
        return CategoryUrl;
    }

    public void setCategoryUrl(String value) {
        this.CategoryUrl = value;
    }


}
