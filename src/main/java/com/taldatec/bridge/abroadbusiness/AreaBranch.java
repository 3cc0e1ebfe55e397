/*
 * Connects the app's ad setup to the AdBranch layer. Init registers a CustomPluginFunction with
 * fixed ids, initAdPlugin turns the plugin-ready signal into message 0 on the caller's Handler,
 * and releaseInitAdListener hands AdBranch a null listener. Splash ad actions are reported and
 * then deleted from the business object.
 */
package com.taldatec.bridge.abroadbusiness;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.taldatec.branch.AdBranch;
import com.taldatec.branch.OnAdReadyListener;
import com.taldatec.changduvoice.ad.AdBranchUtil;
import com.taldatec.changduvoice.ad.CustomPluginFunction;
import com.taldatec.changduvoice.ad.data.AdUserAction;
import com.taldatec.changduvoice.ad.data.CacheAd;
import com.taldatec.changduvoice.splash.SplashAdActivity;
import com.taldatec.changduvoice.splash.SplashBusiness;

public class AreaBranch {
	public static void init(Context context) {
		AdBranchUtil.init(context, new CustomPluginFunction(context), -1, 1001);
	}
	
	public static void initFirebase(Context context) {
	}
	
	public static void initAdPlugin(final Handler initAdPluginHandler) {
		AdBranch.setOnAdReadyListener(new OnAdReadyListener() {
			@Override
			public void onAdReady() {
				// Dropping any pending message 0 before sending leaves a single queued ready
				// message, so repeated ready callbacks do not stack up.
				initAdPluginHandler.removeMessages(0);
				initAdPluginHandler.sendEmptyMessage(0);
			}
		});
	}
	
	public static void releaseInitAdListener() {
		AdBranch.setOnAdReadyListener(null);
	}
	
	public static void reportSplashAdAction(Context context, SplashBusiness business) {
		// initAccount runs on every call; reporting and deleteAdFactoryBean run only for a
		// non-null business with a non-empty bean list.
		AdUserAction.initAccount();
		if(business != null && business.getAdFactoryBeanList() != null&& business.getAdFactoryBeanList().size() > 0) {
			AdUserAction.reportSplashAdAction(context, business.getAdFactoryBeanList());
			business.deleteAdFactoryBean();
		}
	}
	
	public static void requestCacheAdId(final Context context) {
		CacheAd.getInstance().requestAdId(context);
	}
	
	public static Class getSplashAdActivityClass() {
		return SplashAdActivity.class;
	}
	
	public static void checkGoogleOrder(Activity activity, String packagename, int payType) {
	}
	
}
