// A small working replacement for the Umeng push SDK (not rebuilt): registration answers, on a
// thread of its own, with a device token made from the Android id, then fetches from the push
// service (the local server at the app's BASE_URL, /push) the messages it holds for that device and
// hands each to the message handler set by then, as the push service would: once, as a custom message.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import com.taldatec.net.data.constants.Constants;
import com.umeng.message.entity.UMessage;

import org.json.JSONArray;

import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;
    private UmengMessageHandler mMessageHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token;
                try {
                    token = token();
                } catch (Exception e) {
                    callback.onFailure("-1", String.valueOf(e));
                    return;
                }
                callback.onSuccess(token);
                if (mMessageHandler != null) {
                    deliver(token);
                }
            }
        }, "push").start();
    }

    private String token() throws Exception {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("push:" + (androidId == null ? "" : androidId)).getBytes("UTF-8"));
        StringBuilder token = new StringBuilder();
        for (byte b : digest) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /** the messages the push service holds for this device, each handed over as it arrives */
    private void deliver(String token) {
        try {
            Request request = new Request.Builder().url(Constants.BASE_URL + "/push?token=" + token).build();
            String body;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                body = response.body().string();
            }
            JSONArray messages = new JSONArray(body);
            for (int i = 0; i < messages.length(); i++) {
                UMessage msg = new UMessage();
                msg.custom = messages.getString(i);
                mMessageHandler.dealWithCustomMessage(mContext, msg);
            }
        } catch (Exception e) {
            android.util.Log.w("PushAgent", "push service not reached: " + e);
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void onAppStart() {
    }
}
