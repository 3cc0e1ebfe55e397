/*
 * Runs the self-update check and decides how its result is presented. startUpdate throttles
 * through the MAIN_REUEST_MYSELT_UPDATE timestamp, then doRequest reuses the info cached in
 * AppUpateManage or sends AppUpdateRequest, parses the JSON and hands a success to doResponse.
 * doResponse caches the info and opens AppUpdateActivity when the update is forced or fewer than
 * three dialogs were shown, and otherwise posts a notification whose broadcast reopens the
 * activity. requestUpdate sends the same request but only gives the result to a listener. Failures
 * in doRequest reset the timestamp to -1 so the next check is not throttled.
 */
package com.taldatec.changduvoice.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.SystemConst;
import com.taldatec.changduvoice.R;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.core.exception.ServerException;
import com.taldatec.net.listener.DefaultHttpListener;

/**
 * 自更新检测接口，返回自更新相应json，启动更新界面方法，以及发送通知方法
 */
public class AppUpdateHelper {
    static final String TAG = "AppUpdateHelper";

    /***
     * 启动Activity 更新提示框
     *
     * @param updateInfo
     */
    public static void showPandaSpaceupdateActivity(
            final Context context, AppUpdateInfo updateInfo) {
        if (context == null || updateInfo == null) {
            return;
        }

        Intent i = new Intent(context, AppUpdateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateinfo", updateInfo);
        i.putExtras(bundle);
        // NEW_TASK lets this start from a non-Activity context such as the broadcast receiver's.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /***
     * 显示升级提示通知
     *
     */
    public static void showPandaspaceUpdateNotification(Context context,
                                                        AppUpdateInfo updateInfo) {
        // Only context is checked; updateInfo has to be non-null, since its fields are read below.
        if (context == null) {
            return;
        }
        NotificationManager notificationmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = context.getString(
                R.string.appupdate_download_notify_title,
                context.getString(R.string.voice_app_name));
        builder.setContentTitle(title);
        builder.setContentText(context.getResources().getString(
                R.string.appupdate_notify_tickertext, updateInfo.name,
                updateInfo.versionName));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.appupdate_notify_contentview);
        contentView.setTextViewText(R.id.appupdate_text_update_title, title);
        // Set on the object that doResponse cached, so when the receiver reopens the activity with
        // it, AppUpdateActivity counts the showing under its notification counters.
        updateInfo.isFromNotification = true;
        contentView.setTextViewText(R.id.appupdate_text_update_content1,
                context.getResources().getString(
                        R.string.appupdate_notify_default_content));
        // A tap sends the APPUPDATE_ACTION broadcast handled by AppUpateManage's receiver instead
        // of opening the activity directly.
        builder.setContentIntent(getPendingIntent(context, updateInfo, 1,
                AppUpateManage.NORMAL_TYPE));
        builder.setOngoing(true);
        Notification notification = builder.build();
        // Assignment replaces every flag the builder set, the ongoing flag included, with
        // FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The receiver has to be registered before the notification can be tapped; it unregisters
        // itself after one broadcast.
        AppUpateManage.registerNotificationReceiver(context);
        try {
            notificationmanager.notify(R.string.appupdate_notify_id,
                    notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PendingIntent getPendingIntent(Context context,
                                                 AppUpdateInfo info, int requestcode, int eventtype) {
        Intent intentevent = new Intent();
        Bundle bundle = getBundle(info);
        // Overrides the NORMAL_TYPE default that getBundle already put in.
        bundle.putInt(AppUpateManage.EVENT_TYPE, eventtype);
        intentevent.putExtras(bundle);
        intentevent.setAction(AppUpateManage.APPUPDATE_ACTION);
        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, a repeated notification reuses
        // one PendingIntent and refreshes its extras.
        return PendingIntent.getBroadcast(context,
                requestcode, intentevent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The stored value is -1 before any check or after a failure; now minus -1 is positive, so the
     * check passes and the current time is stored.
     */
    public static boolean compareUpdateTime(Context context) {
        long oldupdatetime = PreferenceUtil.getLong(context,
                "MAIN_REUEST_MYSELT_UPDATE", -1L);
        long currentupdatetime = System.currentTimeMillis();
        // With an interval of 0 hours the threshold is 0 ms, so only a stored time later than the
        // current clock blocks a check.
        if ((currentupdatetime - oldupdatetime) >= hoursToMillis(AppUpateManage.APPUPDATE_TIME_INTERVAL)) {
            oldupdatetime = System.currentTimeMillis();
            // 保存更新时间
            PreferenceUtil.putLong(context,
                    "MAIN_REUEST_MYSELT_UPDATE", oldupdatetime);
            return true;
        }
        return false;
    }

    /**
     * 获取默认的hour 毫秒数
     *
     * @param hours
     * @return
     */
    private static long hoursToMillis(int hours) {
        // Example: 0 hours times SystemConst.HOUR gives 0.
        return hours * SystemConst.HOUR;
    }

    /**
     * 获取打包数据
     *
     * @param info
     * @return
     */
    private static Bundle getBundle(AppUpdateInfo info) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppUpateManage.EVENT_TYPE, AppUpateManage.NORMAL_TYPE);
        bundle.putString("soft_url", info.fileUrl);
        bundle.putString("new_version", info.versionName);
        bundle.putString("updateInfo", info.updateContent);
        bundle.putLong("size", info.size);
        // Incremental size is always 0, matching AppUpdateActivity, which also sets it to 0.
        bundle.putLong("incrSize", 0);
        bundle.putBoolean("isFromNotification", info.isFromNotification);
        return bundle;
    }

    /**
     * 开始请求
     *
     * @param context
     * @param isAlways
     */
    public static void startUpdate(final Context context, boolean isAlways) {
        if (context == null) {
            return;
        }
        // When isAlways is true the throttle and the timestamp write are skipped and the request
        // always goes out.
        if (!isAlways) {
            boolean requestState = compareUpdateTime(context);// false不开始请求,true开始请求
            if (!requestState) {
                return;
            }
            // compareUpdateTime has already stored the time; this overwrites it with a fresh value
            // just before the request.
            PreferenceUtil.putLong(context,
                    "MAIN_REUEST_MYSELT_UPDATE",
                    System.currentTimeMillis());
        }
        doRequest(context);
    }

    public static void doRequest(final Context mContext) {
        if (mContext == null) {
            return;
        }
        // A cached result skips the network and is presented again through doResponse.
        AppUpdateInfo info =  AppUpateManage.getUpdateInfo();
        if (info != null) {
            doResponse(mContext, info);
            return;
        }
        new AppUpdateRequest().request(new DefaultHttpListener<AppUpdateRespone>() {

            @Override
            public void onNext(String result) {
                // An empty body is treated like a missing response, which resets the timestamp.
                if (TextUtils.isEmpty(result)) {
                    onResponse(null);
                    return;
                }
                AppUpdateRespone obj = JSON.parseObject(result,
                        this.mType);
                int code = obj.getCode();

                // Only code 0 counts as success; any other code goes to onError with an empty
                // message.
                if (code == 0) {//请求成功
                    preResponse(obj);
                    onResponse(obj);
                } else {
                    //请求错误
                    onError(new ServerException(code,""));
                }
            }

            @Override
            public void onResponse(AppUpdateRespone obj) {
                AppUpdateInfo info = null;
                if (obj != null) {
                    info = obj.getResult();
                    if (info != null) {
                        // init receives the context before the info is presented.
                        info.init(mContext);
                        AppUpdateHelper.doResponse(mContext, info);
                    }
                } else {
                    // Resetting to -1 makes the next non-forced startUpdate pass the throttle.
                    PreferenceUtil.putLong(mContext,
                            "MAIN_REUEST_MYSELT_UPDATE", -1L);
                }

            }

            @Override
            public void onError(ResponseThrowable e) {
                PreferenceUtil.putLong(mContext,
                        "MAIN_REUEST_MYSELT_UPDATE", -1L);
            }
        });
    }

    /**
     * 处理接口返回rmask
     *
     * @param context
     * @param info
     */
    public static void doResponse(final Context context, AppUpdateInfo info) {
        try {
            // An info without a file URL is dropped without being cached or shown.
            if (context == null || info == null
                    || TextUtils.isEmpty(info.fileUrl)) {
                return;
            }

            // Stored for every presented result, cached ones reached through doRequest included.
            PreferenceUtil.putLong(context,
                    "MAIN_REUEST_MYSELT_UPDATE", System.currentTimeMillis());

            AppUpateManage.setUpdateInfo(info);
            // Forced updates ignore the show counter and always open the dialog.
            if (info.forceUpdate) {// 外部强制开启
                showPandaSpaceupdateActivity(context, info);
                return;
            }
            int showtimes = PreferenceUtil.getInteger(context,
                    "key_softupdatedialog_showtimes", 0);
            // With the maximum of 3, counts 0, 1 and 2 open the dialog and 3 or more post the
            // notification; AppUpdateActivity.onCreate increases the count.
            if (showtimes < AppUpateManage.MAX_SOFTUPDATEDIALOG_SHOWTIMES) {
                showPandaSpaceupdateActivity(context, info);
            } else {
                showPandaspaceUpdateNotification(context, info);
            }
        } catch (Exception e) {
        }
    }

    public static void requestUpdate(final Context context,
                              final IAppUpdateListener listener) {
        // Without a context the listener still gets a callback, with null info.
        if (context == null) {
            if (listener != null) {
                listener.doResponse(context, null);
            }
            return;
        }
        AppUpdateInfo info =  AppUpateManage.getUpdateInfo();
        // A cached result is returned only when there is a listener; with a null listener the
        // request is still sent.
        if (info != null && listener != null) {
            listener.doResponse(context, info);
            return;
        }
        new AppUpdateRequest().request(new DefaultHttpListener<AppUpdateRespone>() {

            @Override
            public void onNext(String result) {
                if (TextUtils.isEmpty(result)) {
                    onResponse(null);
                    return;
                }
                AppUpdateRespone obj = JSON.parseObject(result,
                        this.mType);
                int code = obj.getCode();

                if (code == 0) {//请求成功
                    preResponse(obj);
                    onResponse(obj);
                } else {
                    //请求错误
                    onError(new ServerException(code,""));
                }
            }

            @Override
            public void onResponse(AppUpdateRespone obj) {
                AppUpdateInfo info = null;
                // Unlike doRequest, the result is neither cached in AppUpateManage nor shown; the
                // listener gets it, or null for an empty body or a missing result.
                if (obj != null) {
                    info = obj.getResult();
                    if (info != null) {
                        info.init(context);
                    }
                }
                if (listener != null) {
                    listener.doResponse(context, info);
                }

            }

            @Override
            public void onError(ResponseThrowable e) {
                // Errors, including non-zero codes from onNext, reach the listener as null info,
                // and the timestamp is left untouched.
                if (listener != null) {
                    listener.doResponse(context, null);
                }
            }
        });
    }


}
