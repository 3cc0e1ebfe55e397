/*
 * Main screen of the app: a launcher/splash overlay first, then a two-tab host (home and mine
 * fragments) with a central voice-cover button that spins while audio plays. onCreate calls
 * initView, which wires the tabs, selects home and starts the splash after 150 ms. SplashBusiness
 * is given this activity as its SplashInterface, and directLoadMain continues startup from there:
 * it either shows the customize fragment first (closeCustomize then calls directLoadMain again) or
 * builds the main view, logs in and applies the intent's entrance tab. EventBus handlers run on
 * the main thread between register in onCreate and unregister in onDestroy, and share
 * mCurrentFragment, mLastSelectView, isScrollUpOnMine and tintManager with the tab and fragment
 * code.
 */
package com.taldatec.changduvoice;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormelin.ChangduLib;
import com.tormelin.changdulib.constant.LibConstants;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.base.BaseMainFragment;
import com.solrovia.commonlib.constants.ActivityControl;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.eventbus.MainTabEvent;
import com.solrovia.commonlib.eventbus.ScrollViewEvent;
import com.solrovia.commonlib.eventbus.VoiceStateChangeEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.SystemVal;
import com.solrovia.commonlib.utils.TiniManagerUtils;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.utils.emoji.EmojiBusiness;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.solrovia.commonlib.widget.LoadingView;
import com.solrovia.commonlib.widget.SystemBarTintManager;
import com.taldatec.bridge.abroadbusiness.AreaBranch;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.account.CustomizeFragment;
import com.taldatec.changduvoice.appupdate.AppUpdateHelper;
import com.taldatec.changduvoice.config.ConfigBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.location.LocalBusiness;
import com.taldatec.changduvoice.maintab.MainFragment;
import com.taldatec.changduvoice.maintab.TabBusiness;
import com.taldatec.changduvoice.message.ChatBusiness;
import com.taldatec.changduvoice.mine.MineFragment;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.other.DefaultVoiceBean;
import com.taldatec.changduvoice.other.DefaultVoiceRequest;
import com.taldatec.changduvoice.splash.SplashBusiness;
import com.taldatec.changduvoice.splash.SplashInterface;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.taldatec.net.utils.SidUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as SplashInterface for SplashBusiness (receiving directLoadMain) and as
 * CustomizeFragment's listener (receiving closeCustomize).
 */
public class MainActivity extends BaseActivity implements SplashInterface, CustomizeFragment.CustomizeListener {
    private CircleImageView voiceCover;
    private ImageView homeVoiceStatus;
    private LoadingView mLoadingView;
    /**
     * Built on the first back press and reused afterwards; dismissed and nulled in onDestroy.
     */
    private ExitDialog exitDialog = null;
    private View launcher_loading;
    private View homeTab, mineTab;
    /**
     * Tab requested by the launching intent: 0 is home, 1 is mine, and -1 (also the read default)
     * selects nothing.
     */
    private int entranceIndex = -1;
    public static final String ENTRANCE_INDEX = "ENTRANCE_INDEX";
    /**
     * Created on the first rotateAnim call and reused; cancelled when playback pauses or
     * completes.
     */
    private RotateAnimation mRotateAnimation;
    /**
     * Fragment now shown in fragment_container; showFragment compares by identity to skip a switch
     * to the same instance.
     */
    private BaseMainFragment mCurrentFragment;
    /**
     * Set by onScrollView when the blue tint is on, and read by changeBarBg on each tab switch.
     */
    private boolean isScrollUpOnMine = false;
    private Handler mHandler = new Handler();
    /**
     * Lets checkGoogleOrder run only on the first login success seen by this activity instance.
     */
    private boolean isStartApp = true;
    /**
     * Lets loginBy12006 run only once per activity instance, whatever the number of login events.
     */
    private boolean isLogin12006 = false;

    private ImageView launcher_image_id;

    private ImageView splash_image_id;

    private FrameLayout splash_image_ad;

    private Button btn_countdown;

    private ImageView launcher_img_logo;

    //splash
    private SplashBusiness splashBusiness;

    /**
     * Default voice fetched in initMainView; the voice button falls back to it when there is no
     * current or stored voice data.
     */
    private DefaultVoiceBean defaultVoiceBean;
    /**
     * Set through setOnTouchListener and fed by dispatchTouchEvent while the home fragment is
     * showing.
     */
    private android.view.View.OnTouchListener mOnTouchListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the setting is already in place while the base onCreate
        // runs.
        setUseTiniManagerUtils(false);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main);
        VoiceBusiness.init();
        // Result kept in the static isChange; it later decides full-screen toggling and whether
        // status-bar tinting is applied.
        isChange = TiniManagerUtils.setStatusBarTextColor(this, true);
        ActivityControl.isEnterApplication = true;
        // Must precede any posted event that should reach the @Subscribe handlers below; matched
        // by unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chat data is pulled again on every resume, not just the first.
        ChatBusiness.pullChatData();
    }

    /**
     * A new intent on the running activity redoes the tab selection through handleIntent.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent startIntent) {
        if (startIntent != null) {
            // The extra key is read exactly as spelled; it only affects whether a push-click
            // analytics event is sent.
            boolean isFromNotify = startIntent.getBooleanExtra("FORM_NOTIFY", false);
            entranceIndex = startIntent.getIntExtra(
                    ENTRANCE_INDEX, -1);
            // Example: ENTRANCE_INDEX 1 with FORM_NOTIFY true logs PUSH_CLICK with fromTag set to
            // the "mine" string, then clicks the mine tab; -1 or any other value changes nothing.
            switch (entranceIndex) {
                case 0:
                    if (isFromNotify) {
                        Map<String, String> maptag = new HashMap<>();
                        maptag.put("fromTag", getResources().getString(R.string.home));
                        UmengEvent.onEvent(this, ActionEvent.PUSH_CLICK,maptag);
                    }
                    // performClick goes through InternalTabClickListener, so selection state,
                    // analytics and fragment switch stay in step.
                    homeTab.performClick();
                    break;
                case 1:
                    if (isFromNotify) {
                        Map<String, String> maptag = new HashMap<>();
                        maptag.put("fromTag", getResources().getString(R.string.mine));
                        UmengEvent.onEvent(this, ActionEvent.PUSH_CLICK,maptag);
                    }
                    mineTab.performClick();
                    break;
            }

        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On restart, an update flagged for immediate install is started again, except in the
        // Google Play build.
        if (SystemVal.isInstallAtOnce && !Utility.isGoogleplay()) {
            AppUpdateHelper.startUpdate(this, SystemVal.isInstallAtOnce);
        }
    }

    private void initView() {
        // Full screen is on only while the launcher overlay covers the screen; initMainView turns
        // it off again.
        if (isChange) {
            setFullScreenEnable(true);
        }
        // Created here so onScrollView and changeBarBg, which both skip work while it is null, can
        // tint the status bar.
        tintManager = new SystemBarTintManager(this);
        voiceCover = (CircleImageView) findViewById(R.id.voice_cover);
        homeVoiceStatus = (ImageView) findViewById(R.id.home_voice_status);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {

            }
        });
        launcher_loading = findViewById(R.id.launcher_loading);
        homeTab = findViewById(R.id.tab_home);
        mineTab = findViewById(R.id.tab_mine);
        homeTab.setOnClickListener(new InternalTabClickListener(TabType.HOME));
        voiceCover.setOnClickListener(new InternalTabClickListener(TabType.VOICE));
        mineTab.setOnClickListener(new InternalTabClickListener(TabType.MINE));
        // Only schedules the splash; initMainView and login wait until SplashBusiness calls
        // directLoadMain.
        checkLauncherImg();
        ConfigBusiness.getConfig();
        // Home is selected at startup, so mCurrentFragment is MainFragment before any entrance tab
        // from the intent is applied.
        homeTab.performClick();
        TabBusiness.requestTab();
    }

    private void initMainView() {
        if (isChange) {
            setFullScreenEnable(false);
        }
        // The overlay is only hidden here; directLoadMain removes it from its parent five seconds
        // later.
        launcher_loading.setVisibility(View.GONE);
        //设置监听器
        VoiceManager.getInstance().addOnPlayStateChangeListener(MainActivity.class.getName(), MainActivity.class.getName(), new VoicePlayer.OnPlayStateChangeListener() {

            @Override
            public void onPlaying() {
                // Playing hides the paused badge, spins the cover and saves the radio id of the
                // current voice data.
                homeVoiceStatus.setVisibility(View.GONE);
                rotateAnim();

                VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
                XmlyBusiness.getInstance().saveRadioId(voiceData);
            }

            @Override
            public void onPause() {
                // Pause work is posted to the UI thread, while onComplete below touches the views
                // directly.
                RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XmlyBusiness.getInstance().postRadioPlayRecord();
                        homeVoiceStatus.setVisibility(View.VISIBLE);
                        if (mRotateAnimation != null) {
                            mRotateAnimation.cancel();
                        }
                    }
                });

            }

            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {
                // Completion does the same as pause: posts the play record, shows the badge and
                // stops the spin.
                XmlyBusiness.getInstance().postRadioPlayRecord();
                homeVoiceStatus.setVisibility(View.VISIBLE);
                if (mRotateAnimation != null) {
                    mRotateAnimation.cancel();
                }
            }

        });

        // Cover source order: the voice data stored under "KEY_VOICE_DATA", otherwise the first
        // entry of the default-voice response.
        VoiceData voiceData = DbBusiness.getInstance().getObject("KEY_VOICE_DATA", VoiceData.class);
        if (voiceData != null) {
            GlideImageLoader.getInstance().loadImage(MainActivity.this, voiceCover, voiceData.getCover(), R.drawable.default_detail);
        } else {
            new DefaultVoiceRequest().request(new DefaultHttpListener<ResponseObjects.DefaultVoiceResponseObject>() {
                @Override
                public void onResponse(ResponseObjects.DefaultVoiceResponseObject defaultVoiceResponseObject) {
                    if (!ResponseObjectUtil.isEmpty(defaultVoiceResponseObject)) {
                        // Only element 0 is used; the emptiness check above guards the read.
                        defaultVoiceBean = defaultVoiceResponseObject.getResponseObject().get(0);
                        // The response arrives asynchronously, so the view is checked again before
                        // loading into it.
                        if (voiceCover != null) {
                            GlideImageLoader.getInstance().loadImage(VoiceApp.mCtx, voiceCover,
                                    defaultVoiceBean.getCover(),
                                    R.drawable.default_detail);
                        }
                    }
                }

                @Override
                public void onError(ResponseThrowable e) {

                }
            });

        }
        // Reflects playback already running when the main view is built, using the same badge and
        // spin steps as onPlaying.
        if (VoiceManager.getInstance().isPlaying()) {
            homeVoiceStatus.setVisibility(View.GONE);
            rotateAnim();
        }
    }

    /**
     * Hides the current fragment and adds or shows the target in fragment_container. Example:
     * MainFragment shown and MineFragment not yet added gives hide(Main).add(Mine); with no
     * current fragment only add or show runs.
     */
    public void showFragment(BaseMainFragment fragment) {
        if (mCurrentFragment == fragment) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mCurrentFragment != null) {
            if (!fragment.isAdded()) {
                transaction.hide(mCurrentFragment).add(R.id.fragment_container, fragment);
            } else {
                transaction.hide(mCurrentFragment).show(fragment);
            }
        } else {
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragment_container, fragment);
            } else {
                transaction.show(fragment);
            }
        }

        // Every switch goes on the back stack, but onBackPressed below never calls super, so the
        // back key shows the exit dialog instead of popping it.
        transaction.addToBackStack(null);
        // Set before commit and before changeBarBg, which reads mCurrentFragment rather than its
        // parameter.
        mCurrentFragment = fragment;
        // Allows a switch after state has been saved, e.g. from an event arriving while paused,
        // without throwing.
        transaction.commitAllowingStateLoss();
        changeBarBg(mCurrentFragment);
    }

    @Override
    public void onBackPressed() {
        if (exitDialog == null) {
            // Both choices clear isEnterApplication and finish; only exit also releases
            // VoiceBusiness first.
            exitDialog = new ExitDialog(this, new ExitDialog.OnExitListener() {
                @Override
                public void hide() {
                    ActivityControl.isEnterApplication = false;
                    finish();
                }

                @Override
                public void exit() {
                    ActivityControl.isEnterApplication = false;
                    VoiceBusiness.release();
                    finish();
                }
            });
        }
        // Keeps the dialog from being shown twice or over a finishing activity.
        if (!exitDialog.isShowing() && !isFinishing()) {
            exitDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no event handler reaches views while the rest of teardown runs.
        EventBus.getDefault().unregister(this);
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        LocalBusiness.getInstance(this).onDestroy();
        GlideImageLoader.getInstance().pauseRequests(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceState(VoiceStateChangeEvent event) {
        // Uses the player's current cover if non-empty, otherwise the default drawable.
        if (!TextUtils.isEmpty(VoiceManager.getInstance().getVoiceCover())) {
            GlideImageLoader.getInstance().loadImage(MainActivity.this, voiceCover, VoiceManager.getInstance().getVoiceCover(), R.drawable.default_detail);
        } else {
            voiceCover.setImageResource(R.drawable.default_detail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucessEvent(BuySucessEvent event) {
        // After a purchase, the audition flag is cleared on the in-memory current voice and on the
        // stored copy when either belongs to the bought book, writing each back only if it
        // changed.
        if (event != null) {
            VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
            // TextUtils.equals also treats two null book ids as a match.
            if (voiceData != null && TextUtils.equals(event.bookId, voiceData.getBookId())) {
                if (voiceData.isAuditionsAction()) {
                    voiceData.setAuditionsAction(false);
                    VoiceManager.getInstance().setmVoiceData(voiceData);
                }
            }

            VoiceData voiceData1 = DbBusiness.getInstance().getObject("KEY_VOICE_DATA", VoiceData.class);
            if (voiceData1 != null && TextUtils.equals(event.bookId, voiceData1.getBookId())) {
                if (voiceData1.isAuditionsAction()) {
                    voiceData1.setAuditionsAction(false);
                    DbBusiness.getInstance().insertObject("KEY_VOICE_DATA", voiceData1);
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabEvent(MainTabEvent event) {
        if (event != null) {
            switch (event.getTabIndex()) {
                case 0:
                    homeTab.setSelected(true);
                    mineTab.setSelected(false);
                    mLastSelectView = homeTab;
                    showFragment(MainFragment.getInstance());
                    break;
                case 1:
                    homeTab.setSelected(false);
                    mineTab.setSelected(true);
                    mLastSelectView = mineTab;
                    showFragment(MineFragment.getInstance());
                    break;
            }
        }
    }

    public enum TabType {
        HOME, VOICE, MINE
    }

    private View mLastSelectView = null;

    /**
     * One instance per button; tabType decides whether the click changes tab selection and what it
     * opens.
     */
    private class InternalTabClickListener implements View.OnClickListener {

        TabType tabType;

        public InternalTabClickListener(TabType tabType) {
            this.tabType = tabType;
        }

        @Override
        public void onClick(View v) {

            // The voice button never becomes mLastSelectView, so tab selection stays on home or
            // mine.
            if (tabType != TabType.VOICE) {
                if (mLastSelectView != null) {
                    mLastSelectView.setSelected(false);
                }
                v.setSelected(true);
                mLastSelectView = v;
            }
            switch (tabType) {
                case HOME:
                    UmengEvent.onEvent(MainActivity.this, ActionEvent.GLOBAL_LISTENING);
                    showFragment(MainFragment.getInstance());
                    break;
                case VOICE:
                    UmengEvent.onEvent(MainActivity.this, ActionEvent.GLOBAL_PLAY_KEY);
                    // With a current voice, type 0 opens its book detail and any other type
                    // toggles play/pause; without one the stored voice, then the default voice,
                    // then the more-list page are tried.
                    VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
                    if (voiceData != null) {
                        if (voiceData.getPlayType() == 0) { //书籍播放
                            JumpUtil.startBookDetailBySource(MainActivity.this, voiceData.getBookId(), voiceData.getVoice_index(), voiceData.getPlaceId(), 3);
                        } else {    //单节操作通过播放状态反向操作
                            if (VoiceManager.getInstance().isPlaying()) {
                                VoiceManager.getInstance().pause();
                            } else {
                                VoiceManager.getInstance().play();
                            }
                        }
                        // 如果当前有再听的那一节，就接着再听的那一节播放
                    } else {
                        // Example: stored data of type 0 opens book detail at its stored index;
                        // another type is played directly; nothing stored but a default voice
                        // opens that book; neither opens the list with "0", "2", 0.
                        VoiceData storedVoiceData = DbBusiness.getInstance().getObject("KEY_VOICE_DATA", VoiceData.class);
                        if (storedVoiceData != null) {
                            if (storedVoiceData.getPlayType() == 0) {    //书籍播放则跳转到书籍详情，接着存储的那一节播放
                                JumpUtil.startBookDetail(MainActivity.this, storedVoiceData.getBookId(), storedVoiceData.getVoice_index(), true, storedVoiceData.getPlaceId());
                            } else {    //单节操作直接播放数据库存储的单节
                                VoiceBusiness.playVoice(storedVoiceData);
                            }
                        } else if (defaultVoiceBean != null) {
                            JumpUtil.startBookDetail(MainActivity.this, defaultVoiceBean.getBookId(), true, defaultVoiceBean.getPlaceId());
                        } else {
                            JumpUtil.jumpToMoreList(MainActivity.this, "0", "2", 0);
                        }
                    }

                    break;
                case MINE:
                    UmengEvent.onEvent(MainActivity.this, ActionEvent.GLOBAL_MINE);
                    showFragment(MineFragment.getInstance());
                    break;
            }
        }

    }


    /**
     * Static, so the value is shared by every instance and survives activity re-creation within
     * the process.
     */
    public static boolean isChange = false;

    /**
     * Builds a linear 0–360° spin about the view's centre, 5000 ms per turn, repeating forever; a
     * later call cancels and restarts the same animation object.
     */
    public void rotateAnim() {
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the last angle after cancel, so the cover stays where it stopped.
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(5 * 1000);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        } else {
            mRotateAnimation.cancel();
        }
        voiceCover.startAnimation(mRotateAnimation);
    }

    private SystemBarTintManager tintManager;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollView(ScrollViewEvent event) {
        if (event != null) {
            // Only acts when status-bar tinting is in use; the event picks blue (and sets
            // isScrollUpOnMine) or fully transparent.
            if (isChange && tintManager != null) {
                tintManager.setStatusBarTintEnabled(true);
                if (event.isChangeBarBg()) {
                    isScrollUpOnMine = true;
                    tintManager.setStatusBarTintResource(R.color.color_32a6ff);
                } else {
                    isScrollUpOnMine = false;
                    tintManager.setStatusBarTintResource(R.color.transparent_full);
                }
            }
        }
    }

    /**
     * While isScrollUpOnMine is false nothing changes; otherwise home gets a transparent bar and
     * mine the blue one, based on mCurrentFragment.
     */
    private void changeBarBg(BaseMainFragment mMainFragment) {
        if (tintManager != null && mMainFragment != null) {
            if (isScrollUpOnMine) {
                tintManager.setStatusBarTintEnabled(true);
                if (mCurrentFragment instanceof MainFragment) {
                    tintManager.setStatusBarTintResource(R.color.transparent_full);
                } else if (mCurrentFragment instanceof MineFragment) {
                    tintManager.setStatusBarTintResource(R.color.color_32a6ff);
                }
            }
        }
    }

    private void checkLauncherImg() {
        launcher_image_id = (ImageView) findViewById(R.id.launcher_image_id);
        splash_image_id = (ImageView) findViewById(R.id.splash_image_id);

        splash_image_ad = (FrameLayout) findViewById(R.id.splash_image_ad);

        btn_countdown = (Button) findViewById(R.id.btn_countdown);
        launcher_img_logo = (ImageView) findViewById(R.id.launcher_img_logo);
        launcher_img_logo.setOnClickListener(null);
        // Before KitKat or with a navigation bar, the countdown button gets a fixed 54×24 dp size
        // at the top right with 13 dp top and 10 dp right margins.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Utility.checkDeviceHasNavigationBar()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(54), ScreenUtil.dip2px(24));
            params.setMargins(0, ScreenUtil.dip2px(13), ScreenUtil.dip2px(10), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btn_countdown.setLayoutParams(params);

        }
        // SplashBusiness drives the splash images, ad frame and countdown, and reports back
        // through setSplashInterface.
        splashBusiness = new SplashBusiness(this, splash_image_id, launcher_image_id, splash_image_ad, btn_countdown);
        splashBusiness.setSplashInterface(this);

        // The splash starts 150 ms after views are set up, through the same handler used later in
        // directLoadMain.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashBusiness.startSplash();
            }
        }, 150);
    }


    @Override
    public void directLoadMain() {
        // While this preference reads true (its default when unset), the customize fragment is
        // shown and the rest waits until closeCustomize calls back in here.
        if(PreferenceUtil.getBoolean(this,"IS_SHOW_CUSTOMIZE_VIEW",true)) {
            showCustomize();
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Main view first, so handleIntent's tab click and later playback events find the listener
        // and views ready.
        initMainView();

        AccountBusiness.login();
        handleIntent(getIntent());

        // Five seconds after startup the hidden launcher overlay is detached from its parent to
        // free it.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ViewGroup parent = (ViewGroup) launcher_loading.getParent();
                if (parent != null) {
                    parent.removeView(launcher_loading);
                }
            }
        }, SystemConst.SECOND * 5);

        EmojiBusiness.parseEmojiJson(this);
        if (!Utility.isGoogleplay()) {
            AppUpdateHelper.startUpdate(this, false);
        }
        AreaBranch.requestCacheAdId(this);
        PrivacyAlertDialog.popup(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent loginCallBack) {
        // Account setup, host change and pending gender upload need stored user data; the splash
        // ad report and the 12006 login run regardless.
        UserData userData = DbBusiness.getInstance().getUserData();
        if (userData != null) {
            ChangduLib.setAccount(userData.getAccount(), SidUtils.getSid());
            LibConstants.setNewHost(Constants.API_URL);
            submitCustomize();
            if(isStartApp) {
                isStartApp = false;
                AreaBranch.checkGoogleOrder(this, userData.getAccount(), userData.getUserId());
            }
        }
        if (loginCallBack != null) {
            AreaBranch.reportSplashAdAction(this, splashBusiness);
        }
        // Flag is set after the call, so a repeated event never starts a second 12006 login.
        if (!isLogin12006) {
            AccountBusiness.loginBy12006(MainActivity.this);
            isLogin12006 = true;
        }
    }

    /**
     * Replaces whatever is in customize_fragment with a new CustomizeFragment; it is removed again
     * in closeCustomize.
     */
    private void showCustomize(){

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        CustomizeFragment customizeFragment = new CustomizeFragment();
        transaction.replace(R.id.customize_fragment,customizeFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    public void submitCustomize(){
        // -1 means no gender is pending; a successful upload resets it to -1, while a failed one
        // keeps it for the next login.
        int gender = PreferenceUtil.getInteger(this,"CUSTOMIZE_SEX_INFO",-1);
        if(gender != -1){
            AccountBusiness.changeUserSex(gender, new DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject>() {
                @Override
                public void onResponse(ResponseObjects.SetUserInfoResponseObject response) {
                    PreferenceUtil.putInteger(MainActivity.this,"CUSTOMIZE_SEX_INFO",-1);
                }

                @Override
                public void onError(ResponseThrowable e) {

                }
            });
        }

    }

    @Override
    public void closeCustomize(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment placed by showCustomize is looked up by container id and removed before
        // startup continues.
        Fragment fragment = fragmentManager.findFragmentById(R.id.customize_fragment);
        transaction.remove(fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        directLoadMain();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // While home is showing, each touch whose raw Y lies within its visible rect is also
        // passed to the listener with a null view. Example: rect top 100, bottom 1800; Y 50 is not
        // forwarded, Y 900 is. Normal dispatch always follows.
        if(mCurrentFragment instanceof  MainFragment){
            if(mOnTouchListener != null){
                View view = mCurrentFragment.getView();
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                float y = ev.getRawY();
                if(y <= outRect.bottom && y >= outRect.top){
                    mOnTouchListener.onTouch(null,ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Replaces any earlier listener; passing null stops forwarding in dispatchTouchEvent.
     */
    public void setOnTouchListener(android.view.View.OnTouchListener onTouchListener){
        this.mOnTouchListener = onTouchListener;
    }
}
