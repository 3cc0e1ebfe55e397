/*
 * Describes one ad slot's settings, its display and outcome flags, and for the fallback response a
 * map of one ad per show place. initAdDataFromJson builds one child bean per group from the first
 * entry of its "adlist". It sets that child's show type before setAdModle so the native decision
 * can use it. It then marks the child as fallback and stores it under its adshowplace. The flags
 * isShow, isFail and isClick are plain public fields that other code sets, and AdUserAction
 * reports them.
 */
package com.taldatec.changduvoice.ad.data;

import android.view.ViewGroup;
import android.widget.Button;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告实体类.
 * 
 */
public class AdFactoryBean implements Serializable {


	/**
	 * Fixes the serialized form's version so saved instances of this Serializable class keep
	 * matching the class.
	 */
	private static final long serialVersionUID = 6395442439431495999L;


	public String title;
	public String downloadurl; //下载url
	public String imgurl; //图片 url
	public String summary; //描述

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
	 * 作为缓存集合，key为广告显示位置，value为广告内容，
	 */
	public Map<Integer,AdFactoryBean> mCacheAdBean =  new HashMap<Integer, AdFactoryBean>();
	/**
	 * 是否为failover广告
	 */
	public boolean isSpareAd = false;

	/**
	 * 是否展示过
	 */
	public boolean isShow = false;
	/**
	 * 是否请求失败
	 */
	public boolean isFail = false;
	/**
	 * 是否点击过此广告
	 */
	public boolean isClick = false;

	/**
	 * 广告失败的错误码
	 */
	public int adErrorCode =0;
	/**
	 * 请求自有广告返回数据时给值
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void initDataFromJsonForSuperAd(JSONObject jsonObject) throws JSONException{

		// Fills only the display texts; a missing key leaves an empty string rather than null.
		title = jsonObject.optString("title");
		downloadurl = jsonObject.optString("downloadurl");
		imgurl = jsonObject.optString("imgurl");
		summary = jsonObject.optString("summary");

	}
	
	/**
	 * 从json对象中解析广告数据
	 * 
	 * @param jsonObject
	 * @throws JSONException 
	 */
	public void initDataFromJson(JSONObject jsonObject) throws JSONException{
		// Missing keys give "" or 0, so this never throws despite its declaration.
		adId = jsonObject.optString("adid");
		adSource = jsonObject.optInt("adsource");
		adtype = jsonObject.optInt("adtype");
		index = jsonObject.optInt("index");
		adaccount = jsonObject.optString("adaccount");
		adshowplace = jsonObject.optInt("adshowplace");
	}
	
	/**
	 * 设置广告modle是原生还是模板广告
	 */
	public void setAdModle(){
		// Reads adSource, adshowplace and adShowType, so all three must be set first. For example,
		// source 4 at place 3 with showtype 25 gives false, and with showtype 5 gives true.
		// Sources 7 and 8 are native everywhere except the splash place, source 2 is never native,
		// and unlisted sources are always native.
		switch(adSource){
			case 2:
				isNativeAd = false;
				break;
			case 4:
				switch (adshowplace) {
					case AdRequestor.AD_SHOW_PLACE_SPLASH:
					case AdRequestor.AD_SHOW_PLACE_ACTIVITY:
						isNativeAd = false;
						break;
					case AdRequestor.AD_SHOW_PLACE_NEWSDETAIL:
					case AdRequestor.AD_SHOW_PLACE_NEWSLIST:
					default:
						if(adShowType == 25){
							isNativeAd = false;
						}else {
							isNativeAd = true;
						}
						break;
				}
				break;
			case 7:

				if (adshowplace != AdRequestor.AD_SHOW_PLACE_SPLASH) {
					isNativeAd = true;
				}else {
					isNativeAd = false;
				}
				break;
			case 8:
				if (adshowplace != AdRequestor.AD_SHOW_PLACE_SPLASH) {
					isNativeAd = true;
				}else {
					isNativeAd = false;
				}

				break;
			default:
				isNativeAd = true;
				break;
		}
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
		AdFactoryBean adBean = null;
		try {
			// A null array, a non-object element, or a group without "adlist" throws here. The
			// catch at the end then stops the walk, but the children stored so far stay in the
			// map.
			for(int i = 0; i < jsons.length(); i++) {
				jsonObject = jsons.optJSONObject(i);

				adBean = new AdFactoryBean();
				int  showtype = jsonObject.optInt("showtype");
				JSONArray jsonArray =jsonObject.optJSONArray("adlist");
				// Only the first entry of each non-empty list is used. Two groups with the same
				// adshowplace leave only the later child in the map.
				if(jsonArray.length() > 0){
					//failover广告，给广告默认参数isSpareAd赋值true
					adBean.initDataFromJson(jsonArray.optJSONObject(0));
					//给广告参数赋值
					adBean.adShowType =showtype;
					adBean.setAdModle();
					// Set after setAdModle, which does not read or reset it.
					adBean.isSpareAd = true;
					//添加到广告集合中
					mCacheAdBean.put(adBean.adshowplace,adBean);

				}
			} 
		} catch (Exception e) {
			// Failures are only printed.
			e.printStackTrace();
		}
	
	}

	/**
	 * Returns the field itself, so changes by the caller show up in this bean.
	 */
	public Map<Integer, AdFactoryBean> getmCacheAdBean() {
		return mCacheAdBean;
	}

	public boolean getIsSpareAd(){

		return isSpareAd;
	}
}
