/*
 * Shows the self-update prompt as a dialog-styled activity and starts the APK install or download.
 * onCreate unpacks the AppUpdateInfo passed under "updateinfo", draws the prompt and bumps
 * preference counters, one of which AppUpdateHelper.doResponse reads to choose between dialog and
 * notification. The download button installs an already downloaded APK or starts a download
 * through DownloadManager, whose progress the inner DownloadCallback forwards to
 * AppUpdateProgress. The static callbackMap, keyed by file URL, keeps one URL from being
 * downloaded twice at once and is emptied when a download ends.
 */
package com.taldatec.changduvoice.appupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.utils.PackageUtil;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.notifymanage.Notify;
import com.taldatec.net.core.download.DownloadCallBackBinder;
import com.taldatec.net.core.download.DownloadManager;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DownloadListener;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class AppUpdateActivity extends Activity {

    private static final String TAG = "AppUpdateActivity";
    /**
     * Static so it outlives this activity, which finishes as soon as download is tapped; holds the
     * callback of each running download URL.
     */
    private static final ConcurrentHashMap<String, DownloadCallback> callbackMap = new ConcurrentHashMap<String, DownloadCallback>(1);
    private boolean isFromNotification;
    private long size;
    /**
     * Set to 0 in onCreate and otherwise left at its default, so the prompt shows the full size.
     */
    private long incrSize;
    private boolean isAboutPageSelfUpdate;
    private boolean hasAutoDownload = false;
    private int versioncode;
    private Context mContext;
    private String logoUrl;
    private boolean forceupdate = false;
    AppUpdateInfo mInfo;
    /**
     * Created in addDownloadTask and used by every DownloadCallback event, which call it without a
     * null check.
     */
    AppUpdateProgress mProgress;
    String updateInfo = "";

    private String soft_url = null;
    /**
     * 1 selects the focus show counters in onCreate; any other value selects the normal ones.
     */
    private int showupdate;
    /**
     * Copied from forceUpdate; when true the ignore button is hidden.
     */
    private boolean installAtOnce = false;
    String newVer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // setFinishOnTouchOutside exists from API 11; together with onTouchEvent and onKeyDown it
        // keeps the prompt open until a button is used.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle throws here and is swallowed, leaving every field at its default
        // and skipping the SystemVal assignment.
        try {
            mInfo = (AppUpdateInfo) bundle.getSerializable("updateinfo");
            if (mInfo != null) {
                newVer = mInfo.versionName;
                updateInfo = mInfo.updateContent;
                soft_url = mInfo.fileUrl;
                installAtOnce = mInfo.forceUpdate;
                isAboutPageSelfUpdate = mInfo.isAboutPageSelfUpdate;
                versioncode = mInfo.versionCode;
                size = mInfo.size;
                incrSize = 0l;
                isFromNotification = mInfo.isFromNotification;
                forceupdate = mInfo.forceUpdate;
                logoUrl = mInfo.iconUrl;
                showupdate = mInfo.showupdate;
            }
            // Published in SystemVal so other code can read whether the pending update must
            // install at once.
            SystemVal.isInstallAtOnce = installAtOnce;
        } catch (Exception e) {
        }
        setContentView(R.layout.appupdate_activity);
        // hasAutoDownload is false here, so the tip line starts hidden.
        showPandaSpaceDialog(hasAutoDownload);
        // Showings opened from the About page don't count; once the count reaches 3, the next
        // non-forced check in AppUpdateHelper.doResponse posts a notification instead of this
        // dialog.
        if (!isAboutPageSelfUpdate) {
            int showtimes = PreferenceUtil.getInteger(this,
                    "key_softupdatedialog_showtimes", 0);
            showtimes++;
            PreferenceUtil.putInteger(this, "key_softupdatedialog_showtimes",
                    showtimes);
        }
        // Four separate counters: focus versus normal update, each split by whether the prompt
        // came from the notification, whose path sets isFromNotification in
        // showPandaspaceUpdateNotification.
        if (showupdate == 1) {
            if (isFromNotification) {
                int focusdialog_notifyshowcount = PreferenceUtil.getInteger(
                        this, "KEY_SOFTUPDATE_NOTIFY_FOCUS_SHOWCOUNT", 0);
                focusdialog_notifyshowcount++;
                PreferenceUtil.putInteger(this,
                        "KEY_SOFTUPDATE_NOTIFY_FOCUS_SHOWCOUNT",
                        focusdialog_notifyshowcount);
            } else {
                int focusdialog_showcount = PreferenceUtil.getInteger(this,
                        "KEY_SOFTUPDATE_DIALOG_FOCUS_SHOWCOUNT", 0);
                focusdialog_showcount++;
                PreferenceUtil.putInteger(this,
                        "KEY_SOFTUPDATE_DIALOG_FOCUS_SHOWCOUNT", focusdialog_showcount);
            }
        } else {
            if (isFromNotification) {
                int NormalupdateNotification_showcount = PreferenceUtil
                        .getInteger(this,
                                "KEY_SOFTUPDATE_NOTIFY_NORMAL_SHOWCOUNT", 0);
                NormalupdateNotification_showcount++;
                PreferenceUtil.putInteger(this,
                        "KEY_SOFTUPDATE_NOTIFY_NORMAL_SHOWCOUNT",
                        NormalupdateNotification_showcount);
            } else {
                int NormalupdateDialog_showcount = PreferenceUtil.getInteger(
                        this, "KEY_SOFTUPDATE_DIALOG_NORMAL_SHOWCOUNT", 0);
                NormalupdateDialog_showcount++;
                PreferenceUtil.putInteger(this,
                        "KEY_SOFTUPDATE_DIALOG_NORMAL_SHOWCOUNT",
                        NormalupdateDialog_showcount);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /***
     * 启动更新提示框
     *
     * @param hasDownloaded
     */
    private void showPandaSpaceDialog(boolean hasDownloaded) {
        final TextView versionTV = (TextView) findViewById(R.id.appupdate_version_size);
        // incrSize is used only when positive; with the 0 set in onCreate the full size is
        // formatted.
        versionTV.setText(Html.fromHtml(getApplicationContext().getString(
                R.string.appupdate_version_size, SystemVal.versionName,
                newVer,
                StringUtil.formatFileSize(incrSize > 0 ? incrSize : size))));
        final TextView tipsTV = (TextView) findViewById(R.id.appupdate_tipContent);
        if (hasDownloaded) {
            tipsTV.setVisibility(View.VISIBLE);
        } else {
            tipsTV.setVisibility(View.GONE);
        }

        TextView appupdate_content = ((TextView) findViewById(R.id.appupdate_content));
        appupdate_content.setText(updateInfo);

        /***
         * 以下是按钮响应事件
         */
        final Button ignore = ((Button) findViewById(R.id.appupdate_btn_self_update_igrone));
        // For a forced update the ignore button is removed, and with back presses and outside taps
        // consumed, download is the only way out.
        if (installAtOnce) {
            ignore.setVisibility(View.GONE);
        } else {
            ignore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 忽略
                    finish();
                }
            });
        }

        ((Button) findViewById(R.id.appupdate_btn_self_update_download))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 下载
                        RunOnUiThreadUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                download();
                            }
                        });
                        // The prompt closes on every download tap; the work itself goes through
                        // CommonLib.mCtx and the static callbackMap.
                        finish();
                    }
                });
    }

    public void download() {
        // Nothing happens without update info or without CommonLib.mCtx.
        if (mInfo != null && CommonLib.mCtx != null) {
            Context context = CommonLib.mCtx;
            // Same file name as the target built in download(Context, AppUpdateInfo), so an
            // earlier finished download is found here.
            final File file = AppUpateManage.getDoneApkFile(mInfo.identifier,
                    newVer, versioncode);
            if (file.exists()) {
                boolean parse = false;
                try {
                    // The file is installed only if PackageUtil.getArchiveInfo returns non-null
                    // for it; a null result or an exception leads to a fresh download.
                    if (PackageUtil.getArchiveInfo(context, file.getAbsolutePath()) != null) {
                        parse = true;
                    }
                } catch (Exception exception) {
                }
                if (parse) {// 安装
                    PackageUtil.installPackageBySystem(context, file);
                    return;
                }
            }
            addDownloadTask();
        }
    }

    public void addDownloadTask() {
        // Reads the static cache in AppUpateManage rather than mInfo; if it was cleared, no
        // download starts.
        AppUpdateInfo info = AppUpateManage.getUpdateInfo();
        if (info != null) {
            // mProgress must exist before the download starts, since DownloadCallback uses it from
            // onStarted on.
            mProgress = new AppUpdateProgress(this, getNotifyByInfo(info));
            download(this, info);
        }
    }

    public void download(Context context, AppUpdateInfo info) {
        if (info != null && info.fileUrl != null) {
            // A URL already in the map has a running download, so another tap starts nothing.
            if (callbackMap.get(info.fileUrl) == null) {
                String filepath = AppUpateManage.getAppsFilePath(AppUpateManage
                        .getFileName(info.identifier, info.versionName, info.versionCode));
                DownloadCallback callback = new DownloadCallback();
                DownloadManager.getInstance().startDownload(info.fileUrl, filepath);
                // The listener is registered under MainActivity's name and class, not this
                // activity's.
                DownloadCallBackBinder.addDownloadListener(info.fileUrl, MainActivity.class.getName(), MainActivity.class, callback);
                // The entry is removed only by clearMap in the callback's end events.
                callbackMap.put(info.fileUrl, callback);
            }
        }
    }

    /**
     * 获取通知
     *
     * @param info
     * @return
     */
    public Notify getNotifyByInfo(AppUpdateInfo info) {
        // Returns null when CommonLib.mCtx is null, and AppUpdateProgress is then built with null.
        Notify notify = null;
        if (CommonLib.mCtx != null) {
        	String labelName = CommonLib.mCtx.getString(R.string.voice_app_name);
			notify = new Notify();
			notify.title = CommonLib.mCtx.getString(R.string.appupdate_download_notify_title, labelName);
			notify.tickerText = CommonLib.mCtx.getString(R.string.appupdate_notify_tickertext, labelName, info.versionName);
			notify.iconId = R.mipmap.ic_launcher;
			notify.content = info.updateContent;
			notify.packageName = info.identifier;
			notify.notifyId = R.string.appupdate_notify_id;
			// Same path as the download target in download(Context, AppUpdateInfo).
			notify.filepath = AppUpateManage.getAppsFilePath(AppUpateManage.getFileName(info.identifier,
							info.versionName, info.versionCode));
        }
        return notify;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the back key cannot dismiss the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清除缓存的listener
     */
    public void clearMap() {
        // Removes every entry, not only the URL that ended, so any URL can be started again.
        callbackMap.clear();
    }

    /**
     * Passes DownloadManager events to the AppUpdateProgress notification and frees the
     * callbackMap entry however the download ends.
     */
    class DownloadCallback extends DownloadListener {

        @Override
        public void onStarted() {
            if (CommonLib.mCtx != null) {
                mProgress.start(CommonLib.mCtx);
            }
        }

        @Override
        public void onCancelled() {
            clearMap();
        }

        @Override
        public void onProgressChange(double progress) {
            if (CommonLib.mCtx != null) {
                // Progress is truncated to an int, e.g. 42.9 becomes 42.
                mProgress.updateProgress(CommonLib.mCtx, (int) progress);
            }
        }

        @Override
        public void onError(ResponseThrowable e) {
            clearMap();
        }

        @Override
        public void onSuccess(String path) {
            // The progress is finished only for a non-null path, but the map is cleared either
            // way.
            if (path != null && CommonLib.mCtx != null) {
                mProgress.finish(CommonLib.mCtx);
            }
            clearMap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press outside the window is consumed; later move and up events get the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Touches within the window touch slop of the decor view count as inside; e.g. with slop 16
     * and width 600, x = -10 or 610 is inside and x = -20 or 617 is outside.
     */
    private boolean isOutOfBounds(Activity activity, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(activity)
                .getScaledWindowTouchSlop();
        final View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
