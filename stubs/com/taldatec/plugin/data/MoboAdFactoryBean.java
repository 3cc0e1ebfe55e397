// A plain stand-in for the ad plugin's ad request: where and which ad to load.
package com.taldatec.plugin.data;

import android.view.ViewGroup;
import android.widget.Button;

import java.util.Map;

public class MoboAdFactoryBean {
    public int adtype;
    public int index;
    public int adSource;
    public String adId;
    public String adaccount;
    public int adshowplace;
    public boolean isNativeAd;
    public Button splashAdButton;
    public ViewGroup splashAdImage;
    public int adShowType;
    public int placeId;
    public Map<Integer, MoboAdFactoryBean> mCacheAdBean;
    public boolean isSpareAd;
}
