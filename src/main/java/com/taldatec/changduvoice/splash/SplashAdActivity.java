/*
 * Shows the splash ad that SplashBusiness cached in CacheAd, in a full-screen page with a
 * countdown button, and closes itself when there is nothing to show. onCreate sets up the window.
 * initView binds the button and the ad container and reads the cached bean. startShowSplashAd then
 * either hands both views to the bean and starts the ad load, or finishes at once. The load
 * callback reports show, click and failure, or stores flags on the bean while no user account is
 * known; failure, no support and closing each finish the activity.
 */
package com.taldatec.changduvoice.splash;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.bridge.R;
import com.taldatec.changduvoice.ad.AdBranchUtil;
import com.taldatec.changduvoice.ad.data.AdFactoryBean;
import com.taldatec.changduvoice.ad.data.AdUserAction;
import com.taldatec.changduvoice.ad.data.CacheAd;
import com.taldatec.plugin.core.ISdkListener;

public class SplashAdActivity extends BaseActivity {

    private Context mContext;



    private Button mButton;

    private AdFactoryBean splashAdBean;

    private FrameLayout splashAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the value is already in place when the base onCreate runs.
        setUseTiniManagerUtils(false);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.splash_ad_layout);
        setFullScreenEnable(true);
        initView();
        startShowSplashAd();
    }


    private void initView() {
        mContext = this;
        mButton = (Button) findViewById(R.id.btn_countdown);
        splashAd = (FrameLayout) findViewById(R.id.splash_image_ad);
        // A null bean here means no ad was cached, and startShowSplashAd then finishes without
        // loading anything.
        splashAdBean = CacheAd.getInstance().getSplashAdBean();
    }


    private void startShowSplashAd() {
        if (splashAdBean != null) {
            // The views are handed to the bean before the load starts, in the same order
            // SplashBusiness uses for its own ads.
            splashAdBean.setSplashAdButton(mButton, splashAd);
            showSplashAd(splashAdBean);
        } else
            finish();
    }


    private void showSplashAd(final AdFactoryBean splashAdBean) {
        // Account and event id are initialised before the load, as in SplashBusiness.startSplash,
        // ahead of any ad event the callbacks log.
        AdUserAction.initAccount();
        AdUserAction.initEventId();
        AdBranchUtil.loadAdCard(mContext, splashAdBean, new ISdkListener() {
            @Override
            public void noSupport(int adType) {
                finish();
            }

            @Override
            public void onAdLoaded(int adType, View view) {
                // The countdown button stays hidden only when the loaded ad's type is 8; every
                // other type shows it.
                if (adType != 8) {
                    mButton.setVisibility(View.VISIBLE);
                }
                AdUserAction.adEvent(mContext, mContext.getResources().getString(com.solrovia.commonlib.R.string.ad_showtype_splash), 4, 2, 0, null);
                if (splashAdBean != null) {
                    // With a user account, the show event is sent right away; without one, only
                    // isShow is set on the bean, so whatever reads the bean later sees the flag.
                    if (!StringUtil.isNullOrEmpty(MoboAnalyticsEvent.userAccount))
                        MoboAnalyticsEvent.onAdEvent(mContext, 200057, "200057", 0, 200057, "200057", 0, SystemVal.cuid, null, splashAdBean.adSource,
                                splashAdBean.adId, 0, 0, splashAdBean.adshowplace);
                    else
                        splashAdBean.isShow = true;
                }
            }

            @Override
            public void onAdFailed(int adType, int adErrorCode) {
                UmengEvent.onEvent(mContext, String.valueOf(200059));
                if (splashAdBean != null) {
                    if (!StringUtil.isNullOrEmpty(MoboAnalyticsEvent.userAccount))
                        MoboAnalyticsEvent.onAdEvent(mContext, 200059, "200059", 0, 200059, "200059", 0, SystemVal.cuid, null, splashAdBean.adSource,
                                splashAdBean.adId, adErrorCode, 0, splashAdBean.adshowplace);
                    else {
                        // Without an account, the failure and its code are kept on the bean;
                        // finish runs in both branches.
                        splashAdBean.isFail = true;
                        splashAdBean.adErrorCode = adErrorCode;
                    }
                }
                finish();
            }
            @Override
            public void onAdClicked(int adType) {
                AdUserAction.adEvent(mContext, mContext.getResources().getString(com.solrovia.commonlib.R.string.ad_showtype_splash), 4, 1, 0, null);
                if (splashAdBean != null) {
                    if (!StringUtil.isNullOrEmpty(MoboAnalyticsEvent.userAccount))
                        MoboAnalyticsEvent.onAdEvent(mContext, 200058, "200058", 0, 200058, "200058", 0, SystemVal.cuid, null, splashAdBean.adSource,
                                splashAdBean.adId, 0, 0, splashAdBean.adshowplace);
                    else
                        splashAdBean.isClick = true;
                }
            }
            @Override
            public void onAdClosed(int adType) {
                finish();
            }


        });
    }

}
