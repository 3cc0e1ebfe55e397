/*
 * Holds one recommended book parsed from an entry of a Books array. GridBookAdapter shows
 * bookName, extMsg and the cover at imgUrl, and dispatches readOnlineHref when the cover is
 * tapped.
 */
package com.taldatec.changduvoice.bookstore.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendBookBean implements Serializable{

    public int bookId;
    public String bookName;
    public String authorName;
    public String imgUrl;
    public String introduce;
    public String readOnlineHref;
    public String restypecaption;
    public String extMsg;

    /**
     * Missing keys give empty strings or 0. A null object leaves every field at its default.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        bookId = jsonObject.optInt("BookId");
        bookName = jsonObject.optString("BookName");
        authorName = jsonObject.optString("AuthorName");
        imgUrl = jsonObject.optString("ImgUrl");
        introduce = jsonObject.optString("Introduce");
        readOnlineHref = jsonObject.optString("ReadOnlineHref");
        restypecaption = jsonObject.optString("restypecaption");
        extMsg = jsonObject.optString("ExtMsg");
    }
}
