/*
 * Builds, signs and sends one pay protocol request. toJsonString puts the header ids, version,
 * sign type, Base64 content and an MD5 of getSign() into one JSON object. post sends that object
 * from a new thread through a shared OkHttpClient and hands the reply to a ResponseHandler on the
 * main looper, keyed by the header's action id. The sign reads the dynamic key that
 * PayConfigReader holds at the moment toJsonString runs, so a request signed before any
 * configuration is parsed uses the default empty key.
 */
package com.taldatec.bridge.changdupay.protocol.base;

import android.os.Handler;
import android.os.Looper;

import com.taldatec.bridge.changdupay.encrypt.MD5Utils;
import com.taldatec.bridge.changdupay.util.PayConfigReader;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request of the pay protocol: an action, a content and a sign (MD5 of getSign()), posted as JSON
 * to PayConst.PAY_URL.
 */
public class BaseRequestInfo {
    /**
     * Content type of every request body; the JSON text is sent as UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built lazily by getClient and then shared by every request, so all posts reuse one
     * connection pool and one set of timeouts.
     */
    private static OkHttpClient client;

    /**
     * ActionID goes into the sign, while RequestHeader.mActionID goes into the JSON and decides
     * which listener gets the reply; subclasses set both to the same value.
     */
    public int ActionID = 0;
    public BaseContent Content;
    public Header RequestHeader = new Header();

    public static class Header {
        public int mActionID = 0;
    }

    /**
     * The text whose MD5 signs the request: action, merchant, app, version, sign type, content and
     * the dynamic key.
     */
    public String getSign() {
        // Fields are joined with no separators, in a fixed order that both sides must use. For
        // action 110001, ids 0 and 0, version "103" and sign type 2, the text starts with
        // "110001001032".
        StringBuilder strSign = new StringBuilder();
        strSign.append(ActionID);
        strSign.append(PayConst.MERCHANTID);
        strSign.append(PayConst.APPID);
        strSign.append(PayConst.VER);
        strSign.append(2);
        // With no content nothing is appended, which matches the empty Content string that
        // toJsonString sends.
        if (Content != null) {
            strSign.append(Content.toBase64String());
        }
        // A null key is appended as nothing rather than as the text "null".
        String key = PayConfigReader.getInstance().getPayConfigs().DynamicKey;
        strSign.append(key == null ? "" : key);
        return strSign.toString();
    }

    public String toJsonString() throws Exception {
        JSONObject json = new JSONObject();
        // The header id is sent here, not ActionID, so the server sees the same id the reply is
        // routed under.
        json.put("ActionID", RequestHeader.mActionID);
        json.put("MerchantID", PayConst.MERCHANTID);
        json.put("AppID", PayConst.APPID);
        json.put("Ver", PayConst.VER);
        json.put("SignType", 2);
        // toBase64String runs here and again inside getSign, so a content's toString must give the
        // same text on both calls or the sign will not match.
        json.put("Content", Content == null ? "" : Content.toBase64String());
        // Only the digest travels; the sign text, which includes the dynamic key, is never sent.
        json.put("Sign", new MD5Utils().MD5_Encode(getSign()));
        return json.toString();
    }

    /**
     * Sends the request on a worker thread and hands the reply text (null when it failed) to the
     * handler on the main thread.
     */
    public void post(final ResponseHandler handler) {
        // The id is read before the thread starts, so the reply goes to the action that was
        // current when post was called.
        final int actionId = RequestHeader.mActionID;
        new Thread() {
            @Override
            public void run() {
                // Stays null on any exception, a non-2xx status or a missing body, and the handler
                // treats null as a failed request.
                String result = null;
                try {
                    Request request = new Request.Builder().url(PayConst.PAY_URL)
                            .post(RequestBody.create(JSON_TYPE, toJsonString())).build();
                    // execute blocks until the reply or a 20 second timeout, which is why this
                    // runs off the main thread.
                    Response response = getClient().newCall(request).execute();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            result = response.body().string();
                        }
                    } finally {
                        // Closing in finally frees the connection even when reading the body
                        // throws.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String reply = result;
                // The listener call is posted to the main looper, so listeners may touch the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handleResponse(actionId, reply);
                    }
                });
            }
        }.start();
    }

    /**
     * Synchronized so that two posts starting at the same moment still create only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).build();
        }
        return client;
    }
}
