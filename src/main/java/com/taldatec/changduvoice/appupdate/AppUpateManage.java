/*
 * Holds the process-wide state of the self-update flow and the naming of downloaded APK files.
 * AppUpdateHelper stores the server's AppUpdateInfo through setUpdateInfo; the notification it
 * posts fires an APPUPDATE_ACTION broadcast, which the receiver here catches to clear that
 * notification and reopen AppUpdateActivity with the cached info. getFileName builds a
 * filesystem-safe name from package, version name and version code, and getDoneApkFile and
 * getAppsFilePath place it under SystemConst.SOFT_DIR with the .apk suffix.
 */
package com.taldatec.changduvoice.appupdate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.commonlib.utils.NotificationBarUtils;
import com.solrovia.commonlib.utils.SystemConst;
import com.taldatec.changduvoice.R;

import java.io.File;

public class AppUpateManage {

    /**
     * AppUpdateHelper.hoursToMillis turns 0 hours into a 0 ms threshold, so any non-negative time
     * since the last check passes compareUpdateTime.
     */
    public static final int APPUPDATE_TIME_INTERVAL = 0;
    public static final String APPUPDATE_ACTION = "APPUPDATE_NOTIFICATION_ACTION";
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final int NORMAL_TYPE = 1;
    public static final String APP_SUFIX = ".apk";

    /**
     * One cached result shared by AppUpdateHelper.doResponse, which writes it, and by the receiver
     * below and AppUpdateActivity.addDownloadTask, which read it; null until a check succeeds or
     * after cleanData.
     */
    private static AppUpdateInfo mUpdateInfo;
    /**
     * Once key_softupdatedialog_showtimes reaches this, AppUpdateHelper.doResponse posts a
     * notification instead of opening the dialog, unless the update is forced.
     */
    public static final int MAX_SOFTUPDATEDIALOG_SHOWTIMES = 3;

    public static void registerNotificationReceiver(Context context) {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(APPUPDATE_ACTION);
        // Registered on the application context; the receiver unregisters itself after handling a
        // broadcast, so each new notification has to register it again.
        context.getApplicationContext().registerReceiver(SelfUpdateReceiver, intentfilter);
    }

    /**
     * Handles a tap on the update notification; the activity it opens gets the cached mUpdateInfo,
     * not the broadcast extras.
     */
    private static BroadcastReceiver SelfUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null
                    || !intent.getAction().equals(APPUPDATE_ACTION)) {
                return;
            }
            try {
                AppUpdateInfo info = getUpdateInfo();
                NotificationBarUtils.collapseStatusBar(context);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Same id AppUpdateHelper posts the notification under, so exactly that
                // notification is removed.
                notificationManager.cancel(R.string.appupdate_notify_id);
                Bundle bundle = intent.getExtras();
                // A missing EVENT_TYPE falls back to NORMAL_TYPE, so the dialog still opens.
                int type = bundle.getInt(EVENT_TYPE, NORMAL_TYPE);
                if (type == NORMAL_TYPE) {
                    AppUpdateHelper.showPandaSpaceupdateActivity(context, info);
                }
                // If anything above throws, the catch skips this line and the receiver stays
                // registered.
                context.getApplicationContext().unregisterReceiver(SelfUpdateReceiver);
            } catch (Exception e) {
            }
        }
    };

    public static AppUpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    public static void setUpdateInfo(AppUpdateInfo info) {
        AppUpateManage.mUpdateInfo = info;
    }

    public static void cleanData() {
        mUpdateInfo = null;
    }

    /**
     * 获取下载的文件对像
     *
     * @param packagename
     * @param versionname
     * @param versionCode
     * @return
     */
    public static File getDoneApkFile(String packagename, String versionname, int versionCode) {
        // File(parent, child) supplies the separator between SOFT_DIR and the name.
        String fileName = getFileName(packagename, versionname, versionCode);
        return new File(SystemConst.SOFT_DIR, fileName + APP_SUFIX);
    }

    /**
     * 获取文件对像名称
     *
     * @param identifier
     * @param versionName
     * @param versionCode
     * @return
     */
    public static String getFileName(String identifier, String versionName,
            int versionCode) {
        // Example: identifier "com.a", versionName "2.1", versionCode 7 gives "com.a_2.1_7"; a
        // blank versionName with code 0 gives just "com.a".
        StringBuffer filename = new StringBuffer();
        String[] strs = new String[3];
        if (identifier == null || identifier.trim().equals("")) {
            // A null or blank identifier yields an empty name regardless of the version parts.
            return filename.toString();
        } else {
            strs[0] = identifier;
        }
        if (versionName == null || versionName.trim().equals("")) {
            strs[1] = "";
        } else {
            strs[1] = "_" + versionName;
        }
        if (versionCode == 0) {
            strs[2] = "";
        } else {
            strs[2] = "_" + versionCode;
        }
        for (int i = 0; i < 3; i++) {
            filename.append(strs[i]);
        }
        String joinedName = filename.toString();
        // Characters not allowed in file names on common filesystems each become a space, e.g.
        // "a/b:c" turns into "a b c".
        return joinedName.replace('/', ' ').replace('\\', ' ')
                .replace(':', ' ').replace('*', ' ').replace('?', ' ')
                .replace('"', ' ').replace('<', ' ').replace('>', ' ')
                .replace('|', ' ');
    }

    /**
     * 获取app下载文件路径
     *
     * @param name
     * @return
     */
    public static String getAppsFilePath(String name) {
        // SOFT_DIR and the name are joined by plain concatenation with no separator added, unlike
        // getDoneApkFile, which goes through File.
        StringBuffer sb = new StringBuffer();
        sb.append(SystemConst.SOFT_DIR);
        sb.append(name);
        sb.append(APP_SUFIX);
        return sb.toString();
    }

}
