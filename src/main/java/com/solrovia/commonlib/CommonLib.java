/*
 * Keeps the application Context and an app-supplied callback in static fields that other classes
 * of the module read. init must run once from the Application before anything uses mCtx; it also
 * starts the UI-thread helpers, system values, native library and directories.
 */
package com.solrovia.commonlib;

import android.content.Context;
import android.content.Intent;

import com.solrovia.commonlib.nativecrypto.NativeLoader;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.net.utils.DownloadUiThreadUtils;

import java.io.Serializable;

public class CommonLib {
    public static Context mCtx;
    /**
     * May stay null; BaseActivity and NotifyBusiness check it before each use.
     */
    public static CommonModuleCallBack callBack;

    /**
     * 在application中初始化
     *
     * @param ctx
     */
    public static void init(Context ctx) {

        mCtx = ctx;
        RunOnUiThreadUtils.init();
        DownloadUiThreadUtils.init();
        String pid = SystemVal.pid;
        SystemVal.init(mCtx, pid);
        // Only forces NativeLoader's static block to run; a failed library load is swallowed
        // there, so init still returns normally.
        NativeLoader.init();
        SystemConst.initDirectory(mCtx);
    }

    public static void setCommonModuleCallBack(CommonModuleCallBack cb) {
        CommonLib.callBack = cb;
    }

    public static interface CommonModuleCallBack {

        public String getAccount();

        public Class getMainActivityClass();

        public void onBaseActivityCreate();

        public void startSplashActivity(Context ctx);

        public Object findFromDb(String title, Class cls);

        public void insertDb(String title, Serializable serializable);

        public Intent getJumpIntent(Context ctx, String jumpStr);

        public void startRechargeActivity(Context ctx);

        public void jumpToRecommendList(Context ctx);
    }
}
