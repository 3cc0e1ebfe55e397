/*
 * Carries the fields a notification is built from: ticker, title, content, icon, id and tap type,
 * plus download details such as package, version, progress and file path.
 */
package com.taldatec.changduvoice.notifymanage;

import android.graphics.Bitmap;

import com.taldatec.changduvoice.R;

import java.io.Serializable;

public class Notify implements Serializable {

    //APP通知的id
    public static final int APP_NOTIFY_ID = R.string.app_notify_id;

    //通知在状态栏上显示的数据，具体通知的数据类都继承于此类
    public String title;
    public String content;
    //图标
    public int iconId = R.mipmap.ic_launcher;
    //下载通知
    public String packageName;//下载应用包名
    public String versionName;
    public int versionCode;
    public int mPercent;
    public Bitmap iconBitmap;
    public String iconUrl;
    public String filepath;

    //状态栏提示信息
    public String tickerText;

    //pendingintent添加类型
    public static final int NOTITY_PENDINGINTENT_ACTIVITY = 0;
    public static final int NOTITY_PENDINGINTENT_BROADCAST = 1;
    /**
     * AbsNotifyManage builds a broadcast only for BROADCAST; this default and any other value give
     * an activity.
     */
    public int pendingIntentType = NOTITY_PENDINGINTENT_ACTIVITY;

    //是否开启自动安装
    public boolean isAutoInstall = false;

    //每个业务独立提供一个id
    public int notifyId;

    /**
     * Leaves notifyId at 0, with the launcher icon and the activity type, so callers set the id
     * before posting.
     */
    public Notify() {
    }

    /**
     * pendingIntentType keeps its activity default here.
     */
    public Notify(int notifyId, String tickerText, String title, String content, int iconId) {
        this.notifyId = notifyId;
        this.tickerText = tickerText;
        this.title = title;
        this.content = content;
        this.iconId = iconId;
    }
}
