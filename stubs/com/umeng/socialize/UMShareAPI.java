// A stand-in for the Umeng share SDK's sign-in (the platforms' sign-in is not rebuilt): the
// platform answers at once with a stand-in identity, the same for that platform and device every
// time: openid, unionid, name and avatar (an image on the app's server, Constants.BASE_URL). The
// platform counts as authorised until the authorisation is deleted.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taldatec.net.data.constants.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    /** the listener's action: an authorisation, a deleted one */
    private static final int ACTION_AUTHORIZE = 0, ACTION_DELETE = 1;
    private final Set<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static void init(Context context, String appKey) {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> identity = new HashMap<>();
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openid = hash("openid:" + platform + ":" + device);
        identity.put("openid", openid);
        identity.put("unionid", hash("unionid:" + platform + ":" + device));
        identity.put("name", "用户" + openid.substring(0, 6));
        identity.put("iconurl", Constants.BASE_URL + "/img/head-" + openid + ".png");
        mAuthorized.add(platform);
        answer(platform, listener, ACTION_AUTHORIZE, identity);
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return mAuthorized.contains(platform);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        mAuthorized.remove(platform);
        answer(platform, listener, ACTION_DELETE, new HashMap<String, String>());
    }

    /** starts the listener at once and completes it on the main thread, as the platform's answer comes back */
    private static void answer(SHARE_MEDIA platform, UMAuthListener listener, int action, Map<String, String> data) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, action, data));
    }

    private static String hash(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) {
                out.append(String.format("%02x", b));
            }
            return out.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
