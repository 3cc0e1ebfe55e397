/*
 * Starts the application. On creation it records the application context in a static field and
 * creates a notification channel on Android 8 and later. It then reads the configuration
 * properties, opens both databases and starts analytics. After that it initializes the reading,
 * statistics, crash-report, feedback, sharing, push and audio SDKs. It also registers
 * MainCommonInterImpl as a common-interface observer, and a runtime connectivity receiver that
 * turns network changes into EventBus events.
 */
package com.taldatec.changduvoice;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tormelin.ChangduLib;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.constants.ConfigParameter;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.eventbus.NetworkStateEvent;
import com.solrovia.commonlib.utils.ConfigManager;
import com.solrovia.commonlib.utils.SystemVal;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.push.PushSDK;
import com.taldatec.bridge.abroadbusiness.AreaBranch;
import com.taldatec.bridge.changdupay.protocol.base.PayConst;
import com.taldatec.bridge.umengshare.UmengShareManager;
import com.taldatec.changduvoice.callback.VoiceCommonModuleCallBack;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.location.LocalBusiness;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 应用程序入口类
 * */
public class VoiceApp extends MultiDexApplication {

	/**
	 * Set first in onCreate and read by the later steps; it is null before the application is
	 * created.
	 */
	public static Context mCtx;

	@Override
	public void onCreate() {
		super.onCreate();
		mCtx = getApplicationContext();
		createNotificationChannel();
		// 默认初始化配置
		ConfigManager.getInstance().readProperFile(mCtx);
		CommonLib.init(mCtx);
		CommonDbBusiness.getInstance().initDatabase(mCtx);
		DbBusiness.getInstance().initDatabase(mCtx);
		// Falls back to 0 when SystemVal.pid is null or not a decimal number, so analytics still
		// starts; e.g. "12a" leaves pid at 0.
		int pid = 0;
		try {
			pid = Integer.valueOf(SystemVal.pid);
		} catch (Exception e) {

		}
		MoboAnalyticsEvent.init(mCtx, pid, SystemVal.channel, SystemVal.cuid);
		AreaBranch.init(mCtx);
		init();
	}

	/**
	 * Notification channels exist only from API 26, and below that nothing happens; the channel id
	 * is the current process name.
	 */
	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(getProcessName(this), // id
					getApplicationContext().getString(R.string.app_name),// name
					NotificationManager.IMPORTANCE_DEFAULT);//importance
			notificationChannel.setDescription(""); // description
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * Finds the name by matching this process's pid against the running processes, and returns
	 * null when the list is unavailable or no entry matches with a name.
	 */
	private String getProcessName(Context context) {
		// p.processName获得进程名称
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == android.os.Process.myPid()) {
				if (procInfo.processName != null) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	private void init() {
		// APP_ID must hold a decimal integer, since parseInt throws otherwise and onCreate fails.
		ChangduLib.initialize(this,Integer.parseInt(ConfigParameter.APP_ID));
		ChangduLib.isShowEndRecommend(true);
		// Routes calls for observer key 1 to the model-type switch in MainCommonInterImpl.
		CommonInterfaceManager.INSTANCE.registerStateObserver(1,new MainCommonInterImpl());
		// 初始化友盟统计业务
		UMConfigure.init(mCtx, UMConfigure.DEVICE_TYPE_PHONE, null);
		initBugly(); // 初始化腾讯Bugly
		initConfig(); // 初始化必要的配置
		ConfigParameter.print();
		FeedbackAPI.init(this, ConfigParameter.FEEDBACK_APPKEY, ConfigParameter.FEEDBACK_APPSECRET); // 阿里百川反馈初始化
		UmengShareManager.initUmengConfig(this);
		PushSDK.init(this);
		CommonLib.setCommonModuleCallBack(new VoiceCommonModuleCallBack());
		// Connectivity changes reach the player (VoiceBusiness.networkChange) as NetworkStateEvent with
		// the NetworkStateConstants state; registered here, as Android 7+ sends CONNECTIVITY_ACTION to no manifest receiver.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				EventBus.getDefault().post(new NetworkStateEvent(Integer.parseInt(Utility.getNT(context))));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		initXimalaya();
		LocalBusiness.getInstance(mCtx).parseProvinceCodeJson();
	}

	/**
	 * 初始化Bugly
	 */
	private void initBugly() {
		// If the package lookup throws, the error is only logged and crash reporting is not
		// started.
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
			// The channel comes from the UMENG_CHANNEL meta-data entry; when there is no
			// meta-data, no channel is set.
			if(appInfo != null && appInfo.metaData != null){
				String channel = appInfo.metaData.getString("UMENG_CHANNEL");
				strategy.setAppChannel(channel);
			}
			CrashReport.initCrashReport(getApplicationContext(), ConfigParameter.BUGLY_APPID, true, strategy);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initConfig(){
		// Google Play builds use pay version 202, and every other build uses 103.
		if(Utility.isGoogleplay()) PayConst.VER = "202";
		else PayConst.VER = "103";
	}

	private void initXimalaya() {
		// The app key and package id are set before init is called on the shared instance.
		CommonRequest mXimalaya = CommonRequest.getInstanse();
		mXimalaya.setAppkey(ConfigParameter.XIMALAYA_APPID);
		mXimalaya.setPackid(Utility.getPackageName(mCtx));
		mXimalaya.init(this, ConfigParameter.XIMALAYA_APPKEY);
	}

}
