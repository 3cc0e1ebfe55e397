/*
 * Converts the app's ad descriptor into the plugin's MoboAdFactoryBean by copying each field by
 * hand. It recurses into the cached-ad map so nested descriptors are converted too.
 * AdBranchUtil.loadAdCard calls it before handing the ad to the plugin.
 */
package com.taldatec.changduvoice.ad;

import com.taldatec.changduvoice.ad.data.AdFactoryBean;
import com.taldatec.plugin.data.MoboAdFactoryBean;

import java.util.HashMap;
import java.util.Map;

public class AdBeanUtils {
    public static MoboAdFactoryBean convertMoboAdFactoryBean(AdFactoryBean adFactoryBean){
        MoboAdFactoryBean moboAdFactoryBean=new MoboAdFactoryBean();
        moboAdFactoryBean.adtype=adFactoryBean.adtype;
        moboAdFactoryBean.index=adFactoryBean.index;
        moboAdFactoryBean.adSource=adFactoryBean.adSource;
        moboAdFactoryBean.adId=adFactoryBean.adId;
        moboAdFactoryBean.adaccount=adFactoryBean.adaccount;
        moboAdFactoryBean.adshowplace=adFactoryBean.adshowplace;
        moboAdFactoryBean.isNativeAd=adFactoryBean.isNativeAd;
        moboAdFactoryBean.splashAdButton=adFactoryBean.splashAdButton;
        moboAdFactoryBean.splashAdImage=adFactoryBean.splashAdImage;
        moboAdFactoryBean.adShowType=adFactoryBean.adShowType;
        moboAdFactoryBean.placeId=adFactoryBean.placeId;
        // A null or empty cache map is skipped, leaving mCacheAdBean as MoboAdFactoryBean's
        // constructor set it.
        if (adFactoryBean.mCacheAdBean!=null&&adFactoryBean.mCacheAdBean.size()!=0){
            Map<Integer, MoboAdFactoryBean> moboAdMap = covertMoboAdMap(adFactoryBean.mCacheAdBean);
            moboAdFactoryBean.mCacheAdBean=moboAdMap;
        }
        moboAdFactoryBean.isSpareAd=adFactoryBean.isSpareAd;
        return moboAdFactoryBean;
    }


    private static Map<Integer,MoboAdFactoryBean> covertMoboAdMap(Map<Integer,AdFactoryBean> adFactoryBeanHashMap){
        Map<Integer,MoboAdFactoryBean> moboAdFactoryBeanMap=new HashMap<>();
        for (Map.Entry<Integer,AdFactoryBean> entry:adFactoryBeanHashMap.entrySet()){
            // Keys are kept as they are; each value goes through convertMoboAdFactoryBean, so a
            // value with its own cache map is converted at every depth.
            moboAdFactoryBeanMap.put(entry.getKey(),convertMoboAdFactoryBean(entry.getValue()));
        }
        return moboAdFactoryBeanMap;
    }
}
