/*
 * Builds the ad request and turns its response into an AdFactoryBean. getRequestBody sends
 * placeid, articleid, adshowplace, gettype and appid as JSON run through NativeCipher.safeA.
 * parseResult Base64-decodes the reply, runs it through NativeCipher.safeB and checks "code". Only
 * when the code is 0 does it pass the JSON to parseData, which branches on gettype. Callers read
 * the outcome with getAdBean after the request finishes.
 */
package com.taldatec.changduvoice.ad.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.Base64;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.nativecrypto.NativeCipher;
import com.solrovia.commonlib.requestor.BaseConfigURL;
import com.solrovia.commonlib.requestor.BaseRequestor;
import com.solrovia.commonlib.requestor.WebRequestTask;
import com.solrovia.commonlib.utils.SystemVal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequestor extends BaseRequestor{

	private int placeid;
	private int articleId;
	private int adshowplace;
	private int gettype;
	private AdFactoryBean mAdBean = new AdFactoryBean();
	public static final int AD_SHOW_PLACE_SPLASH =1;
	public static final int AD_SHOW_PLACE_ACTIVITY =2;
	public static final int AD_SHOW_PLACE_NEWSLIST =3;
	public static final int AD_SHOW_PLACE_NEWSDETAIL =4;

	/**
	 * Show-place ids are matched against adshowplace in AdFactoryBean.setAdModle and used as
	 * cache-map keys.
	 */
	public static final int AD_SHOW_PLACE_PHOTO =5;

	public static final int AD_SHOW_PLACE_READ_RECOMMEND =6;


	/**
	 * 获取广告类型，获取带有超级广告的广告位信息
	 */
	public static final int GET_PLACE_AD =1;
	/**
	 * 获取failover那类广告
	 */
	public static final int GET_CACHE_AD =2;

	/**
	 * The base URL comes from BaseConfigURL.getAdInfoUrl(), and the POST_ENCRYPT request type
	 * pairs with the byte body built in getRequestBody.
	 */
	public AdRequestor(Context context, int placeid, int articleId, int adshowplace,int gettype) {
		super(context, BaseConfigURL.getAdInfoUrl());
		commonParamFlag = true;
		mIsSign = true;
		this.placeid = placeid;
		this.articleId = articleId;
		this.gettype = gettype;
		this.adshowplace =adshowplace;
		setRequestType(WebRequestTask.RequestType.POST_ENCRYPT);
	}
	
	@Override
	public  void  parseData(JSONObject jsonObject) throws Exception{
	    JSONObject dataJson = null;
		JSONArray adArr =  null;
		AdFactoryBean adBean = null;
          switch (gettype){
			  // Each entry is parsed into the same bean, so the last entry's fields win. When
			  // "adlist" is empty, mAdBean keeps its previous value.
			  case GET_PLACE_AD:
				  dataJson = jsonObject.optJSONObject("data");
				  adBean = new AdFactoryBean();
				  // getInt throws when "showtype" is missing, and a missing "data" object gives a
				  // NullPointerException. Either error passes out of parseResult.
				  adBean.adShowType = dataJson.getInt("showtype");
				  adArr = dataJson.optJSONArray("adlist");
				  for (int i = 0; i < adArr.length(); i++) {
					  JSONObject entryJson = (JSONObject) adArr.get(i);
					  adBean.initDataFromJson(entryJson);
					  mAdBean = adBean;
				  }
				  // "applist" is optional. Each app entry overwrites the texts, so the last one's
				  // title, URLs and summary remain, and adtype is taken from "data" itself.
				  adArr = dataJson.optJSONArray("applist");
				  if(adArr !=null && adArr .length() >0){
					  adBean.adtype = dataJson.optInt("adtype");
					  for(int j=0;j< adArr.length();j++){
						  JSONObject entryJson = (JSONObject) adArr.get(j);
						  adBean.initDataFromJsonForSuperAd(entryJson);
						  mAdBean = adBean;
					  }
				  }
				  break;
			  // Here "data" is an array. mAdBean is always replaced, even when parsing stores
			  // nothing in the map.
			  case GET_CACHE_AD:
				  adArr = jsonObject.optJSONArray("data");
				  adBean = new AdFactoryBean();
				  adBean.initAdDataFromJson(adArr);
				  mAdBean = adBean;
				  break;
			  // Any other gettype is parsed like GET_PLACE_AD but without the app list.
			  default:
				  dataJson = jsonObject.optJSONObject("data");
				  adBean = new AdFactoryBean();
				  adBean.adShowType = dataJson.getInt("showtype");
				  adArr = dataJson.optJSONArray("adlist");
				  for (int i = 0; i < adArr.length(); i++) {
					  JSONObject entryJson = (JSONObject) adArr.get(i);
					  adBean.initDataFromJson(entryJson);
					  mAdBean = adBean;
				  }
				  break;

          }

	}

	@Override
	protected synchronized boolean parseResult(String result) throws Exception {
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		byte [] output = Base64.decodeFast(result);
		result = new String(NativeCipher.safeB(output, output.length, CommonLib.mCtx),"UTF-8");
		JSONObject jsonObject = new JSONObject(result);
		int code = jsonObject.getInt("code");
	   setToastMessage(jsonObject.optString("message"));
		if (code != 0) {
			setErrorCode(code);
			return false;
		}

		parseData(jsonObject);
		return true;
	}

	@Override
	protected List<NameValuePair> getRequestParams() {
		// No form parameters are sent; all values travel in the body.
		return null;
	}
	@Override
	protected byte [] getRequestBody() {
		// An exception is only printed, and whatever input holds at that point is returned.
		Map<String,Object> params = new HashMap();

		params.put("placeid", placeid);
		params.put("articleid", articleId);
		params.put("adshowplace", adshowplace);
		params.put("gettype", gettype);
		params.put("appid", SystemVal.pid);
		String jsonStr = JSON.toJSONString(params);
		byte[] input = null;
		try {
			input = jsonStr.getBytes("UTF-8");
			input = NativeCipher.safeA(input, input.length, CommonLib.mCtx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Returns an empty bean until a successful response has been parsed.
	 */
	public AdFactoryBean getAdBean(){
		return mAdBean;
	}

}
