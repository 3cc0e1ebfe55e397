/*
 * Reports ad views, clicks and load failures to analytics. adEvent sends one Umeng event per call,
 * with a message built from string resources. reportSplashAdAction sends MoboAnalytics events for
 * each bean based on its isShow, isSpareAd, isFail and isClick flags. initAccount and initEventId
 * set the account and the id-to-name map that MoboAnalyticsEvent keeps statically.
 */
package com.taldatec.changduvoice.ad.data;

import android.content.Context;
import android.text.TextUtils;

import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.bridge.R;

import java.util.HashMap;
import java.util.List;

public class AdUserAction {


	// 广告相关
	public static final int AD_USERVIEW_NEW = 200057;
	/**
	 * These ids are sent as Umeng event keys in string form and as MoboAnalytics ids, and
	 * initEventId gives each one a name.
	 */
	public static final int AD_CLICK_NEW = 200058;
	public static final int AD_LOAD_FAIL = 200059;
	public static final int AD_LOAD_AGAIN_SHOW = 200060;// failover广告展示

	/**
	 * 采集广告数据
	 * type 为广告来源
	 * evenType =1 ,点击广告
	 * evenType = 2, 展现广告
	 * */
	public static void adEvent(Context context, String title, int type,int evenType, int adshowplace, String adaccount){
		// type picks the source-name resource (1 ifly, 2 google, 3 inmobi, 4 gdt), and evenType 1
		// sends AD_CLICK_NEW while 2 sends AD_USERVIEW_NEW. For example, type 4 with evenType 1
		// sends AD_CLICK_NEW with the gdt source name. Any other type or evenType sends nothing.
		String channel = SystemVal.channel;
		// The place name is built before the type check, so it is computed even when no event is
		// sent.
		String placeName = context.getResources().getString(R.string.ad_show_position, String.valueOf(adshowplace));
		if(type == 1){
			String sourceName = context.getResources().getString(R.string.ad_source_ifly);
			if (evenType == 1) {
				String clickMsg = context.getResources().getString(R.string.ad_action_for_dot, title, sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_CLICK_NEW),clickMsg);
			} else if (evenType == 2) {
				String showMsg = context.getResources().getString(R.string.ad_action_for_dot, title,  sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_USERVIEW_NEW),showMsg);
			}
		}else if(type == 2){
			String sourceName = context.getResources().getString(R.string.ad_source_google);
			if (evenType == 1) {
				String clickMsg = context.getResources().getString(R.string.ad_action_for_dot, title, sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_CLICK_NEW),clickMsg);
			} else if (evenType == 2) {
				String showMsg = context.getResources().getString(R.string.ad_action_for_dot, title,  sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_USERVIEW_NEW),showMsg);
			}
		}else if(type == 3){
			String sourceName = context.getResources().getString(R.string.ad_source_inmobi);
			if (evenType == 1) {
				String clickMsg = context.getResources().getString(R.string.ad_action_for_dot, title, sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_CLICK_NEW),clickMsg);
			} else if (evenType == 2) {
				String showMsg = context.getResources().getString(R.string.ad_action_for_dot, title,  sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_USERVIEW_NEW),showMsg);
			}
		}else if(type == 4){
			String sourceName = context.getResources().getString(R.string.ad_source_gdt);
			if (evenType == 1) {
				String clickMsg = context.getResources().getString(R.string.ad_action_for_dot, title, sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_CLICK_NEW),clickMsg);
			} else if (evenType == 2) {
				String showMsg = context.getResources().getString(R.string.ad_action_for_dot, title,  sourceName, placeName, adaccount, channel);
				UmengEvent.onEventAd(context, String.valueOf(AD_USERVIEW_NEW),showMsg);
			}
		}
	}


	/**
	 * 闪屏hmt
	 * @param context
	 * @param beans
	 */
	public static void reportSplashAdAction(Context context,List<AdFactoryBean> beans){

		// Without a context nothing is reported; a null or empty list is also skipped.
		if(context==null){
			return;
		}
		if(beans != null && beans.size() > 0) {

			for (int i = 0; i < beans.size(); i++) {
				AdFactoryBean bean = beans.get(i);
				if(bean !=null) {
					// The three checks are independent, so one bean can send up to three events.
					// For example, a shown, clicked fallback bean sends AD_LOAD_AGAIN_SHOW and
					// then AD_CLICK_NEW.
					if(bean.isShow) {//展示过
						if (bean.isSpareAd) {//failover广告
							MoboAnalyticsEvent.onAdEvent(context,
									AdUserAction.AD_LOAD_AGAIN_SHOW, "" + AdUserAction.AD_LOAD_AGAIN_SHOW,
									0, AdUserAction.AD_LOAD_AGAIN_SHOW, "" + AdUserAction.AD_LOAD_AGAIN_SHOW, 0,
									SystemVal.cuid, null, bean.adSource, bean.adId, 0, 0,bean.adshowplace);
						}else { //正常展示
							MoboAnalyticsEvent.onAdEvent(context,
									AdUserAction.AD_USERVIEW_NEW, "" + AdUserAction.AD_USERVIEW_NEW,
									0, AdUserAction.AD_USERVIEW_NEW, "" + AdUserAction.AD_USERVIEW_NEW, 0,
									SystemVal.cuid, null, bean.adSource, bean.adId, 0, 0,bean.adshowplace);
						}
					}
					if(bean.isFail){//请求失败
						// Only the failure event carries the bean's adErrorCode; the others pass 0
						// in that position.
						MoboAnalyticsEvent.onAdEvent(context,
								AdUserAction.AD_LOAD_FAIL, "" + AdUserAction.AD_LOAD_FAIL,
								0, AdUserAction.AD_LOAD_FAIL, "" + AdUserAction.AD_LOAD_FAIL, 0,
								SystemVal.cuid, null, bean.adSource, bean.adId, bean.adErrorCode, 0,bean.adshowplace);

					}
					if(bean.isClick){//点击
						MoboAnalyticsEvent.onAdEvent(context,
								AdUserAction.AD_CLICK_NEW, "" + AdUserAction.AD_CLICK_NEW,
								0, AdUserAction.AD_CLICK_NEW, "" + AdUserAction.AD_CLICK_NEW, 0,
								SystemVal.cuid, null, bean.adSource, bean.adId, 0, 0,bean.adshowplace);
					}
				}
			}
		}
	}

	/**
	 * 设置用户账户
	 */
	public static void initAccount(){
		// Any exception is swallowed. A null callback or an empty account leaves userAccount
		// unchanged.
		try {
			if(CommonLib.callBack!=null) {
				String account = CommonLib.callBack.getAccount();
				if (!TextUtils.isEmpty(account)) {
					MoboAnalyticsEvent.userAccount = account;
				}
			}
		}catch (Exception e){

		}
	}


	/**
	 * 埋点id对应的事件名
	 */
	public static void initEventId(){
		// Keys are the event ids as strings, matching how the ids are reported.
		HashMap<String, String> map = new HashMap<String, String>();

		//广告展示数
		map.put(String.valueOf(AD_USERVIEW_NEW),"AdStat");
		//广告点击数
		map.put(String.valueOf(AD_CLICK_NEW),"AdClickStat");
		//广告请求失败数
		map.put(String.valueOf(AD_LOAD_FAIL),"AdStatLost");
		//failover广告展示数
		map.put(String.valueOf(AD_LOAD_AGAIN_SHOW),"AdClickSussessStat");

		// Hands over a new map on each call.
		MoboAnalyticsEvent.setEventConfigMap(map);
	}

}
