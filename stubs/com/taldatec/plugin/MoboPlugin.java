// A plain stand-in for the ad plugin (an ad service, not rebuilt): it supports no ad type, shows no
// ad and never reports one ready; a load request is answered with noSupport.
package com.taldatec.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taldatec.branch.OnAdReadyListener;
import com.taldatec.plugin.core.ISdkListener;
import com.taldatec.plugin.core.SdkAd;
import com.taldatec.plugin.data.MoboAdFactoryBean;
import com.taldatec.plugin.external.IFunction;
import com.taldatec.plugin.external.PluginConfig;
import com.taldatec.plugin.log.PluginLog;

import java.util.HashMap;
import java.util.Map;

public class MoboPlugin {
    private static final Map<String, String> sBaseConfig = new HashMap<>();
    private static IFunction sFunction;
    private static OnAdReadyListener sOnAdReadyListener;
    private static PluginConfig sNewPluginConfig;

    public static void init(Context context, IFunction function, int uuid, int version) {
        sFunction = function;
    }

    public static void setBaseConfig(String key, String value) {
        sBaseConfig.put(key, value);
    }

    public static boolean isAdReady() {
        return false;
    }

    /** Kept, and never called: no ad gets ready. */
    public static void setOnAdReadyListener(OnAdReadyListener listener) {
        sOnAdReadyListener = listener;
    }

    public static SdkAd loadAdCard(Context context, final MoboAdFactoryBean bean, final ISdkListener listener) {
        PluginLog.log("no ad source: " + (bean == null ? null : bean.adId));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.noSupport(bean == null ? 0 : bean.adtype);
                }
            });
        }
        return null;
    }

    public static void setNewPluginConfig(PluginConfig config) {
        sNewPluginConfig = config;
    }

    public static boolean isNeedSwitch() {
        return false;
    }

    public static void clearCache() {
    }

    public static int[] getSupportAd() {
        return new int[0];
    }
}
