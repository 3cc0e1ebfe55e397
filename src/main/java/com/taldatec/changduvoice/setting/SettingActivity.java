/*
 * Settings screen that shows the version and cache size and wires each row to its action: store
 * rating, feedback, update check, cache clearing and two web pages. onCreate runs initView before
 * initListener because the listener setup uses the views it looks up, then fills the version and
 * cache labels. The no-Wi-Fi switch reads and writes the per-user flag through SettingsPresenter.
 * A successful update check stores its result in AppUpateManage and redraws the version row from
 * it.
 */
package com.taldatec.changduvoice.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.business.Toolbox;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.FileUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.Utility;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.appupdate.AppUpateManage;
import com.taldatec.changduvoice.appupdate.AppUpdateHelper;
import com.taldatec.changduvoice.appupdate.AppUpdateInfo;
import com.taldatec.changduvoice.appupdate.IAppUpdateListener;
import com.taldatec.changduvoice.common.CommonPlayCover;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.web.SimpleBrowserActivity;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlLike;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlLatestEdition;
    private TextView tvCurrentVersion;
    private RelativeLayout rlClear;
    private TextView tvCacheSize;
    private RelativeLayout userProtocol;
    private RelativeLayout userPrivacy;
    private CommonPlayCover commonPlayCover;
    private Switch switchs;

    /**
     * Lets deleteCache do its deletion at most once per screen instance; it turns false only after
     * a clear that measured a non-zero size.
     */
    private Boolean cleanOnce = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        initListener();
        setCurrentCode();
        setCache();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        CommonTitleBar.setTitle(this, R.string.setting, true, false);
        switchs = (Switch) findViewById(R.id.switchs);
        rlLike = (RelativeLayout) findViewById(R.id.rl_like);
        rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rlLatestEdition = (RelativeLayout) findViewById(R.id.rl_latest_edition);
        tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        rlClear = (RelativeLayout) findViewById(R.id.rl_clear);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        commonPlayCover = new CommonPlayCover(this, SettingActivity.class.getName());
        commonPlayCover.addPlayCover();
        userPrivacy = (RelativeLayout) findViewById(R.id.rl_privacy);
        userProtocol = (RelativeLayout) findViewById(R.id.rl_user_protocol);
    }

    /**
     * 给控件添加监听事件
     */
    private void initListener() {
        rlLike.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlLatestEdition.setOnClickListener(this);
        // Applied before the listener is attached, so restoring the stored value logs no event
        // and writes nothing back.
        switchs.setChecked(SettingsPresenter.getNoWifiControl(SettingActivity.this));
        switchs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only switching on logs an analytics event; switching off is saved without
                    // one.
                    UmengEvent.onEvent(SettingActivity.this, ActionEvent.SETTING_OPEN);
                }

                SettingsPresenter.setNoWifiControl(SettingActivity.this, isChecked);
            }
        });
        rlClear.setOnClickListener(this);
        userPrivacy.setOnClickListener(this);
        userProtocol.setOnClickListener(this);
    }

    /**
     * 显示当前版本
     */
    private void setCurrentCode() {


        // Update info stored in AppUpateManage, for example by updateListener, takes priority: a
        // non-empty version name is shown as the latest version with a red dot on the left;
        // otherwise the installed version name is shown with only the arrow.
        AppUpdateInfo appUpdateInfo = AppUpateManage.getUpdateInfo();
        if (appUpdateInfo != null && !TextUtils.isEmpty(appUpdateInfo.versionName)) {
            tvCurrentVersion.setText(getString(R.string.settings_lastest_version, StringUtil.nullToString(appUpdateInfo.versionName)));

            Drawable leftDrawable = getResources().getDrawable(R.drawable.red_point);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_setting_arrow);
            tvCurrentVersion.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
        } else {
            tvCurrentVersion.setText(getString(R.string.settings_current_version, Utility.getVersionName(this)));
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_setting_arrow);
            tvCurrentVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        }
    }

    /**
     * 显示缓存大小
     */
    private void setCache() {
        // getCacheSize walks both directories and this branch calls it again, so a non-empty cache
        // is measured twice; a zero size shows the setting_cache_size string instead of a
        // formatted size.
        if (getCacheSize() > 0) {
            tvCacheSize.setText(Formatter.formatFileSize(this, getCacheSize()));
        } else {
            tvCacheSize.setText(getString(R.string.setting_cache_size));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_like:
                UmengEvent.onEvent(this, ActionEvent.SETTING_COMMENT);
                Toolbox.jumpToMarket();
                break;
            case R.id.rl_latest_edition:
                UmengEvent.onEvent(this, ActionEvent.CURRENT_VISION);
                // The update check is skipped on Google Play builds, so the row then only logs the
                // event.
                if (!Utility.isGoogleplay()) {
                    requestLastVersion();
                }
                break;
            case R.id.rl_feedback:
                startFeedback();
                break;
            case R.id.rl_clear:
                UmengEvent.onEvent(this, ActionEvent.GOLD_MEMBER_CLEAR_CACHE);
                deleteCache();
                break;
            case R.id.rl_privacy:
                showPrivacy();
                break;
            case R.id.rl_user_protocol:
                showUserProtocol();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the play cover that initView created and added.
        if (commonPlayCover != null) {
            commonPlayCover.onRecovery();
        }
    }

    public void requestLastVersion() {
        AppUpdateHelper.requestUpdate(this, updateListener);
    }

    IAppUpdateListener updateListener = new IAppUpdateListener() {
        @Override
        public void doResponse(Context context, AppUpdateInfo appUpdateInfo) {
            // A null info or null context counts as no update: the toast reports the app as
            // already latest and nothing is stored.
            if (appUpdateInfo == null || context == null) {
                Toast.makeText(SettingActivity.this, R.string.app_lastest_version, Toast.LENGTH_SHORT).show();
                return;
            }
            AppUpateManage.setUpdateInfo(appUpdateInfo);
            // The info is stored even if the screen is finishing, but the version row and the
            // update screen are refreshed only while it is still alive.
            if (!isFinishing()) {
                setCurrentCode();
                AppUpdateHelper.showPandaSpaceupdateActivity(context, appUpdateInfo);
            }
        }
    };

    private void startFeedback() {
        // Sets the feedback screen's back icon and non-translucent style before opening it.
        FeedbackAPI.setBackIcon(R.drawable.icon_back);
        FeedbackAPI.setTranslucent(false);
        FeedbackAPI.openFeedbackActivity();
    }


    /**
     * Sums the sizes of the image directory and the app cache directory, skipping either one that
     * does not exist; with neither present the result is 0.
     */
    private long getCacheSize() {
        String[] array = {SystemConst.IMAGE_DIR, String.valueOf(getCacheDir())};

        long size = 0;
        for (String path : array) {
            File file = new File(path);
            if (file.exists()) {
                long len = FileUtil.getSize(file);
                size += len;
            }
        }

        return size;
    }

    private void deleteCache() {
        String[] array = {SystemConst.IMAGE_DIR, String.valueOf(getCacheDir())};

        // Nothing happens, not even a toast, when a clear already ran on this screen or the cache
        // measures zero.
        if (cleanOnce && getCacheSize() > 0) {
            for (String path : array) {
                File file = new File(path);
                // Only the children of each directory are deleted and the directories themselves
                // are kept. A path that is a plain file or missing is skipped, and a directory
                // whose listFiles returns null or an empty array is skipped as well.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length != 0) {
                        for (File child : files) {
                            FileUtil.delete(child.getPath());
                        }
                    }
                }
            }

            // The label is reset to the empty-cache string directly rather than re-measured.
            Toast.makeText(this, getString(R.string.setting_release_success), Toast.LENGTH_SHORT).show();
            tvCacheSize.setText(getString(R.string.setting_cache_size));
            cleanOnce = false;
        }
    }

    /**
     * Opens the privacy-policy URL from resources in the in-app browser; showUserProtocol does the
     * same with the user-agreement URL.
     */
    private void showPrivacy() {
        SimpleBrowserActivity.start(SettingActivity.this, getResources().getString(R.string.url_service_policy));
    }

    private void showUserProtocol() {
        SimpleBrowserActivity.start(SettingActivity.this, getResources().getString(R.string.url_user_protocol));
    }
}
