/*
 * Static facade that forwards initialization, configuration, ad loading and cache calls to
 * MoboPlugin unchanged, adding only a log line for card loads and an immediate-callback path for
 * the ready listener.
 */
package com.taldatec.branch;

import android.content.Context;

import com.taldatec.plugin.MoboPlugin;
import com.taldatec.plugin.log.PluginLog;
import com.taldatec.plugin.core.ISdkListener;
import com.taldatec.plugin.core.SdkAd;
import com.taldatec.plugin.data.MoboAdFactoryBean;
import com.taldatec.plugin.external.IFunction;
import com.taldatec.plugin.external.PluginConfig;

public class AdBranch {

	public static void init(Context context, IFunction product, int uuid, int version) {
		MoboPlugin.init(context, product, uuid, version);
	}

	public static void setBaseConfig(String key, String value) {
		MoboPlugin.setBaseConfig(key, value);
	}

	/**
	 * If the plugin already reports ready, a non-null listener fires at once and is not
	 * registered; otherwise it goes to the plugin, so a null listener is always passed through.
	 */
	public static void setOnAdReadyListener(OnAdReadyListener onAdReadyListener) {
		if(MoboPlugin.isAdReady() && onAdReadyListener != null) {
			onAdReadyListener.onAdReady();
		} else {
			MoboPlugin.setOnAdReadyListener(onAdReadyListener);
		}
	}

	public static SdkAd loadAdCard(Context context, MoboAdFactoryBean bean, ISdkListener listener) {
		// A null bean skips only the log line and is still forwarded to the plugin.
		if(bean != null) {
			PluginLog.log("loadAdCard adid:" + bean.adId);
		}
		return MoboPlugin.loadAdCard(context, bean, listener);
	}

	public static void setNewPluginConfig(String name, int version) {
		MoboPlugin.setNewPluginConfig(new PluginConfig(name, version));
	}

	public static boolean isNeedSwitch() {
		return MoboPlugin.isNeedSwitch();
	}

	public static void clearCache() {
		MoboPlugin.clearCache();
	}

	public static int[] getSupportAd() {
		return MoboPlugin.getSupportAd();
	}

}
