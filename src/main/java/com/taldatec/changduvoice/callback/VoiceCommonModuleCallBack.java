/*
 * Supplies the shared common library with this app's own behaviour through
 * CommonLib.CommonModuleCallBack. It covers screen navigation through JumpUtil and explicit
 * Intents, key-value storage and the current account through the DbBusiness singleton, and a
 * push-SDK hook when a base activity is created. Every method delegates straight away and the
 * class keeps no state, so the library may call its methods in any order.
 */
package com.taldatec.changduvoice.callback;

import android.content.Context;
import android.content.Intent;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.push.PushSDK;
import com.taldatec.bridge.abroadbusiness.AreaBranch;
import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.io.Serializable;

public class VoiceCommonModuleCallBack implements CommonLib.CommonModuleCallBack {

    @Override
    public void onBaseActivityCreate() {
        PushSDK.onAppStart();
    }

    @Override
    public Intent getJumpIntent(Context context, String url) {
        return JumpUtil.getJumpIntent(context, url);
    }

    @Override
    public void jumpToRecommendList(Context context) {
        JumpUtil.jumpToMoreList(context, "0", "10", 0);
    }

    @Override
    public void startSplashActivity(Context context) {
        // When no splash class is set, nothing is started. The getter is called twice, so both
        // calls must give the same class.
        if(AreaBranch.getSplashAdActivityClass() != null) {
            context.startActivity(new Intent(context, AreaBranch.getSplashAdActivityClass()));
        }
    }

    @Override
    public void startRechargeActivity(Context context) {
        context.startActivity(new Intent(context, RechargeActivity.class));
    }

    @Override
    public void insertDb(String key, Serializable value) {
        DbBusiness.getInstance().insertObject(key, value);
    }

    @Override
    public Object findFromDb(String key, Class clazz) {
        return DbBusiness.getInstance().getObject(key, clazz);
    }

    @Override
    public Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getAccount() {
        // Returns null when no user record is stored, so callers must handle a missing account.
        UserData userData = DbBusiness.getInstance().getUserData();
        if(userData != null) {
            return userData.getAccount();
        }
        return null;
    }
}
