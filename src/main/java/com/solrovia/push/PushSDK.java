/*
 * Registers the device with Umeng push in the background and reports the resulting device token to
 * the server. init stores the application context, the push agent and a message handler in static
 * fields, then starts registration on a new thread. On success, the callback attaches the handler,
 * saves the token or reloads the saved one, and passes it to reportToken, which sends it through a
 * PushTokenRequestor. Call init before onAppStart, because onAppStart reads mContext.
 */
package com.solrovia.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.solrovia.commonlib.utils.LogUtil;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class PushSDK {

    /**
     * Set only by init; the registration callback and onAppStart read it, so neither works before
     * init has run.
     */
    public static Context mContext;

    private static PushAgent mPushAgent;
    private static UmengPushMessageHandler messageHandler;


    public static void init(Application context) {
        mContext = context.getApplicationContext();
        mPushAgent = PushAgent.getInstance(mContext);
        messageHandler = new UmengPushMessageHandler();
        // Registration runs on its own thread so init returns without waiting; the agent and
        // handler are assigned first because the callback uses them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String token) {
                        LogUtil.i("Umeng Push onSuccess:" + token);
                        // The handler is attached only when registration succeeds; the failure
                        // path only logs.
                        mPushAgent.setMessageHandler(messageHandler);
                        // Fall back to the last stored token when none is returned
                        if (TextUtils.isEmpty(token)) {
                            token = PreferenceUtil.getString(mContext, "UMENG_PUSH_TOKEN", "");
                        } else {
                            // Only a non-empty token is stored, so an empty callback never
                            // overwrites a saved token.
                            PreferenceUtil.putString(mContext, "UMENG_PUSH_TOKEN", token);
                        }
                        reportToken(token);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        LogUtil.i("Umeng Push onFailure:s=" + s + ",s1=" + s1);
                    }
                });
            }
        }).start();
    }

    public static void reportToken(String token) {
        LogUtil.i("Umeng Push reportToken:"+token);
        // Each report builds a new requestor, and the token is its only request parameter.
        PushTokenRequestor requestor = new PushTokenRequestor(token);
        requestor.request(null);
    }

    public static void onAppStart() {
        PushAgent.getInstance(mContext).onAppStart();
    }

}
