/*
 * Parses one page of recommendations: three action strings, an unread count, and the Books and Ads
 * arrays. Each array element becomes a RecommendBookBean or RecommendAdBean and is appended to its
 * list.
 */
package com.taldatec.changduvoice.bookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPageBean implements Serializable{
    /**"RewardAction": "",
     "GiftAction": ""
     "CommentAction": "",
     "UnReadNum": 0,
     "Books": [],
     "Ads": []，*/

    public String rewardAction;
    public String giftAction;
    public String commentAction;
    public int unReadNum;
    public List<RecommendBookBean> recommendBookList = new ArrayList<>();
    public List<RecommendAdBean> recommendAdList = new ArrayList<>();

    public void initDataFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return;
        rewardAction = jsonObject.optString("RewardAction");
        giftAction = jsonObject.optString("GiftAction");
        commentAction = jsonObject.optString("CommentAction");
        unReadNum = jsonObject.optInt("UnReadNum");

        JSONArray booksJson = jsonObject.optJSONArray("Books");
        // The null check sits in the loop condition, so a missing Books array skips the loop and
        // leaves the list empty.
        for (int i = 0; booksJson != null && i < booksJson.length(); i++) {
            RecommendBookBean bookBean = new RecommendBookBean();
            // An element that is not an object makes getJSONObject throw. Parsing stops there,
            // keeping the books read so far and leaving the ad list untouched.
            bookBean.initDataFromJson(booksJson.getJSONObject(i));
            recommendBookList.add(bookBean);
        }

        JSONArray adsJson = jsonObject.optJSONArray("Ads");
        for (int i = 0; adsJson != null && i < adsJson.length(); i++) {
            RecommendAdBean adBean = new RecommendAdBean();
            adBean.initDataFromJson(adsJson.getJSONObject(i));
            recommendAdList.add(adBean);
        }
    }
}
