/*
 * Provides the shared base for the app's screens. On create it pins the font scale to 1, restores
 * or fetches the power-saving system settings, may register a shared screen on/off receiver, and
 * closes an older text_view screen when a reading screen opens. onResume and onPause push the
 * activity onto ActivityManager's stack, watch for incoming calls, and move the static
 * mIsFromOtherApplication flag through savePreferences and resetPreferences; the screen receiver
 * and finish also drive that flag. A fling detector, the waiting overlay and isInterruptOperation
 * filter input in the dispatch methods. It also offers bookmark and download-complete dialogs,
 * bookmark database helpers, orientation control and click debouncing.
 */
package com.tormelin;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.bookread.EyestrainHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookInfo;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.changdulib.util.MemoryCareUtil;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLEmender;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.BookShelfCoversDBHelper;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.NewDownloadPanel;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.setting.ModeSet;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.settingservice.ModeClient;
import com.tormelin.setting.settingservice.ModeService;
import com.tormelin.setting.settingservice.ModeSetService;
import com.tormelin.util.FlingExit;
import com.tormelin.util.Utils;
import com.tormelin.util.Waiting;
import com.tormelin.zone.AdManager;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.style.StyleViewBuilder;

import java.io.File;

public class BaseActivity extends Activity implements ActivityAlphaable,
LayerSub {
    /**
     * Set only in conn.onServiceConnected, so it stays null until a bind to ModeSetService
     * completes.
     */
    protected ModeService modeService = null;

    /**
     * True between onResume and onPause, because onPause clears it before calling super.
     */
    protected boolean isEnable = false;

    /**
     * The returned type drives several branches. view_image recycles SettingContent. The reading
     * types close an older text_view screen. bookshelf keeps its waiting overlay on pause and
     * stops supposeExitChangdu from reporting an exit.
     */
    public ActivityType getActivityType() {
        return ActivityType.other;
    }

    /**
     * Captured at construction; onResume fetches it again if it has become null.
     */
    protected SettingContent settingContent = SettingContent.getInstance();

    public static final int FROM_NONE = -1;

    public static final int FROM_APP = 0;

    public static final int FROM_OTHER = 1;

    /**
     * Static, so every instance shares it. savePreferences sets FROM_APP and resetPreferences sets
     * FROM_OTHER. FROM_NONE only holds until the first of those calls, and onResume treats it like
     * FROM_OTHER.
     */
    private static int mIsFromOtherApplication = FROM_NONE;

    protected String mSkinName;

    /**
     * True while this activity holds the ModeSetService binding and the battery receiver
     * registered in onResume. onPause unbinds, unregisters and clears it.
     */
    protected boolean isbind = false;

    /**
     * Counts entries into low-battery mode. Nothing here resets it, so only the first reading
     * below 20 in this instance switches modes and shows the toast.
     */
    protected int batteryRemain = 0;

    public static final int DIALOG_DOWNLOAD_END = 44410;

    protected String skin;

    protected Context mContext;

    /**
     * Set true in onCreate and cleared by savePreferences.
     */
    protected boolean isCreated = false;

    /**
     * onResume calls savePreferences for a main activity only while this equals 1. No code in this
     * class changes it.
     */
    protected int mainCreateCount = 0;

    /**
     * setScreen sets this when it applies a known orientation code, and onDestroy then skips
     * MemoryCareUtil.cleanMemory.
     */
    protected boolean keepProperties = false;

    /**
     * While true, dispatchKeyEvent and dispatchTouchEvent swallow every event. Only the
     * three-argument showWaiting sets it, and hideWaiting clears it.
     */
    protected boolean isInterruptOperation = false;

    /**
     * Created lazily by getWaiting.
     */
    private Waiting waiting = null;

    /**
     * Default debounce window in milliseconds for canClickBack().
     */
    private final long click_interval_time = 300;

    /**
     * Static, so the debounce spans all activities. Every canClickBack call overwrites it, whether
     * or not the call returned true.
     */
    private static long lastClickTime = 0L;

    /**
     * Static; finish clears it when supposeExitChangdu reports that the app is being left.
     */
    protected static boolean isFromBrowser = false;

    private boolean isFlingExitEnable = true;

    /**
     * Bound to the looper of the thread that constructs the activity. onFlingExitExecute uses it
     * to delay finish.
     */
    private Handler mHandler = new Handler();

    /**
     * One listener shared by all instances. onResume, resumeOrgSet and resetPreferences each
     * create it if missing, and onResume resets it each time.
     */
    protected static TeleListener phoneListener;

    /**
     * resetPreferences sets this when the listener saw a ringing call; onCreate and onResume clear
     * it.
     */
    protected boolean isPhoneCallIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is assigned before super.onCreate so it is set before anything else in this
        // method runs.
        isPhoneCallIn = false;
        mContext = this;
        super.onCreate(savedInstanceState);

        // Runs right after super.onCreate, before a subclass that calls super first inflates its
        // views, so sp sizes resolve at scale 1.
        requestDefaultScaledDensity();

        // callBack is an instance field initialised during construction, so it is already non-null
        // here.
        flingExitDetector = new FlingExit(this, callBack);

        isCreated = true;

        // 浏览图片的界面回收设置资源
        if (getActivityType() == ActivityType.view_image) {
            SettingContent.recycle();
        }

        // On recreation, the ModeSet stored by onSaveInstanceState under "systemSet" goes back to
        // SavePower. Otherwise getSystemSet is called and its result is discarded.
        if (savedInstanceState != null) {
            ModeSet s = savedInstanceState.getParcelable("systemSet");
            SavePower.setSystemSet(s);
        } else {
            SavePower.getSystemSet();
        }

        // Registration happens only on a recreation whose bundle lacks a true
        // firstFromShelfGuideActivity; a fresh launch with a null bundle does not register here.
        // The registered flag is static, so once any instance registers, later calls skip.
        if (savedInstanceState != null
                && !savedInstanceState.getBoolean("firstFromShelfGuideActivity")) // 第一次启动，未安装的情况，屏敝掉这几个事件
            registerScreenChangeReceiver();
        // 每次打开图书时候，如果已有Text-View界面，则关闭之前的Text类型的Activity
        if(ActivityType.text_view.equals(getActivityType()) ||
                ActivityType.magazine.equals(getActivityType()) || ActivityType.magazine_online.equals(getActivityType()) ||
                ActivityType.comic.equals(getActivityType()) || ActivityType.cartoon_online.equals(getActivityType())){
            // peek returns a text_view activity from the stack. If it is another instance, it is
            // finished so one text_view screen remains. This activity is only pushed in onResume.
            BaseActivity baseActivity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter(){
                @Override
                public boolean accept(BaseActivity item) {
                    return item != null && item.getActivityType() == ActivityType.text_view;
                }
            });
            if(baseActivity != null && baseActivity != this){
                baseActivity.finish();
            }
        }
        // Must run after the text_view check above, because it also looks for a text_view activity
        // on the stack.
        resetTextTempState();

        enterAnimation();

        // requestWindowFeature fails once content has been added, so any failure is swallowed. It
        // works when a subclass calls super.onCreate before setContentView.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable e) {

        }

        // 透明状态栏
        SmartBarUtils.setTranslucentStatus(this, true);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged fires after each setContentView, so the workaround is applied to every
        // new content view.
        AndroidBug5497Workaround.assistActivity(this);
    }
    
    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window, and does nothing when there is no window.
     */
    protected final void requestScreenOn(boolean bOnOff){
        if(bOnOff){
            Window win = getWindow();
            if(win != null){
                win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }else{
            Window win = getWindow();
            if(win != null){
                win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
    
    protected final void requestDefaultScaledDensity(){
        // 增加对系统字体放缩的支持,当修改系统字体后保持全局的非字体的视觉效果不受影响
        Resources res = getResources();
        // The configuration is copied so the live one is not mutated before updateConfiguration
        // applies fontScale 1 with the current display metrics.
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = 1;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private FlingExit flingExitDetector;

    //保留子类的处理
    protected boolean finishSpecify(){//return true 表示不继续父类的处理
        // Hook for onFlingExitExecute: returning true reports the fling as handled without
        // finishing.
        return false;
    };
    
    /**
     * Defaults to false. It affects the savePreferences condition in onResume, supposeExitChangdu,
     * and whether onServiceDisconnected stops the service run.
     */
    public boolean isMainActivity() {
        return false;
    }
    
    public boolean isNeedExecuteFlingExit(){
        return true;
    }
    
    /**
     * Called through callBack when the detector recognises an exit fling. It returns true whenever
     * isNeedExecuteFlingExit allows the exit, including when finishSpecify consumed it. It returns
     * false only when the subclass opts out.
     */
    public boolean onFlingExitExecute(){
        if (isNeedExecuteFlingExit()) {
            if(finishSpecify()){
                return true;
            }
            
            // With adjustResize windows the keyboard is hidden first, and finish is posted 150 ms
            // later instead of running at once.
            if(Utils.isSoftInputModeAdjustmentOptions(this,WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)){
                Utils.hiddenKeyboard(BaseActivity.this);
                if(mHandler != null){
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    mHandler.postDelayed(runnable, 150);
                }
            }else{
                Utils.hiddenKeyboard(BaseActivity.this);
                finish();
            }
            return true;
        }
        
        return false;
    }

    /**
     * Adapts the FlingExit callback interface to onFlingExitExecute so subclasses can override the
     * behaviour.
     */
    private FlingExit.OnFlingExcuteCallBack callBack = new FlingExit.OnFlingExcuteCallBack() {

        @Override
        public boolean onFlingExecute() {
            return onFlingExitExecute();
        }
    };

    @Override
    protected void onResume() {
        // The loop climbs getParent until it reaches the top-level activity, and the status bar
        // mode is applied to that activity's window.
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 状态栏模式设置在最外层的Activity上
                Activity activity = BaseActivity.this;
                while (activity.getParent() != null) {
                    activity = activity.getParent();
                }
                SmartBarUtils.setStatusBarDarkMode(activity);
            }
        });
        // Refreshes SystemConst.ISTRADITIONAL on every resume, so a locale change made while away
        // is picked up.
        checkLocalLanguage();
        isEnable = true;
        // Paired with the pop in onDestroy; the stack is what peek, contains and getStackCount
        // inspect.
        ActivityManager.getInstance().push(this);
        if (phoneListener == null) {
            phoneListener = new TeleListener();
        }
        // Clears any ringing seen earlier, so only calls arriving after this resume count as an
        // interruption. The same static listener is registered again each time.
        phoneListener.reSet();
        isPhoneCallIn = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Returns the flag to FROM_APP on the main activity's first creation, or whenever the flag
        // isn't FROM_APP. For example, after the screen turned off (FROM_OTHER), the next resume
        // of any activity sets FROM_APP.
        if ((isMainActivity() && mainCreateCount == 1) || mIsFromOtherApplication != FROM_APP) {
            savePreferences();
        }
        if (getActivityType() == ActivityType.view_image) {
            SettingContent.recycle();
        }
        if (settingContent == null) {
            settingContent = SettingContent.getInstance();
        }
        // In BATTERYLOW mode the Wi-Fi state is reapplied. SuperViewerActivity screens that don't
        // follow system brightness also register the battery receiver and bind ModeSetService.
        // isbind is set first so onPause undoes both.
        if (settingContent.getMode() == SavePower.BATTERYLOW) {
            SavePower.getInstance().setWifi(this, SavePower.getInstance().isWifi());
            if (!SettingContent.getInstance().isFollowSystemBright() && this instanceof SuperViewerActivity) {
                isbind = true;
                Intent intent = new Intent(this, ModeSetService.class);
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }
        }
        if (!EyestrainHelper.isPauseEyestrain()) {
            EyestrainHelper.createEyestrain();
        }
        if (isChildActivity()) {
            return;
        }
    }

    public boolean isInChangduActivityGroup(){
        // Delegates with the real parent activity, which the overload below does not use.
        return isInChangduActivityGroup(getParent());
    }
    
    public boolean isInChangduActivityGroup(Activity parent){
        // Whatever the parent, shows a short toast with a fixed text and always returns false.
        ToastHelper.shortToastText("isInChangduActivityGroup  return  false");
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stored before super so onCreate can read it back under the same key after recreation.
        outState.putParcelable("systemSet", SavePower.getSystemSet());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Static brightness value shared by all instances through the getter and setter, starting at
     * 30.
     */
    private static int systemScreenLight = 30;

    public int getSystemScreenLight() {
        return systemScreenLight;
    }

    public void setSystemScreenLight(int sl) {
        systemScreenLight = sl;
    }

    /**
     * Carries the isbind value into the delayed onPause message.
     */
    private class MsgTag {
        public boolean isbind;

        public MsgTag(boolean isbind) {
            this.isbind = isbind;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Restores settings once the app has left the foreground. Preferences are reset if the app is
     * not on top, the screen is locked, or a call rang. System settings are resumed only if this
     * activity was bound and the app is not on top.
     */
    private void resumeOrgSet(boolean isbind) {

        // 修改必需的数据通过此处进行更新
        if (phoneListener == null) {
            phoneListener = new TeleListener();
        }
        if (!ActivityManager.isTopApplication() || Utils.isScreenLocked() || phoneListener.isInterrupted()){
            resetPreferences();
        }

        if (isbind && !ActivityManager.isTopApplication()) {
            SavePower.getInstance().resumeSystemSet(BaseActivity.this, true, false);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so isEnable() reads false during the rest of the pause.
        isEnable = false;
        super.onPause();
        // The bookshelf keeps its waiting overlay across a pause; every other type hides it.
        if ((getActivityType() != ActivityType.bookshelf)) {
            hideWaiting();
        }
        // From API 19 the check runs 500 ms later. The message carries isbind as it is now,
        // because the field is cleared below before the message is handled.
        if (Build.VERSION.SDK_INT<19){
            resumeOrgSet(isbind);
        } else {
            // Created on the calling thread, normally the main thread, so resumeOrgSet runs there.
            Handler hd = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Object obj = msg.obj;
                    boolean isbind = false;
                    if ((obj!=null) && obj instanceof MsgTag) {
                        isbind =((MsgTag)obj).isbind;
                    }
                    resumeOrgSet(isbind);
                }
            };
            Message msg = hd.obtainMessage(0, new MsgTag(isbind));
            hd.sendMessageDelayed(msg, 500);
        }

        // Undoes the bind and receiver registration made in onResume, clearing the flag first so a
        // second pause does not unbind again.
        if (isbind) {
            isbind = false;
            unbindService(conn);
            unregisterReceiver(mBatInfoReceiver);
        }
        if (isChildActivity()) {
            return;
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        // Cache clearing is posted 300 ms later on the decor view rather than run inside
        // onDestroy.
        getWindow().getDecorView().postDelayed(new Runnable() {		
			@Override
			public void run() {
				DrawablePulloverFactory.createDrawablePullover().clearCache(BaseActivity.this);		
			}
		}, 300);
		
        super.onDestroy();
        
        SettingContent.getInstance().clearImageCallBack();
        
        // Removes this instance from the stack that onResume pushed it onto.
        ActivityManager.getInstance().pop(BaseActivity.this);

        // Only takes effect if this instance is the one that registered the receiver.
        unregisterScreenChangeReceiver();

        // Skipped when setScreen applied a fixed orientation, since keepProperties is then true.
        if (!keepProperties) {
            MemoryCareUtil.cleanMemory(this);
        }
    }

    @Override
    public void finish() {
        
        // Runs only when this is the last non-main activity and no bookshelf is on the stack. It
        // clears the browser flag, destroys ads, resets preferences and drops the screen receiver
        // before finishing.
        if (supposeExitChangdu()) {
            isFromBrowser = false;
            AdManager.destroy();
            resetPreferences();
            unregisterScreenChangeReceiver();
        }

        super.finish();
        // overridePendingTransition takes effect when called right after finish, so the exit
        // animation follows super.finish.
        exitAnimation();
    }

    /**
     * Finishes without the exit cleanup and without the exit animation that finish adds.
     */
    public void finishBySuper() {
        super.finish();
    }

    protected void enterAnimation() {
        this.overridePendingTransition(R.anim.changdu_in_from_right,
                R.anim.changdu_hold);
    }

    protected void exitAnimation() {
        this.overridePendingTransition(R.anim.changdu_hold,
                R.anim.changdu_out_to_right);
    }

    /**
     * Registration errors are ignored. Only onPause, when isbind is set, unregisters this
     * receiver.
     */
    public void startBatteryListener() {
        try {
            registerReceiver(mBatInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
        }
    }

    /**
     * A missing "level" extra reads as 0, which counts as low. For example, a first reading of 15
     * raises batteryRemain from 0 to 1, enters low-battery mode and toasts; a later 12 does
     * nothing; a reading of 40 calls updateModeFromLowBattery and ignores its errors.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);// 0~100
            if (level < 20) {
                if (batteryRemain == 0) {
                    batteryRemain++;
                    SavePower.getInstance().lowBatteryMode();
                    Toast.makeText(BaseActivity.this,
                            getString(R.string.set_lowPower), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                try {
                    SavePower.getInstance().updateModeFromLowBattery();
                } catch (Exception e) {
                }
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lazily creates the Waiting helper on first use and reuses it for later calls.
     */
    public Waiting getWaiting() {
        if (waiting == null) {
            waiting = new Waiting(this);
        }
        return waiting;
    }

    @Override
    public void showWaiting(Runnable thread) {
        getWaiting().wait(thread);
    }
    
    @Override
    public void showWaiting(int id, boolean showLoadingCircle){
    	// Shows at once through showWaiting(0), even if an overlay is already showing, and uses
    	// the flag as the blur setting.
    	this.getWaiting().setTipResource(id).setBlur(showLoadingCircle).showWaiting(0);
    }

    @Override
    public void showWaiting(final int id) {
        // This overload and the next two funnel into showWaiting(blur, isSpecial, id), with blur
        // false, interrupt false and isSpecial false as defaults.
        showWaiting(false, id);
    }

    @Override
    public void showWaiting(final boolean blur, final int id) {
        showWaiting(blur, id, false);
    }

    @Override
    public void showWaiting(final boolean blur, final int id,
            final boolean isInterruptOperation) {
        // The interrupt flag is set even when an overlay is already showing and nothing new is
        // displayed. It then blocks input until hideWaiting runs.
        this.isInterruptOperation = isInterruptOperation;
        showWaiting(blur, false, id);
    }
    
    @Override
    public void showWaiting(final boolean blur, final boolean isSpecial, final int id){
    	// Skips if an overlay is already showing, so a second request neither restarts it nor
    	// changes its settings.
    	if(!getWaiting().isWaiting())
    		getWaiting().setBlur(blur).setIsSpecial(isSpecial).showWaiting(id);
    }

    @Override
    public void hideWaiting() {
        // isInterruptOperation is cleared only when a waiting view was actually showing.
        if (getWaiting().isWaiting()) {
            getWaiting().hideWaiting();
            this.isInterruptOperation = false;
        }
    }

    @Override
    public boolean isWaiting() {
        return getWaiting().isWaiting();
    }

    public void unregisterScreenChangeReceiver(){
        // The registered flag is static but ownership is per instance, so calls from any other
        // instance do nothing. If unregistering throws, the error is logged and both flags are
        // still cleared.
        if (mIsScreenChangeReceiverRegistered && mOwnsScreenChangeReceiver) {
            try {
                unregisterReceiver(screenChangeReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mIsScreenChangeReceiverRegistered = false;
            mOwnsScreenChangeReceiver = false;
        }
    }

    public void registerScreenChangeReceiver(){
        if (!mIsScreenChangeReceiverRegistered) {
            // Both flags are set before the attempt, so a failed registration still counts as
            // registered.
            mIsScreenChangeReceiverRegistered = true;
            mOwnsScreenChangeReceiver = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenChangeReceiver, filter);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void savePreferences() {
        // Marks the app as back in the foreground and clears isCreated.
        isCreated = false;
        mIsFromOtherApplication = FROM_APP;
    }

    public void resetPreferences() {
        // The body runs only on the change to FROM_OTHER, so back-to-back calls from screen off,
        // pause and finish act once. It records a rung call in isPhoneCallIn and cleans the
        // eyestrain state.
        if (mIsFromOtherApplication != FROM_OTHER) {
            mIsFromOtherApplication = FROM_OTHER;

           
            if (phoneListener == null) {
                phoneListener = new TeleListener();
            }
            // 修改必需的数据通过此处进行更新
            if (phoneListener.isInterrupted()) {
                isPhoneCallIn = true;
            }
            EyestrainHelper.cleanEyestrain();
        }
    }

    /**
     * The instance that registered this receiver handles the broadcasts, so isPhoneCallIn is set
     * on that instance. Screen on restores FROM_APP only if the flag isn't already FROM_APP.
     */
    private final BroadcastReceiver screenChangeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            if(Intent.ACTION_SCREEN_OFF.equals(action)){
                resetPreferences();
            }else if(Intent.ACTION_SCREEN_ON.equals(action)){
                if(mIsFromOtherApplication != FROM_APP){
                    savePreferences();
                }
            }
        }
    };
    /**
     * 弹出书签创建框
     * 
     * @param filePath
     *            文件路径/书籍名称
     * @param summary
     *            默认的摘要
     * @param excursion
     *            书签文件偏移量
     * @param ratio
     *            百分比
     * @param sctionOffset
     *            单前文本文件对对应的数据库划分的文件的偏移量
     */
    protected void showAddBookmarkView(final String filePath,
            String summary, final long excursion, final float ratio,
            final int sctionOffset) {
        // Same dialog with no result callback.
        showAddBookmarkView(filePath, summary, excursion, ratio, sctionOffset, null);
    }
    /**
     * 
     * @param callback 添加成功时回调onSuccess(1)，添加失败时回调onFailure()
     */
    protected void showAddBookmarkView(final String filePath,
            String summary, final long excursion, final float ratio,
            final int sctionOffset, final Callback<Integer> callback) {
        // 添加书签界面
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.add_book_mark);
        LinearLayout bookMark = new LinearLayout(this);
        bookMark.setOrientation(LinearLayout.VERTICAL);
        bookMark.setGravity(Gravity.CENTER);
        bookMark.setPadding(Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(10),
                Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(10));
        final EditText editText = new EditText(this);
        editText.setBackgroundResource(R.drawable.changdu_search_word);
        editText.setTextColor(getResources().getColor(R.color.common_red));
        editText.setTextSize(18);
        editText.setGravity(Gravity.CENTER);
        editText.setMaxLines(3);
        bookMark.addView(editText);
        dlg.setView(bookMark);

        dlg.setPositiveButton(R.string.common_btn_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is trimmed, and a blank entry adds nothing and triggers no
                        // callback.
                        String editedSummary = editText.getText().toString().trim();
                        if (editedSummary.length() != 0) {// 添加成功以后显示出添加成功的提示
                            int result = addBookmark(filePath, editedSummary, excursion,
                                    ratio, sctionOffset);
                            // SUCCESS maps to onSuccess(1) and FAIL to onFailure. A duplicate
                            // (ADD_BOOKMARK_NONE) triggers neither.
                            if(callback != null){
                                if(result == BaseActivity.ADD_BOOKMARK_SUCCESS){
                                    callback.onSuccess(1);
                                }else if(result == BaseActivity.ADD_BOOKMARK_FAIL){
                                    callback.onFailure();
                                }
                            }
                        }
                    }
                });
        dlg.setNegativeButton(R.string.changdu_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dlg.show();

        // The prefill is applied after show, with the cursor placed at the end of the text.
        if (!TextUtils.isEmpty(summary)) {
            editText.setText(summary);
            editText.setSelection(summary.length());
        }
    }

    /**
     * Results of addBookmark: FAIL covers insert failures and exceptions, NONE means a bookmark
     * already exists at that section offset, and SUCCESS means one was inserted.
     */
    public static final int ADD_BOOKMARK_FAIL = -1;
    public static final int ADD_BOOKMARK_NONE = 0;
    public static final int ADD_BOOKMARK_SUCCESS = 1;
    /**
     * 添加书签
     * 
     * @param fileName
     * @param summary
     * @param excursion
     * @param ratio
     * @param sctionOffset
     */
    protected int addBookmark(String fileName, String summary, long excursion,
            float ratio, int sctionOffset) {
        // The section offset is stored as both sectOffset and offset. Duplicates are checked by
        // file name plus section offset; noBookMark returns true when none exists.
        BookMarkDB dao = DataBaseManager.getBookMarkDB();
        int ret = ADD_BOOKMARK_FAIL;
        try {
            final BookMarkData bookMark = new BookMarkData();
            bookMark.setMarkExcursion(excursion);
            bookMark.setSummary(summary);
            // The ratio is converted to a truncated percentage, for example 0.257 becomes 25 and
            // 0.999 becomes 99.
            bookMark.setPercentum((int) (ratio * 100));
            bookMark.setTime(System.currentTimeMillis());
            // 保存需要保存的信息
            bookMark.setSectOffset(sctionOffset);
            bookMark.setOffset(sctionOffset);
            bookMark.setBookName(fileName);
            if (!dao.noBookMark(fileName, sctionOffset)) {
                ToastHelper.toastView(
                        R.string.textBrowser_label_bookMarkExistAlready,
                        Gravity.CENTER, Toast.LENGTH_SHORT);
                ret = ADD_BOOKMARK_NONE;
            } else {
                if (dao.insertBookMark(bookMark)) {
                    ToastHelper.toastView(
                            R.string.textBrowser_label_addSuccess,
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                    ret = ADD_BOOKMARK_SUCCESS;
                } else {
                    ToastHelper.toastView(R.string.textBrowser_label_addFail,
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Same flow as the overload above, but also stores chapterIndex. The duplicate check still
     * uses only the file name and section offset.
     */
    protected int addBookmark(String fileName, String summary, long excursion,
            float ratio, int sectionOffset, int chapterIndex) {
        BookMarkDB dao = DataBaseManager.getBookMarkDB();
        int ret = ADD_BOOKMARK_FAIL;
        try {
            final BookMarkData bookMark = new BookMarkData();
            bookMark.setMarkExcursion(excursion);
            bookMark.setSummary(summary);
            bookMark.setPercentum((int) (ratio * 100));
            bookMark.setTime(System.currentTimeMillis());
            // 保存需要保存的信息
            bookMark.setSectOffset(sectionOffset);
            bookMark.setOffset(sectionOffset);
            bookMark.setChapterIndex(chapterIndex);
            bookMark.setBookName(fileName);
            if (!dao.noBookMark(fileName, sectionOffset)) {
                ToastHelper.toastView(
                        R.string.textBrowser_label_bookMarkExistAlready,
                        Gravity.CENTER, Toast.LENGTH_SHORT);
                ret = ADD_BOOKMARK_NONE;
            } else {
                if (dao.insertBookMark(bookMark)) {
                    ToastHelper.toastView(
                            R.string.textBrowser_label_addSuccess,
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                    ret = ADD_BOOKMARK_SUCCESS;
                } else {
                    ToastHelper.toastView(R.string.textBrowser_label_addFail,
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * 根据条件查询
     * 
     * @param fileName
     *            文件名
     * @param newOffset
     *            书签偏移
     * @param sectionOffset
     *            段类偏移
     * @return
     */
    protected boolean hasBookMark(String fileName, long newOffset,
            int sectionOffset) {
        // Any database error is logged and reported as no bookmark.
        BookMarkDB dao = DataBaseManager.getBookMarkDB();
        boolean is = false;
        try {
            is = dao.hasBookMark(fileName, newOffset, sectionOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * 删除书签
     * 
     * @param fileName
     *            文件名
     * @param bookMarkID
     *            (位于列表比中的位置)
     * @param summary
     *            摘要
     * @param newOffset
     *            偏移
     * @param sectionOffset
     *            段类偏移
     * @return
     */
    protected boolean deleteBookMark(final String fileName, final int bookMarkID,
            final String summary, final long newOffset, final int sectionOffset, 
            final int accurateOffset) {
        // Passes null as the second argument to delectBookMark. Any error is logged and reported
        // as false.
        BookMarkDB dao = DataBaseManager.getBookMarkDB();
        boolean is = false;
        try {
            is = dao.delectBookMark(fileName, null, bookMarkID, summary, newOffset, sectionOffset, accurateOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * 设置当前页面的显示
     * 
     * @param screen_set
     *            screen_set = 0 竖屏 screen_set = 1 横屏 screen_set = 2 不指定方向
     * @return
     */
    protected int screen_set;

    /**
     * Codes 0, 1 and 2 give portrait, landscape and unspecified, and set keepProperties. Any other
     * code leaves the orientation and keepProperties false but is still stored. short_Screen
     * controls whether the code is saved to SettingContent. The method always returns false.
     */
    protected boolean setScreen(int screen_set, boolean short_Screen) {
        keepProperties = false;
        int orientation = getResources().getConfiguration().orientation;
        switch (screen_set) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                keepProperties = true;
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                keepProperties = true;
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                keepProperties = true;
                break;
            default:
                break;
        }
        this.screen_set = screen_set;
        if (short_Screen) {
            SettingContent.getInstance().setRead_screen_set(screen_set);
        }
        return false;
    }

    /**
     * Same mapping as the overload above, but the code is always saved to SettingContent; the
     * method always returns false.
     */
    protected boolean setScreen(int screen_set) {
        keepProperties = false;
        switch (screen_set) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                keepProperties = true;
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                keepProperties = true;
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                keepProperties = true;
                break;
            default:
                break;
        }
        this.screen_set = screen_set;
        SettingContent.getInstance().setRead_screen_set(screen_set);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows every key, including Back, while an interrupting wait is active.
        if (isInterruptOperation){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void disableFlingExit() {
        isFlingExitEnable = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInterruptOperation){
            return true;
        }
        // Touches the fling detector uses are consumed. disableFlingExit turns the detector off
        // for the rest of this instance's life.
        if (isFlingExitEnable && flingExitDetector.flingExitProcess(ev)) {
            return true;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要终止长读
     * 
     * @return
     */
    public boolean supposeExitChangdu() {
        // For example, a lone reader on the stack gives true, while a reader above the bookshelf
        // gives false because contains finds the bookshelf.
        return (ActivityManager.getInstance().getStackCount() <= 1)
                && !ActivityManager.getInstance().contains(new ActivityManager.ActivityFilter(){
                    @Override
                    public boolean accept(BaseActivity item) {
                        return item != null && item.getActivityType() == ActivityType.bookshelf;
                    }
                }) && !isMainActivity();
    }

    public boolean isChildActivity() {
        // Non-null only for activities hosted inside an activity group.
        return getParent() != null;
    }

    public Activity getParentOrSelfActivity() {
        return isChildActivity() ? getParent() : this;
    }

    /**
     * The value each subclass reports from getActivityType, used by the stack filters and
     * lifecycle branches in this class.
     */
    public enum ActivityType {
        other, typeface, download_panel, eye_strain, text_view, text_chapter, ro_chapter, magazine, magazine_online, ndbtype1, ndbtype1_online, html_viewer, comic, cartoon_online, view_image, vip_image, vip_book_chapter, chm_index2, chm_viewer2, epub_info, umd_cartoon_browser, image_browser, synchro_dialog, synchro_shelf, bookshelf, note_share, pdf_viewer, pdf_info, usergrade, plugin_center, plugin_detail,info_browser, user_login, purchase_hint,bookshop,new_download_panel,color_setting,wx_entry
    }

    /**
     * isInterrupted latches true on RINGING; other call states leave it unchanged, so only reSet
     * clears it.
     */
    public static class TeleListener extends PhoneStateListener {
        private boolean isInterrupted = false;

        public boolean isInterrupted() {
            return this.isInterrupted;
        }

        public void reSet() {
            this.isInterrupted = false;
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    isInterrupted = true;
                    break;
            }
        }
    }

    protected ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder and registers the local client, so the service can ask for light
            // updates.
            modeService = ModeService.Stub.asInterface(service);
            try {
                modeService.setClient(client);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            try {
                // Only the main activity stops the service run. If no connection ever completed,
                // modeService is null and the resulting exception is caught.
                if (BaseActivity.this.isMainActivity()) {
                    modeService.stopRun();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Service callbacks are forwarded to screenLightHandler so the mode and light update run on the thread
     * that created the activity. asBinder returns null.
     */
    private ModeClient client = new ModeClient() {
        public void updateSystemLightValue() throws RemoteException {
            screenLightHandler.sendEmptyMessage(SavePower.SCREENLIGHT);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    /**
     * Every message, whatever its code, recomputes the mode and then applies the matching screen
     * light to this activity.
     */
    protected Handler screenLightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SavePower.getInstance().updateMode();
            SavePower.getInstance()
                    .updateScreenLightByMode(BaseActivity.this);
        }
    };

    /**
     * Static, shared by all instances, while mOwnsScreenChangeReceiver below is per instance;
     * unregistering needs both to be true.
     */
    private static boolean mIsScreenChangeReceiverRegistered;

    private boolean mOwnsScreenChangeReceiver;

    private void resetTextTempState() {
        // 存在Text-View界面且当前不是TextViewerActivity时，清除其临时保存的状态
        if (ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter(){
            @Override
            public boolean accept(BaseActivity item) {
                return item != null && item.getActivityType() == ActivityType.text_view;
            }}) != null && !(this instanceof TextViewerActivity)) {
            TextViewerActivity.tempOutState = null;
        }
    }

    private void checkLocalLanguage() {
        String country = null;
        try {
            // Reads the system-wide configuration through ActivityManagerNative. On failure
            // country stays null and ISTRADITIONAL becomes false.
            country = ActivityManagerNative.getDefault().getConfiguration().locale
                    .getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the country code "TW" sets the flag, so every other country and a null country give
        // false.
        SystemConst.ISTRADITIONAL = country != null
                && "TW".equals(country);
    }
    
    /** a download panel that carries the download-complete dialog goes with it */
    private final DialogInterface.OnDismissListener closeDownloadPanel = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only a NewDownloadPanel finishes itself when the dialog closes, whichever button
            // closed it.
            if (BaseActivity.this instanceof NewDownloadPanel) {
                finish();
            }
        }
    };

    public void onDownloadComplete(DownloadData downloadData) {
        // A null download only gets the title string shown as a toast.
        if (downloadData != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.title_download_end);
            ScrollView scroll = new ScrollView(this);
            TextView tip_info = new TextView(this);
            tip_info.setTextColor(getResources().getColor(R.color.common_black));
            tip_info.setTextSize(20);
            tip_info.setPadding(10, 10, 10, 10);
            tip_info.setText(DownloadHelper.getMessageContent(downloadData.getName(), downloadData.getType()));
            tip_info.setScrollContainer(true);
            scroll.addView(tip_info);
            dialog.setView(scroll);
            dialog.setPositiveButton(R.string.btn_yes_download_end,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (downloadData != null) {
                                final String filePath = downloadData.getPath();
                                // The path test is case-insensitive, so "Book.PDF" takes the
                                // history branch; other paths are opened with FileBrowserHelper.
                                if (!TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".pdf")) {
                                    try{
                                        HistoryData data = DataBaseManager
                                                .getHistoryDB()
                                                .getHistory(filePath);
                                        if (data != null) {
                                            data.getChapterIndex();
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    FileBrowserHelper
                                            .createFileBrowserHelper(BaseActivity.this)
                                            .openFile(new File(filePath));
                                }
                                
                                // peek returns the topmost activity whose type is not one of the
                                // listed types, and that activity is finished only if
                                // Utils.canBeFinish allows it.
                                BaseActivity activity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
                                    @Override
                                    public boolean accept(BaseActivity item) {
                                        ActivityType type = item.getActivityType();
                                        return !(ActivityType.info_browser.equals(type)
                                                || ActivityType.other.equals(type)
                                                || ActivityType.typeface.equals(type)
                                                || ActivityType.download_panel.equals(type)
                                                || ActivityType.synchro_dialog.equals(type)
                                                || ActivityType.synchro_shelf.equals(type)
                                                || ActivityType.bookshelf.equals(type)
                                                || ActivityType.bookshop.equals(type)
                                        );
                                    }
                                });
                                if(Utils.canBeFinish(activity)){
                                    activity.finish();
                                }
                            }
                        }
                    });
            dialog.setNegativeButton(R.string.btn_no_download_end,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // The listener is attached to the dialog returned by show, so it fires on any
            // dismissal.
            dialog.show().setOnDismissListener(closeDownloadPanel);
        } else {
            ToastHelper.shortToastText(R.string.title_download_end);
        }
    }

    public void onDownloadComplete_book(DownloadData downloadData) {//umd转ndl书籍下载完成
        if (downloadData != null) {
            HistoryDB historyDB = DataBaseManager.getHistoryDB();
            // Every "umd" in the path becomes "ndl", for example "/books/umd/a.umd" becomes
            // "/books/ndl/a.ndl". A path without "umd" is unchanged, and the equality check then
            // skips the migration.
            String ndlPath = downloadData.getPath().replaceAll("umd", "ndl");
            File ndlBook = new File(ndlPath);//本地存放的ndl格式的umd书籍
            File umdBook = new File(downloadData.getPath());//现在从服务器端下载的书籍
            if (!ndlPath.equals(downloadData.getPath()) && ndlBook.exists()) {
                File file = new File(downloadData.getPath());
                // The cover record is copied to the downloaded file only when history holds the
                // book id and the downloaded file exists.
                if (null != historyDB.getHistoryByBookId(downloadData.getBookId()) && file.exists()) {
                    updateCover(ndlBook, umdBook);
                }
                
                String ndlBookShelf = BookShelfUtil.getBookShelfCoverPath(ndlPath);
                String umdBookShelf = BookShelfUtil.getBookShelfCoverPath(downloadData.getPath());
                
                // The shelf cover image of the old file is renamed to the new file's cover path,
                // if that image exists.
                if (null != ndlBookShelf && new File(ndlBookShelf).exists()) {
                    new File(ndlBookShelf).renameTo(new File(umdBookShelf));
                }
                // BookShelfUtil.deleteFile receives the old file with the bookmark and history
                // databases.
                deleteNdlBook(ndlBook);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.title_download_end);
            ScrollView scroll = new ScrollView(this);
            TextView tip_info = new TextView(this);
            tip_info.setTextColor(getResources().getColor(R.color.common_black));
            tip_info.setTextSize(20);
            tip_info.setPadding(10, 10, 10, 10);
            tip_info.setText(DownloadHelper.getMessageContent(downloadData.getName(), downloadData.getType()));
            tip_info.setScrollContainer(true);
            scroll.addView(tip_info);
            dialog.setView(scroll);
            dialog.setPositiveButton(R.string.btn_yes_download_end,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (downloadData != null) {
                                final String filePath = downloadData.getPath();
                                // Unlike onDownloadComplete, there is no .pdf branch here; the
                                // file is always opened with FileBrowserHelper.
                                FileBrowserHelper
                                        .createFileBrowserHelper(BaseActivity.this)
                                        .openFile(new File(filePath));
                                
                                BaseActivity activity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
                                    @Override
                                    public boolean accept(BaseActivity item) {
                                        ActivityType type = item.getActivityType();
                                        return !(ActivityType.info_browser.equals(type)
                                                || ActivityType.other.equals(type)
                                                || ActivityType.typeface.equals(type)
                                                || ActivityType.download_panel.equals(type)
                                                || ActivityType.synchro_dialog.equals(type)
                                                || ActivityType.synchro_shelf.equals(type)
                                                || ActivityType.bookshelf.equals(type)
                                                || ActivityType.bookshop.equals(type)
                                        );
                                    }
                                });
                                if(Utils.canBeFinish(activity)){
                                    activity.finish();
                                }
                            }
                        }
                    });
            dialog.setNegativeButton(R.string.btn_no_download_end,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show().setOnDismissListener(closeDownloadPanel);
        } else {
            ToastHelper.shortToastText(R.string.title_download_end);
        }
    }
    
  /**
   * 判断当前的点击时间与之前的点击时间的差值
   * 
   * @return 当前两次点击的时间间隔大于一定时间时返回true,否者返回false
   */
    public boolean canClickBack() {
        return canClickBack(click_interval_time);
    }

    /**
     * The first call ever returns true, since the stored time starts at 0. With a 300 ms window,
     * clicks at 1000 and 1200 give false for the second click. A click at 1450 is also false,
     * because it is measured from 1200. A click at 1600 is true.
     */
    public boolean canClickBack(long delay) {
        long now = System.currentTimeMillis();
        boolean canClickBack = now - BaseActivity.lastClickTime > delay;
        BaseActivity.lastClickTime = now;
        return canClickBack;
    }    
    
    private void deleteNdlBook(File file){
        BookShelfUtil.deleteFile(file, DataBaseManager.getBookMarkDB(), DataBaseManager.getHistoryDB());
    }
    
    /**
     * Creates a record for the target with an empty first argument, then copies the source's cover
     * info into it. Nothing happens if the helper is null.
     */
    private void updateCover(File from, File to){
        BookShelfCoversDBHelper dbHelper = DataBaseManager.getBookShelfCoversDBHelper();
        
        if(dbHelper!=null){
            dbHelper.createRecord("", to.getAbsolutePath());
            
            BookInfo info = new BookInfo();
            
            dbHelper.getCover(from.getAbsolutePath(), info);
            dbHelper.UpdateBookInfo(info, to.getAbsolutePath(), true);
        }
    }
    
    public final void executeNdAction(String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        // Marks are replaced first, so the "ndaction:" prefix test sees the final URL.
        url = StyleViewBuilder.replaceMark(url);
        if(url.indexOf("ndaction:") == 0){
            // mContext is assigned in onCreate, so this must not run before onCreate.
            NdActionExecutor.createNdActionExecutor((Activity)mContext).dispatch(null, url, null, null, true);
        }else{
            // Other URLs get extra parameters appended and open in ShowInfoBrowserActivity,
            // brought to the front. Session id appending is turned off in the bundle.
            url = URLEmender.appendParams(url);

            Bundle bundle = new Bundle();
            bundle.putString("code_visit_url", url);
            // 不需要自动添加sessionid
            bundle.putBoolean("need_to_append_sessionid", false);
            AbstractActivityGroup.ActivityGroupHelper.showContentView((Activity) mContext,
                    ShowInfoBrowserActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // A black ColorDrawable is added once as the decor foreground and reused. Alpha 0 leaves
        // the screen unchanged, 128 dims it about halfway, and 255 covers it in black. Nothing
        // happens if the decor view is not a FrameLayout.
        if (getWindow().getDecorView() instanceof FrameLayout) {
            FrameLayout mainContainer = (FrameLayout) getWindow()
                    .getDecorView();

            Drawable foreGroundDrawable = mainContainer.getForeground();
            if (foreGroundDrawable == null) {
                foreGroundDrawable = new ColorDrawable(Color.BLACK);
                mainContainer.setForeground(foreGroundDrawable);
            }
            foreGroundDrawable.setAlpha(alpha);

            mainContainer.invalidate();
        }
    }
}
