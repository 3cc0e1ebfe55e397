/*
 * Fills a recommendation slot from the data object of a JSON response: the type, an optional
 * gamedata block, and the first entry of adList. When an object is absent, parsing ends early and
 * the remaining fields keep their Java defaults.
 */
package com.taldatec.changduvoice.bookstore.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecommendAdBean implements Serializable{
    public int type;
    //gamedata
    public int relateid;
    public int relatetype;
    public String relateurl;
    public String imageurl;
    public String gametitle;
    //adlist
    public String adid;
    public int adsource;
    public int adtype;
    public int index;
    public String adaccount;
    public int adshowplace;


    public static final int AD = 1;
    public static final int NDUOGAME = 2;

    public void initDataFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return;
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) return;
        // optInt yields 0 when type is missing.
        type = dataJson.optInt("type");

        JSONObject gameJson = dataJson.optJSONObject("gamedata");
        // Game fields are filled only when gamedata exists. Either way, parsing then continues to
        // the ad list.
        if (gameJson != null) {
            relateid = gameJson.optInt("relateid");
            relateurl = gameJson.optString("relateurl");
            relatetype = gameJson.optInt("relatetype");
            imageurl = gameJson.optString("imageurl");
            gametitle = gameJson.optString("gametitle");
        }

        JSONArray jsonArray = dataJson.optJSONArray("adList");
        // Only the first ad is read. An empty or absent adList leaves all ad fields unset, while
        // any game fields already parsed are kept.
        if (jsonArray == null || jsonArray.length() <= 0) return;
        JSONObject json = jsonArray.optJSONObject(0);
        adid = json.optString("adid");
        adsource = json.optInt("adsource");
        adtype = json.optInt("adtype");
        index = json.optInt("index");
        adaccount = json.optString("adaccount");
        adshowplace = json.optInt("adshowplace");
    }
}
