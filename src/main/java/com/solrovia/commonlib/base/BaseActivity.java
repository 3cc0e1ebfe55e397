/*
 * Base activity that fixes portrait orientation, makes the status and navigation bars translucent,
 * enables swipe-back and reports lifecycle events to analytics. It also tracks time spent in the
 * background. onPause queues a check one second later that stamps toBackgroundTime if the app is
 * then in the background, and onScreenOff records whether the app was on top. onResume then asks
 * the CommonLib callback to show the splash screen after more than ten SystemConst.MINUTE units
 * away.
 */
package com.solrovia.commonlib.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.listener.ScreenObserver;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.TiniManagerUtils;
import com.solrovia.commonlib.utils.Utility;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.taldatec.net.core.download.DownloadCallBackBinder;

public class BaseActivity extends FragmentActivity implements ScreenObserver.ScreenListener {

    @ColorInt
    private int mStatusBarColor;
    private boolean isUseTiniManagerUtils = true;
    /**
     * Set on screen-off; when true, the next resume skips the splash screen.
     */
    private boolean isTopActivity = false;
    private CheckPositionHandler mHandler;
    /**
     * -1 means no background time is recorded; CheckPositionHandler sets it and every resume
     * resets it.
     */
    private long toBackgroundTime = -1;
    private ScreenObserver mScreenObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the translucent flags are on the window before any content
        // is attached.
        immersive();
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        initSwipeBack();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (CommonLib.callBack != null) {
            CommonLib.callBack.onBaseActivityCreate();
        }
        mHandler = new CheckPositionHandler();
        // The observer reports screen on, off and unlock to this activity until onDestroy
        // unregisters it.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.registerListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
        if (isUseTiniManagerUtils) {
            TiniManagerUtils.myStatusBar(this, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MoboAnalyticsEvent.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengEvent.onResume(this);
        MoboAnalyticsEvent.onStart(this);
        // Builds for which Utility.isGoogleplay() is true never go back to the splash screen on
        // resume.
        if (!Utility.isGoogleplay()) {
            startSplashActivity();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The download listeners recorded for this class are dropped only when the activity is
        // really closing.
        if (isFinishing()) {
            DownloadCallBackBinder.clearListenerRecord(this.getClass());
        }
        UmengEvent.onPause(this);
        MoboAnalyticsEvent.onStop(this);
        if (mHandler != null) {
            // Removing any queued check first keeps at most one pending, so quick pause-resume
            // cycles don't stack checks.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MoboAnalyticsEvent.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScreenObserver != null) {
            mScreenObserver.unregisterListener();
        }
        SwipeBackHelper.onDestroy(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public void immersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void setUseTiniManagerUtils(boolean isUseTiniManagerUtils) {
        this.isUseTiniManagerUtils = isUseTiniManagerUtils;
    }

    /**
     * swipeEnabled true lets a swipe finish the page; false sets the swipe layout to disallow
     * intercepting touches. Exceptions from SwipeBackHelper are ignored.
     */
    public void setScrollFinish(boolean swipeEnabled) {
        try {
            SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(!swipeEnabled);
        } catch (Exception ignore) {
        }

    }

    /**
     * 设置全屏模式
     */
    public void setFullScreenEnable(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Nothing changes below KitKat, or on devices that Utility reports as having a
            // navigation bar.
            if (!Utility.checkDeviceHasNavigationBar()) {
                Window _window = getWindow();
                WindowManager.LayoutParams params = _window.getAttributes();
                if (enable) {
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;// 全屏
                } else {
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏

                }
                // FLAG_LAYOUT_NO_LIMITS is added in both cases and is never cleared here.
                _window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                _window.setAttributes(params);
            }
        }
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        // The 2 is passed as is to Utility.isTopActivity; the next resume reads the result and
        // then clears it.
        isTopActivity = Utility.isTopActivity(CommonLib.mCtx, getPackageName(), 2);
    }

    @Override
    public void onUserPresent() {
    }

    /**
     * Launches the splash screen through the callback only when all of these hold: the screen-off
     * check did not find the app on top, a background time was stamped, more than 10 *
     * SystemConst.MINUTE has passed since then, and a callback is set. Both flags are then reset,
     * so each stay in the background is judged once. For example, toBackgroundTime = -1 (the app
     * never reached the background) always skips the launch.
     */
    private void startSplashActivity() {
        long currentTime = System.currentTimeMillis();
        if (!isTopActivity && toBackgroundTime != -1 && (currentTime - toBackgroundTime) > SystemConst.MINUTE * 10 && CommonLib.callBack != null) {
            CommonLib.callBack.startSplashActivity(this);
        }
        toBackgroundTime = -1;
        isTopActivity = false;
    }

    private class CheckPositionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs one second after onPause; if the app is still in front, an earlier stamp is
            // cleared so a pause that did not leave the app is not counted.
            if (Utility.isBackground(CommonLib.mCtx)) {
                toBackgroundTime = System.currentTimeMillis();
            } else {
                toBackgroundTime = -1;
            }
        }
    }

    private void initSwipeBack() {
        SwipeBackHelper.getCurrentPage(this)
                //设置是否可滑动
                .setSwipeBackEnable(true)
                //设置滑动的敏感度 值是0～1之间 1最敏感 用来操作滑动返回面积 与下面不同
                .setSwipeSensitivity(0.5f)
                //设置是否监控滑动返回 用来关联视频（在滑动返回的时候进行暂停视频等操作）
                .setSwipeRelateEnable(false)
                //设置滑动多少距离的时候,关联滑动开始（用来控制暂停视频等操作的时机）
                .setSwipeRelateOffset(300);

    }

    public void setSwipeBackEnable(boolean enable) {
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(enable);
    }

    public void setStatusBarColor(@ColorInt int mStatusBarColor) {
        this.mStatusBarColor = mStatusBarColor;
    }
}
