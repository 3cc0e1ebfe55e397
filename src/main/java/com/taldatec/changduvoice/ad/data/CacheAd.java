/*
 * Keeps a single process-wide CacheAd holding the fallback ad map and the splash ad. requestAdId
 * first loads the saved bean from the callback's database. It either reuses that bean's map or
 * sends a GET_CACHE_AD request whose result replaces the map, saves it and stamps "cache_ad_load".
 * getmCacheAdBean returns whatever map the last load or response set, and starts empty. The splash
 * bean is held only in memory.
 */
package com.taldatec.changduvoice.ad.data;

import android.content.Context;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.requestor.AbstractRequestor;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.SystemConst;
import com.taldatec.changduvoice.ad.AdBranchUtil;

import java.util.HashMap;
import java.util.Map;

public class CacheAd {

	/** 缓存广告全局参数名 */
	public static final String AD_CACHE_FILE  ="AD_CACHE_FILE";

	private AdFactoryBean adBean;

	/**
	 * 闪屏广告数据
	 */
	private AdFactoryBean splashAdBean;
	
	private Map<Integer, AdFactoryBean> mCacheAdBean = new HashMap<Integer, AdFactoryBean>();
	/**
	 * volatile together with the double check in getInstance makes sure other threads never see a
	 * partly built instance.
	 */
	private static volatile CacheAd instance;
	
	
	private CacheAd(){

	}
	public static CacheAd getInstance() {
		if (instance == null) {
			synchronized (CacheAd.class) {
				if (instance == null) {
					instance = new CacheAd();
				}
			}
		}
		return instance;
	}


	/**
	 * 保存广告数据到数据库中
	 * @param adBean
	 */
	public void saveCacheAdBean(AdFactoryBean adBean){
		// Without a registered callback nothing is saved.
		if(CommonLib.callBack!=null) {
			CommonLib.callBack.insertDb(AD_CACHE_FILE, adBean);
		}
	}
	
	/**
	 * 从数据库中获取缓存的广告对象
	 */
	public  void getCacheAdBeanFromFile(){
		if(CommonLib.callBack!=null) {
			// adBean is replaced only when a bean of this type is found, otherwise the earlier one
			// stays.
			Object obj = CommonLib.callBack.findFromDb(AD_CACHE_FILE, AdFactoryBean.class);
			if (obj != null && obj instanceof AdFactoryBean) {
				adBean = (AdFactoryBean) obj;
			}
		}
	}

	/**
	 * 请求failover广告数据并缓存
	 * @param mContext
	 */
	public void requestAdId(final Context mContext) {
		long latestRequestTime = PreferenceUtil.getLong(mContext,
				"cache_ad_load",0);
		getCacheAdBeanFromFile();
		// The window added to the stored time is 0 * SystemConst.HOUR. So the saved map is reused
		// only when the stored time is later than the current clock and a bean was loaded;
		// otherwise a new request is sent.
		if (latestRequestTime + 0 * SystemConst.HOUR > System
				.currentTimeMillis()&&adBean!=null) {
			if (adBean != null) {
				mCacheAdBean = adBean.getmCacheAdBean();
			}
		
		}else{	
		// Place, article and show place are 0, so the request is told apart only by GET_CACHE_AD.
		AdRequestor insRequestor = new AdRequestor(mContext,0,0,0, AdRequestor.GET_CACHE_AD);
		insRequestor.request(new AbstractRequestor.OnRequestListener() {
					@Override
					public void onSuccess(AbstractRequestor mIRequestor,
							String result) {
						// The time is stamped before the response type is checked, so it is
						// written on every success.
						PreferenceUtil.putLong(mContext, "cache_ad_load", System
								.currentTimeMillis());
						if (mIRequestor instanceof AdRequestor) {
							AdRequestor mAdRequestor = ((AdRequestor) mIRequestor);
							adBean = mAdRequestor.getAdBean();

							if (adBean != null) {
								// The map is taken over as is, then the whole bean is saved for
								// later loads.
								mCacheAdBean = adBean.getmCacheAdBean();
								saveCacheAdBean(adBean);
							}

						}
					}

					// On failure the map, the bean and the timestamp stay unchanged.
					@Override
					public void onFailed(AbstractRequestor mIRequestor,
							int errcode, String msg) {
						
					}
				});
	}
	}
	
	/**
	 * Returns the held map itself, not a copy.
	 */
	public Map<Integer, AdFactoryBean> getmCacheAdBean(){
		return mCacheAdBean;
	}

	public void deleteGDTAdCache() {
		AdBranchUtil.clearCache();
	}

	/**
	 * 缓存闪屏广告
	 * @param splashAdBean
	 */
	public void setSplashAdBean(AdFactoryBean splashAdBean){

		// Held only in memory; it is not saved to the database.
		this.splashAdBean =splashAdBean;

	}

	/**
	 * 获取闪屏广告
	 */
	public AdFactoryBean getSplashAdBean() {

		return splashAdBean;
	}
}
