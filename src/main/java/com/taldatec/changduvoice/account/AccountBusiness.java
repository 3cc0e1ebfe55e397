/*
 * Static account helpers that send network requests and apply their results. login fetches the
 * user, saves the first returned record to the local database and then posts a login-success event
 * on the default EventBus. loginBy12006 fetches user info and stores a gold-member flag in
 * preferences. The change methods each build a SetUserInfoRequest with one field filled and send
 * it through the caller's listener, which handles the response.
 */
package com.taldatec.changduvoice.account;

import android.content.Context;

import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.bean.UserInfoResult;
import com.taldatec.changduvoice.mine.request.SetUserInfoRequest;
import com.taldatec.changduvoice.mine.request.UserInfoRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AccountBusiness {

    /**
     * True while a login request is in flight; both callbacks reset it, so a failed or empty
     * response still allows the next login() call.
     */
    private static boolean logined = false;

    /**
     * 调用登录接口
     */
    public static void login() {
        // A call made before the previous request has answered is dropped rather than sending a
        // duplicate request.
        if (logined) {
            return;
        }
        logined = true;

        new LoginRequest().request(new DefaultHttpListener<ResponseObjects.LoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.LoginResponseObject responseObject) {
                logined = false;
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    // Only the first user in the list is stored, replacing any existing record.
                    UserData user = responseObject.getResponseObject().get(0);
                    DbBusiness.getInstance().insertOrReplaceUserData(user);

                    // Posted after the database write, so subscribers that read the stored user
                    // see the new record.
                    EventBus.getDefault().post(new LoginSuccessEvent(1));
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                logined = false;
            }
        });
    }

    public static void loginBy12006(final Context context) {
        new UserInfoRequest().request(new DefaultHttpListener<ResponseObjects.UserInfoResponseObject>() {
            @Override
            public void onError(ResponseThrowable e) {

            }

            @Override
            public void onResponse(ResponseObjects.UserInfoResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {

                    ArrayList<UserInfoResult> responseObjectList = responseObject.getResponseObject();
                    UserInfoResult userInfoResult = responseObjectList.get(0);
                    if (userInfoResult != null) {

                        // Stored as true only when getSalesManType() is 1; any other value,
                        // including 0, writes false.
                        PreferenceUtil.putBoolean(context, "isGoldMember", userInfoResult.getSalesManType() == 1);
                    }
                }
            }
        });
    }


    public static void changeUserHeader(File file, DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject> defaultHttpListener) {
        SetUserInfoRequest changeUserHeaderRequest = new SetUserInfoRequest(file);
        // With a null listener no request is sent at all.
        if (defaultHttpListener != null)
            changeUserHeaderRequest.request(defaultHttpListener);
    }

    public static void changeNickName(String nickName, DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject> defaultHttpListener) {
        // Only the nickname is set; the sex slot gets -1 and the rest null, while changeUserSex
        // fills only sex.
        SetUserInfoRequest changeUserHeaderRequest = new SetUserInfoRequest(nickName,-1,null,null,null,null,null,null);
        if (defaultHttpListener != null)
            changeUserHeaderRequest.request(defaultHttpListener);
    }

    public static void changeUserSex(int sex,DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject> defaultHttpListener){

        SetUserInfoRequest request;
        request=new SetUserInfoRequest(null,sex,null,null,null,null,null,null);
        if(defaultHttpListener!=null) {
            request.request(defaultHttpListener);
        }
    }
}
