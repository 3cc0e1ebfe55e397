/*
 * Holds one ad entry from a recommendation page: image, jump link, id and refresh value. Each is
 * read with org.json opt getters, so missing keys become empty strings or 0.
 */
package com.taldatec.changduvoice.bookstore.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendAdBean implements Serializable{
    /** "ImgUrl": "",
     "JumpUrl": "",
     "GdsId": "",
     "GdsRefresh": 0*/

    public String imgUrl;
    public String jumpUrl;
    public String gdsId;
    public int gdsRefresh;

    public void initDataFromJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        imgUrl = jsonObject.optString("ImgUrl");
        jumpUrl = jsonObject.optString("JumpUrl");
        gdsId = jsonObject.optString("GdsId");
        gdsRefresh = jsonObject.optInt("GdsRefresh");
    }
}
