/*
 * Holds one ad's settings and parses ad lists from JSON into it. initDataFromJson fills the basic
 * fields from a single entry. initAdDataFromJson walks an array of source groups and copies the
 * "adid" values into the GDT, large Google or small Google id arrays. The view fields and the
 * native flag are set separately by callers.
 */
package com.taldatec.changduvoice.ad.data;

import android.view.ViewGroup;
import android.widget.Button;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告实体类.
 * 
 */
public class AdBean implements Serializable {

	/**
	 * 广告id.
	 */
	public String adId;
	/**
	 * 广告来源
	 */
	public int adSource;
	/**
	 * 广告类型
	 */
	public int adtype;
	/**
	 * 显示顺序
	 */
	public int index;
	/**
	 * 广告账户id
	 */
	public String adaccount;
	/**
	 * 
	 * 广告显示位置
	 */
	public int adshowplace;
	
	/**
	 * 广告展示类型
	 */
	public int adShowType;
	
	/**
	 * 广告位id
	 */
	public int placeId;
	
	/**
	 * 闪屏广告是否是native广告
	 */
	public boolean isNativeAd = false;
	/**
	 * 闪屏广告是native广告的时候的广告button
	 */
	public Button splashAdButton;
	/**
	 * 闪屏广告是native广告的时候的广告背景ViewGroup
	 */
	public ViewGroup splashAdImage;
	
	/**
	 * google请求的大广告.
	 */
	public String[] googleAdBig =null;
	/**
	 * 
	 * google请求的小广告.
	 */
	public String[] googleAdSmall=null;
	/**
	 * GDT 广告id列表
	 */

	public String[] gdtAdId = null;
	
	
	/**
	 * 从json对象中解析广告数据
	 * 
	 * @param jsonObject
	 * @throws JSONException 
	 */
	public void initDataFromJson(JSONObject jsonObject) throws JSONException{
		// Every read uses optString or optInt, so a missing key gives "" or 0 and nothing here
		// throws.
		adId = jsonObject.optString("adid");
		adSource = jsonObject.optInt("adsource");
		adtype = jsonObject.optInt("adtype");
		index = jsonObject.optInt("index");
		adaccount = jsonObject.optString("adaccount");
		adshowplace = jsonObject.optInt("adshowplace");
	}
	
	/**
	 * This setter stores the caller's flag as given, unlike AdFactoryBean, which derives the flag
	 * from its own fields.
	 */
	public void setAdModle(boolean isNapp){
		isNativeAd =isNapp;
	}

	/**
	 * 设置splash广告imageview
	 * @param splashAdButton
	 * @param splashAdImage
	 */
	public void setSplashAdButton(Button splashAdButton,ViewGroup splashAdImage){

		this.splashAdButton =splashAdButton;
		this.splashAdImage =splashAdImage;

	}

	/**
	 * 设置广告位id
	 * @param placeId
	 */
	public void setPlaceId(int placeId){
		
		this.placeId =placeId;
	}
	/**
	 * 初始化数据
	 * @param jsons
	 */
	public void initAdDataFromJson(JSONArray jsons){
		
		JSONObject jsonObject = null;
		int adsource;
		int showtype;
		try {
			
			// A null array, a non-object element, or a group without "adlist" raises a
			// NullPointerException here or below. The catch at the end handles it, and it stops
			// the walk, so later groups are skipped and the ids copied so far stay.
			for(int i = 0; i < jsons.length(); i++) {
				jsonObject = jsons.optJSONObject(i);
				adsource = jsonObject.optInt("adsource");
				showtype = jsonObject.optInt("showtype");

                // Only adsource 4 and adsource 2 are read; groups with any other source are
                // ignored.
                if(adsource == 4){//gdt
                    JSONArray adlist = jsonObject.optJSONArray("adlist");
                    if(adlist.length() > 0){
                        // The array is sized to each non-empty list whose length differs from it.
                        // Every later list writes its ids from index 0, replacing earlier ids.
                        if(gdtAdId == null || gdtAdId.length != adlist.length()){
                            gdtAdId = new String[adlist.length()];
                        }
                        for(int j = 0; j < adlist.length() ;j++) {
                            JSONObject object = adlist.optJSONObject(j);
                            String adid = object.optString("adid");
                            gdtAdId[j] = adid;
                        }
                    }
                }else if(adsource == 2){//谷歌
					//谷歌大广告
					if(showtype ==5){
						JSONArray adlist = jsonObject.optJSONArray("adlist");
						if(adlist.length() > 0){
							// The size is kept only when it equals the list length. For example, a
							// list of 3 after a list of 3 overwrites ids 0 to 2 in place, while a
							// list of 2 gets a new array of 2.
							if(googleAdBig == null || googleAdBig.length != adlist.length()){
								googleAdBig = new String[adlist.length()];
							}
						for(int j = 0; j < adlist.length() ;j++) {
							JSONObject object = adlist.optJSONObject(j);
							String adid = object.optString("adid");
							googleAdBig[j] = adid;
						}
						}
					}
					//谷歌小广告
					if(showtype ==3){
						JSONArray adlist = jsonObject.optJSONArray("adlist");
						if(adlist.length() > 0){
							if(googleAdSmall == null || googleAdSmall.length != adlist.length()){
								googleAdSmall = new String[adlist.length()];
							}
						for(int j = 0; j < adlist.length() ;j++) {
							JSONObject object = adlist.optJSONObject(j);
							String adid = object.optString("adid");
							googleAdSmall[j] = adid;
						     }
						}
					}
				}

			
			} 
		} catch (Exception e) {
			// Any failure is only printed, and the method returns normally with partly filled
			// arrays.
			e.printStackTrace();
		}
	
	}
	

}
