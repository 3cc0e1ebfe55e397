// A plain stand-in for the Umeng push SDK (not rebuilt): registration answers with a device token
// made from the Android id; no push message ever arrives.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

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

    public void register(IUmengRegisterCallback callback) {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("push:" + (androidId == null ? "" : androidId)).getBytes("UTF-8"));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            callback.onSuccess(token.toString());
        } catch (Exception e) {
            callback.onFailure("-1", String.valueOf(e));
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void onAppStart() {
    }
}
