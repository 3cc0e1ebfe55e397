/*
 * Thin wrapper over AdBranch. Each method forwards to it inside a catch of Throwable and logs the
 * stack trace under the PLUGIN_LOG tag, so plugin failures never reach callers.
 */
package com.taldatec.changduvoice.ad;

import android.content.Context;
import android.util.Log;

import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.branch.AdBranch;
import com.taldatec.changduvoice.ad.data.AdFactoryBean;
import com.taldatec.plugin.core.ISdkListener;
import com.taldatec.plugin.core.SdkAd;
import com.taldatec.plugin.data.MoboAdFactoryBean;
import com.taldatec.plugin.external.IFunction;

/**
 * 广告外调分支
 */

public class AdBranchUtil {
    private static void log(String txt){
        Log.e("PLUGIN_LOG", txt);
    }

    public static void init(Context context,IFunction function,int detaId, int proId){
        try {
            AdBranch.init(context, function, detaId, proId);

            // Supported ad ids are joined with commas and no trailing comma, e.g. {3, 5, 7}
            // becomes "3,5,7"; a null array adds an empty string.
            int [] arr = AdBranch.getSupportAd();
            StringBuffer supportBuffer = new StringBuffer();
            if (null != arr){
                for (int i=0; i<arr.length; i++){
                    if (i != (arr.length-1)){
                        supportBuffer.append(arr[i] + ",");
                    } else {
                        supportBuffer.append(arr[i]);
                    }
                }
            }
            // The list is appended directly to the existing SystemVal.supportAd text with no
            // separator before it, so each successful init call adds to it.
            SystemVal.supportAd += supportBuffer.toString();
        }catch (Throwable e){
            log(Log.getStackTraceString(e));
        }
    }

    public static void clearCache(){
        try {
            AdBranch.clearCache();
        }catch (Throwable e){
            log(Log.getStackTraceString(e));
        }
    }

    public static SdkAd loadAdCard(Context context, AdFactoryBean adFactoryBean, ISdkListener cb){
        try {
            // The app descriptor is converted first; a failure in either step returns null, so
            // callers must handle a missing ad.
            MoboAdFactoryBean moboAdFactoryBean= AdBeanUtils.convertMoboAdFactoryBean(adFactoryBean);
            return AdBranch.loadAdCard(context,moboAdFactoryBean,cb);
        }catch (Throwable e){
            log(Log.getStackTraceString(e));
        }
        return null;
    }

    public static void setNewPluginConfig(String mPluginUrl,int mPluginVersion){
        try {
            AdBranch.setNewPluginConfig(mPluginUrl,mPluginVersion);
        }catch (Throwable e){
            log(Log.getStackTraceString(e));
        }
    }

    /**
     * CustomPluginFunction.checkVersion calls this before setNewPluginConfig.
     */
    public static void setBaseConfig(String mGdtAppId,String mPluginPackageName){
        try {
            AdBranch.setBaseConfig(mGdtAppId,mPluginPackageName);
        }catch (Throwable e){
            log(Log.getStackTraceString(e));
        }
    }
}
