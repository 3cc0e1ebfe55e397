/*
 * Parses a response envelope of status fields plus a ResponseObject array. Each array element
 * becomes one RecommendPageBean in recommendPageList.
 */
package com.taldatec.changduvoice.bookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecommendPlusBean implements Serializable{
    /**
    "StatusCode": 0,
    "Description": "",
    "ActionId": 0,
    "St": "",
    "ResponseObject": [{}]*/

    public int statusCode;
    public String description;
    public int actionId;
    public String st;
    public List<RecommendPageBean> recommendPageList = new ArrayList<>();

    public void initDataFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return;
        statusCode = jsonObject.optInt("StatusCode");
        description = jsonObject.optString("Description");
        actionId = jsonObject.optInt("ActionId");
        st = jsonObject.optString("St");

        // A missing array leaves the list empty. Entries are appended, so calling this method a
        // second time adds to the existing list.
        JSONArray jsonArray = jsonObject.optJSONArray("ResponseObject");
        if (jsonArray == null) return;
        for (int i = 0; i < jsonArray.length(); i++) {
            RecommendPageBean bean = new RecommendPageBean();
            // getJSONObject throws JSONException for an element that is not an object. The
            // exception propagates and stops the loop, and pages added before it stay in the list.
            bean.initDataFromJson(jsonArray.getJSONObject(i));
            recommendPageList.add(bean);
        }
    }

}
