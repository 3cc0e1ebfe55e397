/*
 * Runs the launch screen. It chooses between a cached splash image, a network ad and going
 * straight on, and each path ends in gotoMain, which sends LOAD_MAIN so that
 * SplashInterface.directLoadMain is called at most once. startSplash first records the day's
 * launch. It shows the cached SplashBean only if it is inside its time window, its image is on
 * disk and today's limit allows it; otherwise it requests an ad, capped by a five-second
 * CountDownTimer. It then fetches fresh splash data, whose image is downloaded for a later launch.
 * A Handler drives the countdown and the exit. The fields showMain, adFactoryBean, cacheAdBean and
 * isFailOnAd are shared between the timer, the click handlers and the ad callbacks.
 */
package com.taldatec.changduvoice.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.requestor.AbstractRequestor;
import com.solrovia.commonlib.utils.MD5Util;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.bridge.R;
import com.taldatec.changduvoice.ad.AdBranchUtil;
import com.taldatec.changduvoice.ad.data.AdFactoryBean;
import com.taldatec.changduvoice.ad.data.AdRequestor;
import com.taldatec.changduvoice.ad.data.AdUserAction;
import com.taldatec.changduvoice.ad.data.CacheAd;
import com.taldatec.net.core.download.DownloadManager;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.data.response.newsapi.BaseResponse;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.taldatec.plugin.core.ISdkListener;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashBusiness implements View.OnClickListener {

    /**
     * Key under which the last SplashBean received from the server is stored through
     * CommonLib.callBack.
     */
    public static final String SPLASH_AD_CACHE_FILE = "SPLASH_AD_CACHE_FILE";
    /**
     * Key of the ShowTimes record that holds today's date and how many times the splash image was
     * shown today.
     */
    public static final String SPLASH_SHOW_TIMES = "SPLASH_SHOW_TIMES";
    /**
     * Set only once the cached image has been decoded and displayed; the splash image's click
     * reads it for the jump.
     */
    private SplashBean mCurrentSplashBean;
    /**
     * Milliseconds per second, used as the countdown step and as the request timer's tick.
     */
    public static final int TIME_IN_JAVA = 1000;
    /**
     * Longest wait in milliseconds for a splash ad; when splashRequestTime runs out, gotoMain is
     * called.
     */
    private static final int SPLASH_AD_REQUEST_TIME = 5000;
    private ImageView splash_image_id, launcher_image_id;
    private Button btn_countdown;
    private ViewGroup splash_image_ad;
    private Context mContext;
    /**
     * Becomes true in the first gotoMain call. Later gotoMain calls do nothing, and ad responses
     * that arrive after it are ignored.
     */
    private boolean showMain = false;
    private static final int LOAD_MAIN = 10;
    private static final int COUNT_TIMMER = 11;
    private static final String TAG = "SplashBusiness";
    private SplashInterface mSplashInterface;
    /**
     * The ad returned by AdRequestor. The analytics in iSdkListener require it to be non-null,
     * even while the spare ad is the one showing.
     */
    private AdFactoryBean adFactoryBean;

    /**
     * Spare ad taken from CacheAd after the main ad fails; once it is set, offline flags are
     * written to it instead of adFactoryBean.
     */
    private AdFactoryBean cacheAdBean;

    /**
     * Filled by gotoMain with cacheAdBean and then adFactoryBean, each only when non-null.
     */
    private List<AdFactoryBean> adFactoryBeanList = new ArrayList<>();

    /**
     * Makes sure the spare ad is tried at most once per launch.
     */
    private boolean isFailOnAd = false;


    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs SplashBusiness.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MAIN:
                    // LOAD_MAIN calls directLoadMain only while an interface is set and the
                    // Activity is not finishing.
                    if (mSplashInterface != null && mContext != null && !(SplashBusiness.this.mContext != null && ((Activity) SplashBusiness.this.mContext).isFinishing())) {
                        mSplashInterface.directLoadMain();
                    }
                    break;
                case COUNT_TIMMER:
                    // COUNT_TIMMER carries the remaining seconds in msg.obj and reposts itself
                    // every second with one less. Starting from 3 at 100 ms, the button shows 3,
                    // 2, 1 and 0 at 100, 1100, 2100 and 3100 ms, and the -1 message at 4100 ms
                    // calls gotoMain.
                    int time = (int) msg.obj;
                    if (time < 0) {
                        gotoMain();
                        clearCountTimmer();
                    } else {
                        btn_countdown.setText(mContext.getString(R.string.countdown_3, String.valueOf(time)));
                        if (btn_countdown.getVisibility() != View.VISIBLE) {
                            btn_countdown.setVisibility(View.VISIBLE);
                        }
                        time = time - 1;
                        Message message = handler.obtainMessage(COUNT_TIMMER, time);
                        handler.sendMessageDelayed(message, TIME_IN_JAVA);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Started in getSplashAdData and cancelled in onAdLoaded. If no ad loads within five seconds,
     * onFinish leaves for the main screen; onTick is empty because only the end matters.
     */
    CountDownTimer splashRequestTime = new CountDownTimer(SPLASH_AD_REQUEST_TIME, TIME_IN_JAVA) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            gotoMain();
        }
    };

    /**
     * Only the countdown button gets its click listener here; the splash image gets one in
     * setSplashView, after an image is actually shown.
     */
    public SplashBusiness(Context mContext, ImageView splash_image_id, ImageView launcher_image_id, ViewGroup splash_image_ad, Button btn_countdown) {
        this.mContext = mContext;
        this.splash_image_id = splash_image_id;
        this.launcher_image_id = launcher_image_id;
        this.btn_countdown = btn_countdown;
        this.splash_image_ad = splash_image_ad;
        this.btn_countdown.setOnClickListener(this);
    }

    /**
     * 开始获取闪屏图片！
     */
    public void startSplash() {

        AdUserAction.initAccount();//获取当前时间节点的初始值
        AdUserAction.initEventId();

        // Must run before the cache check: it writes today's ShowTimes record, and
        // checkSplashShowNum returns false when no record for today exists.
        boolean firstToday = updateDailyFirst(); // 是否是每日第一次启动

        //直接读取本地缓存文件
        Object objCache = findFromDb(SPLASH_AD_CACHE_FILE, SplashBean.class);
        if (objCache != null && objCache instanceof SplashBean) { // 如果本地有缓存，判断缓存图片是否过期
            long currentTimeMillis = System.currentTimeMillis();
            SplashBean splashBeanCache = (SplashBean) objCache;
            long beginTime = splashBeanCache.getBeginTime();
            long endTime = splashBeanCache.getEndTime();
            // Server times are seconds, hence the 1000L factor. The cache is skipped on the day's
            // first launch and outside [begin, end): with begin 1000 and end 2000, only clock
            // values from 1,000,000 ms to 1,999,999 ms pass.
            if (firstToday || currentTimeMillis < beginTime * 1000L || currentTimeMillis >= endTime * 1000L) {
                setSplashMessage(null);
            } else {
                setSplashMessage(splashBeanCache);
            }
        } else {
            setSplashMessage(null); // 没有缓存
        }

        // 再走网络
        getSplashData();

    }


    /**
     * 网络拉状态，然后操作图片
     */
    public void getSplashData() {
        // Errors are ignored; this request only refreshes the stored splash for a later launch and
        // never changes what is on screen now.
        new SplashRequestor().request(new DefaultHttpListener<BaseResponse<SplashBean>>() {
            @Override
            public void onError(ResponseThrowable e) {
            }

            @Override
            public void onResponse(BaseResponse<SplashBean> response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Only the first element of the response list is used.
                    SplashBean splashBean = response.getResponseObject().get(0);
                    if (splashBean != null) {
                        // The bean is stored even when it is outside its window, so a later launch
                        // can show it once the window opens. The image is downloaded only while
                        // the window is open and no file for that URL exists yet.
                        insertDb(SPLASH_AD_CACHE_FILE, splashBean);// 缓存file内容并保存
                        if (currentTimeMillis >= splashBean.getBeginTime() * 1000L && currentTimeMillis < splashBean.getEndTime() * 1000L) {
                            String imgUrl = splashBean.getImg();
                            String fileName = getSplashFilePath(imgUrl);
                            File cacheFile = new File(fileName);
                            if (!cacheFile.exists()) {
                                DownloadManager.getInstance().startDownload(imgUrl, fileName);// 下载图片到本地，下次展示
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Skipping with the button leaves right away and removes the pending countdown message, so
        // the countdown cannot call gotoMain again.
        if (view.getId() == R.id.btn_countdown) {
            gotoMain();
            clearCountTimmer();
        } else if (view.getId() == R.id.splash_image_id) {
            UmengEvent.onEvent(mContext, ActionEvent.SPLASH_CLICK);
            // mCurrentSplashBean is already set when this listener is installed, because
            // setSplashView runs only after it is assigned.
            jumpParseSplashBean(mCurrentSplashBean);// 闪屏的跳转


        }
    }


    public void setSplashInterface(SplashInterface splashInterface) {
        this.mSplashInterface = splashInterface;
    }

    /**
     * The file name comes from the MD5 of the image URL, so the same URL maps to the same local
     * file on every launch, and a new URL means a new download.
     */
    public String getSplashFilePath(String url) {
        return SystemConst.getPicPath(MD5Util.encode(url));
    }

    /**
     * Set splash picture here.
     */
    public void setSplashMessage(final SplashBean splashBean) {
        // checkSplashShowNum runs only once the image file exists, so today's count grows only
        // when the splash can be shown.
        if (splashBean != null && new File(getSplashFilePath(splashBean.getImg())).exists()
                && checkSplashShowNum(splashBean.getShowTimes())) { //每天展示闪屏数量
            // Decoding runs in doInBackground off the main thread; onPostExecute then shows the
            // bitmap, records the bean and starts the countdown.
            final File file = new File(getSplashFilePath(splashBean.getImg()));
            if (file.exists()) {
                new AsyncTask<String, String, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        return BitmapFactory.decodeFile(file.getAbsolutePath());
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        splash_image_id.setImageBitmap(bitmap);
                        mCurrentSplashBean = splashBean;
                        setSplashView();
                    }
                }.execute();
            } else {
                getSplashAdData();
            }
        } else
            getSplashAdData(); // 没有缓存、没有下载时，拉取广告
    }

    /**
     * set splash view.
     */
    private void setSplashView() {

        RunOnUiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The countdown starts together with the image, so the image stays on screen for
                // about four seconds unless it is skipped or clicked.
                countTimmer();
                splash_image_id.setOnClickListener(SplashBusiness.this);
                setSplashVisibility(true);//展示首图
            }
        });

    }

    private void countTimmer() {
        // The first tick comes after 100 ms instead of a full second, so "3" appears at once.
        Message message = handler.obtainMessage(COUNT_TIMMER, 3);//第一秒钟快速显示
        handler.sendMessageDelayed(message, 100);
    }

    private void clearCountTimmer() {
        if (handler != null) {
            handler.removeMessages(COUNT_TIMMER);
        }
    }

    /**
     * Set splash or launcher's visibility.
     */
    public void setSplashVisibility(boolean isSplash) {
        // Keeps the two image views exclusive: one VISIBLE and the other GONE.
        if (isSplash) {
            splash_image_id.setVisibility(View.VISIBLE);
            launcher_image_id.setVisibility(View.GONE);
        } else {
            splash_image_id.setVisibility(View.GONE);
            launcher_image_id.setVisibility(View.VISIBLE);
        }
    }


    private void jumpParseSplashBean(SplashBean splashBean) {
        String url = splashBean.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (CommonLib.callBack != null) {
                // The jump intent comes from CommonLib.callBack. With no callback, an empty URL or
                // a null intent, nothing happens and the countdown keeps running.
                Intent intent = CommonLib.callBack.getJumpIntent(mContext, url);
                if (intent != null) {
                    mContext.startActivity(intent);
                    // The main screen is still requested after the target starts, and the
                    // countdown is removed so it cannot fire gotoMain again.
                    gotoMain();
                    clearCountTimmer();
                }
            }
        }

    }


    /**
     * Synchronized because it is reached from the timer, the handler, clicks and ad callbacks. The
     * showMain check inside makes every call after the first a no-op.
     */
    public synchronized void gotoMain() {
        if (handler != null) {
            // 只进入主页面一次，并记录广告日志
            if (!showMain){
                showMain = true;
                // Sent through the handler, so directLoadMain runs on the handler's thread
                // whichever thread called gotoMain.
                handler.sendEmptyMessage(LOAD_MAIN);
                if (cacheAdBean != null ) {
                    adFactoryBeanList.add(cacheAdBean);
                }
                if (adFactoryBean != null ){
                    adFactoryBeanList.add(adFactoryBean);
                }
            }

        }
    }

    private void getSplashAdData() {
        // The timer starts before the request, so the five seconds cover both the request and the
        // ad load.
        splashRequestTime.start();//开始广告请求倒计时
        //请求广告
        requestAd(mContext, new AbstractRequestor.OnRequestListener() {
            @Override
            public void onSuccess(AbstractRequestor requestor, String response) {

                if (requestor instanceof AdRequestor) {
                    // If gotoMain already ran, for example because the timer expired, a late ad is
                    // dropped and never shown.
                    if (!showMain) {
                        AdRequestor adRequestor = (AdRequestor) requestor;
                        adFactoryBean = adRequestor.getAdBean();
                        // An ad without an adId is treated as no ad and leads straight to
                        // gotoMain.
                        if (adFactoryBean != null && !StringUtil.isNullOrEmpty(adFactoryBean.adId)) {
                            adFactoryBean.setAdModle();
                            adFactoryBean.setSplashAdButton(btn_countdown, splash_image_ad);
                            // Stored in CacheAd; this is the bean SplashAdActivity reads with
                            // getSplashAdBean.
                            CacheAd.getInstance().setSplashAdBean(adFactoryBean);
                            showSplashAD(adFactoryBean);
                        } else {
                            gotoMain();
                        }
                    }
                }
            }

            @Override
            public void onFailed(AbstractRequestor requestor, int errorCode, String error) {
                // A failed request leaves at once; the timer is still running, but its later
                // gotoMain does nothing because showMain is already true.
                gotoMain();
            }
        });

    }

    /**
     * Shared by the main ad and the spare ad, so each callback works out which bean it is
     * reporting from cacheAdBean and adFactoryBean.
     */
    private ISdkListener iSdkListener = new ISdkListener() {
        @Override
        public void noSupport(int adType) {
            Log.d(TAG, "noSupport");
            gotoMain();
        }

        @Override
        public void onAdLoaded(int adType, View view) {
            Log.d(TAG, "onAdLoaded");
            // After a load the five-second limit no longer applies; leaving then depends on
            // onAdClosed, noSupport, a failure or the countdown button.
            splashRequestTime.cancel();
            // The countdown button stays hidden only for ad type 8.
            if (adType != 8) {
                btn_countdown.setVisibility(View.VISIBLE);
            }

            AdUserAction.adEvent(mContext, mContext.getResources().getString(R.string.ad_showtype_splash), adType, 2, 0, null);
            if (adFactoryBean != null) {
                // With an account, the event is sent now. Without one, the flag goes on the spare
                // ad if one was taken, otherwise on the main ad.
                if (!StringUtil.isNullOrEmpty(MoboAnalyticsEvent.userAccount))
                    MoboAnalyticsEvent.onAdEvent(mContext, 200057, "200057", 0, 200057, "200057", 0, SystemVal.cuid, null, adFactoryBean.adSource,
                            adFactoryBean.adId, 0, 0, adFactoryBean.adshowplace);
                else {
                    if (cacheAdBean != null) {
                        cacheAdBean.isShow = true;
                    } else {
                        adFactoryBean.isShow = true;
                    }
                }
            }
        }

        @Override
        public void onAdFailed(int adType, int adErrorCode) {
            Log.d(TAG, "onAdFailed errorCode=" + adErrorCode);
            UmengEvent.onEvent(mContext, String.valueOf(200059));
            if (adFactoryBean != null) {
                if (!StringUtil.isNullOrEmpty(MoboAnalyticsEvent.userAccount))
                    MoboAnalyticsEvent.onAdEvent(mContext, 200059, "200059", 0, 200059, "200059", 0, SystemVal.cuid, null, adFactoryBean.adSource,
                            adFactoryBean.adId, adErrorCode, 0, adFactoryBean.adshowplace);
                else {
                    if (cacheAdBean != null) {
                        cacheAdBean.isFail = true;
                        cacheAdBean.adErrorCode = adErrorCode;
                    } else {
                        adFactoryBean.isFail = true;
                        adFactoryBean.adErrorCode = adErrorCode;
                    }
                }
            }
            // 主广告失败时，改用缓存的备用广告，只试一次
            Map<Integer, AdFactoryBean> cacheAd = CacheAd.getInstance().getmCacheAdBean();
            // The spare ad is the entry under key 1 of CacheAd's map. If the main ad fails, the
            // spare is shown; if the spare then fails, isFailOnAd is already true and gotoMain
            // runs.
            if (!isFailOnAd && cacheAd != null && cacheAd.get(1) != null) {
                isFailOnAd = true;
                cacheAdBean = cacheAd.get(1);
                cacheAdBean.isSpareAd = true;
                cacheAdBean.setAdModle();
                cacheAdBean.setSplashAdButton(btn_countdown, splash_image_ad);
                showSplashAD(cacheAdBean);
            } else {
                gotoMain();
            }


        }

        @Override
        public void onAdClicked(int adType) {
            AdUserAction.adEvent(mContext, mContext.getResources().getString(R.string.ad_showtype_splash), 4, 1, 0, null);
            if (adFactoryBean != null) {
                if (!StringUtil.isNullOrEmpty(MoboAnalyticsEvent.userAccount))
                    MoboAnalyticsEvent.onAdEvent(mContext, 200058, "200058", 0, 200058, "200058", 0, SystemVal.cuid, null, adFactoryBean.adSource,
                            adFactoryBean.adId, 0, 0, adFactoryBean.adshowplace);
                else {
                    if (cacheAdBean != null) {
                        cacheAdBean.isClick = true;
                    } else {
                        adFactoryBean.isClick = true;
                    }
                }
            }
        }

        @Override
        public void onAdClosed(int adType) {
            Log.d(TAG, "onAdClosed");
            gotoMain();
        }
    };


    /**
     * Hides both image views before loading, so only the ad container is visible while the ad
     * renders.
     */
    public void showSplashAD(AdFactoryBean adFactoryBean) {
        splash_image_id.setVisibility(View.GONE);
        launcher_image_id.setVisibility(View.GONE);
        splash_image_ad.setVisibility(View.VISIBLE);
        AdBranchUtil.loadAdCard(mContext, adFactoryBean, iSdkListener);
    }

    /**
     * 获取广告日志集合
     */
    public List<AdFactoryBean> getAdFactoryBeanList() {
        return adFactoryBeanList;
    }

    /**
     * Afterwards the list is null, and getAdFactoryBeanList returns null.
     */
    public void deleteAdFactoryBean() {
        if (adFactoryBeanList != null) {
            adFactoryBeanList.clear();
            adFactoryBeanList = null;
        }
    }


    public void requestAd(Context context, AbstractRequestor.OnRequestListener onRequestListener) {
        // Each call builds a new AdRequestor with fixed arguments and passes the caller's listener
        // through unchanged.
        int adRequestType = 1;
        int adspacetype = 0;
        AdRequestor adRequestor = new AdRequestor(context, adspacetype, 0, adRequestType, 1);
        adRequestor.request(onRequestListener);
    }

    /**
     * @param tag   存入db的tag
     * @param value db的内容
     */
    public void insertDb(String tag, Serializable value) {
        // Storage goes through CommonLib.callBack. Without a callback, writes are dropped and
        // findFromDb returns null, which callers treat as no cache and no record.
        if (CommonLib.callBack != null) {
            CommonLib.callBack.insertDb(tag, value);
        }
    }

    /**
     * @param tag 从db找的的tag
     * @return db的内容
     */
    public Object findFromDb(String tag, Class clz) {
        if (CommonLib.callBack != null) {
            return CommonLib.callBack.findFromDb(tag, clz);
        }
        return null;
    }


    // 记录并判断是否是每日第一次启动
    public boolean updateDailyFirst() {
        // Writes the record back on every launch. On a new day, or when there is no record, it is
        // replaced by a fresh one for today and firstToday is true.
        Object stored = findFromDb(SPLASH_SHOW_TIMES, ShowTimes.class);
        boolean firstToday = false;
        ShowTimes showTimes;
        if (stored != null && stored instanceof ShowTimes) {
            showTimes = (ShowTimes) stored;
            // 判断是否是当日第一次启动，是的第一次启动，
            String today = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
            if (!TextUtils.isEmpty(today) && today.equals(showTimes.getDay())) {
                firstToday = false;
            } else {
                firstToday = true; //是每日第一次启动，
                showTimes = new ShowTimes();
                showTimes.setDay(today);
                showTimes.setFirst(true);
            }
        } else {
            firstToday = true; //是第一次启动，
            showTimes = new ShowTimes();
            String today = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
            showTimes.setDay(today);
            showTimes.setFirst(true);
        }
        insertDb(SPLASH_SHOW_TIMES, showTimes);
        return firstToday;
    }

    /**
     * Counts a show only when the stored record is today's and below the limit, then saves it.
     * With limit 2 and a stored count of 1, it saves 2 and returns true; at 2 it returns false,
     * and a limit of 0 never allows a show.
     */
    private boolean checkSplashShowNum(int limitTimes) {
        Object stored = findFromDb(SPLASH_SHOW_TIMES, ShowTimes.class);
        boolean canShow = false;
        if (stored instanceof ShowTimes) {
            ShowTimes showTimes = (ShowTimes) stored;
            // 判断记录是否是当日的
            String today = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
            if (!TextUtils.isEmpty(today) && today.equals(showTimes.getDay())) {
                if (showTimes.getTimes() < limitTimes) { // 小于展示次数
                    canShow = true;
                    int show = showTimes.getTimes() + 1; // 展示+1，并插入db
                    showTimes.setTimes(show);
                    insertDb(SPLASH_SHOW_TIMES, showTimes);
                }
            }

        }
        return canShow;
    }
}
