/*
 * Builds signed request URLs from a base URL and a query string that always begins with account,
 * sdkSt and Sid taken from static state shared by all instances. Callers append key/value pairs,
 * then call url(), which fills in device and app parameters that are not already present and
 * appends an MD5 sign of the query text joined to a fixed key. The static helpers take an existing
 * URL apart with splitParameters, rebuild it through a new NetWriter and sign it again, or only
 * add base parameters without a sign. replaceUrlHost swaps a known host for a mapped one.
 */
package com.tormelin.netprotocol.netreader;

import android.os.Build;
import android.text.TextUtils;

import com.tormelin.SystemConst;
import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.changdulib.util.encrypter.MD5;
import com.tormelin.util.TelephoneUtil;
import com.tormelin.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetWriter {
    private String mBaseUrl;

    public final static String DEFAULT_ENCODE = "UTF-8";

    private String mStrPostData = "";
    private String mStrUserData = "";
    /**
     * Account and token shared by all writers; each new writer copies them into its query text.
     */
    private static String s_account = "";
    private static String s_st = "";

    /**
     * Appended to the query text before hashing in signUrl; it never appears in the URL.
     */
    private static String s_md5Key = "YOUR_MD5_SIGN_KEY";

    public static String initDefaultURL() {
        return SystemConst.API_URL_HEAD;
    }

    /**
     * Loads each value from Utils only while it is still empty, so a value set by setAccount is
     * kept.
     */
    public static void resetData() {
        if (TextUtils.isEmpty(s_account)) {
            s_account = Utils.getAccount();
        }
        if (TextUtils.isEmpty(s_st)) {
            s_st = Utils.getSt();
        }
    }

    private void resetBuffers() {
        mStrPostData = "";
        // The query never starts with "&", so any key added later is preceded by "&"; this is what
        // signUrl's "&key=" checks depend on.
        mStrUserData = "account=" + s_account + "&sdkSt=" + s_st + "&Sid=" + s_st;
    }

    public NetWriter() {
        resetData();
        resetBuffers();
    }

    public NetWriter(String baseUrl) {
        resetData();
        resetBuffers();
        mBaseUrl = baseUrl;
    }

    /**
     * Numbers, floats, longs and booleans go in unencoded as String.valueOf text, e.g. "&page=3".
     */
    public void append(String key, int value) {
        mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
    }

    public void append(String key, float value) {
        mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
    }

    /**
     * Null becomes an empty value; the value is URL-encoded as UTF-8, and if encoding throws, the
     * raw text is used.
     */
    public void append(String key, String value) {
        try {
            if (value == null)
                value = "";
            value = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String temp = value == null ? "" : value;
        mStrUserData += "&" + key + "=";
        mStrUserData += temp;
    }

    /**
     * Adds the value unencoded, for values already taken from a URL; a null value adds nothing.
     */
    private void appendString(String key, String value) {
        if (value == null)
            return;
        mStrUserData += "&" + key + "=";
        mStrUserData += value;
    }

    public void append(String key, long value) {
        mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
    }

    public void append(String key, boolean value) {
        mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
    }

    public void appendActID(int actId) {
        mStrUserData += String.format("&%s=%s", "ActionID", String.valueOf(actId));
    }

    public static String getDefaultUrl() {
        return initDefaultURL();
    }

    public static Map<String, String> GeReplaceHost() {
        return SystemConst.DEFAULT_UMENG_HOST;
    }

    public static String getMd5String(byte[] byte_Array) {
        MD5 md5 = new MD5();
        ByteArrayInputStream bais = new ByteArrayInputStream(byte_Array);
        String md5String = md5.getStreamHash(bais);
        try {
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5String;
    }

    public static String getMd5String(String str) {
        // Uses the platform's default charset to get the bytes.
        return getMd5String(str.getBytes());
    }

    /**
     * Each call appends another ActionID pair, so call it once per writer.
     */
    public String url(int actId) {
        appendActID(actId);
        return signUrl();
    }

    public String url() {
        return signUrl();
    }

    /**
     * With no base URL the default one is used. Every default parameter is added only when its
     * "&name=" key is absent, so values set by the caller win. The sign is the MD5 of the query
     * text plus s_md5Key and covers only the query, not the base URL.
     */
    private String signUrl() {
        if (TextUtils.isEmpty(mBaseUrl)) {
            mBaseUrl = initDefaultURL();
        }
        if (mBaseUrl.contains("?")) {
            mStrPostData = mBaseUrl;
        } else {
            mStrPostData = mBaseUrl + "?";
        }
        if (!mStrUserData.contains("&ver=")) {
            append("ver", 106);
        }
        if (!mStrUserData.contains("&mt=")) {
            append("mt", "4");
        }
        if (!mStrUserData.contains("&device=")) {
            append("device", Build.MODEL);
        }
        if (!mStrUserData.contains("&sysreleasever=")) {
            append("sysreleasever", Build.VERSION.RELEASE);
        }
        // sw and sh are added together, keyed on sw alone.
        if (!mStrUserData.contains("&sw=")) {
            int[] arr = Utils.getScreenWH();
            append("sw", arr[0]);
            append("sh", arr[1]);
        }
        if (!mStrUserData.contains("&imei=")) {
            append("imei", TelephoneUtil.getIMEI());
        }
        if (!mStrUserData.contains("&appid=")) {
            append("appid", SystemConst.CLIENT_PROID);
        }
        if (!mStrUserData.contains("&MacToken=")) {
            append("MacToken", Utils.getUUID());
        }
        if (!mStrUserData.contains("&x=")) {
            append("x", SystemConst.CLIENT_PROID);
        }
        // Sign input: e.g. "account=a&sdkSt=t&Sid=t&ver=106..." with the key text added at its
        // end.
        String strWaitSignData = mStrUserData + s_md5Key;
        String strSignedData = mStrUserData + "&sign=" + getMd5String(strWaitSignData);
        mStrPostData += strSignedData;
        return mStrPostData;
    }

    public static String urlSign(String url) {
        return urlSign(url, false);
    }

    /**
     * Signs an existing URL again: its sign, st and account keys (any case) are dropped, act/qt
     * become an encoded actionID, and all other pairs are copied raw. The writer then adds fresh
     * credentials. Pairs come out in HashMap order, so their order can differ from the input.
     */
    public static String finalSign(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        HashMap<String, String> params = splitParameters(url);

        NetWriter nw;
        if (url.indexOf("?") > 0) {
            String firstUrl[] = url.split("\\?");
            nw = new NetWriter(firstUrl[0]);
        } else {
            nw = new NetWriter();
        }

        Iterator<String> iter = params.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            if (key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("st")
                    || key.equalsIgnoreCase("account")) {
                continue;
            } else if (key.equalsIgnoreCase("act") || key.equalsIgnoreCase("qt")) {
                nw.append("actionID", params.get(key));
            } else {
                nw.appendString(key, params.get(key));
            }
        }
        return nw.signUrl();
    }

    public static String urlSign(String url, boolean bAddAction) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // A URL that contains "St=" (so also "sdkSt=") or "account" is returned unchanged.
        if (url.contains("St=") || url.contains("account")) {
            return url;
        }

        HashMap<String, String> params = splitParameters(url);

        int indexNdfuncLen = url.indexOf("?");

        boolean bActionAdd = false;

        NetWriter nw;

        // With bAddAction true, the URL's own host and path are dropped and the default base URL
        // is used.
        if (indexNdfuncLen > 0 && !bAddAction) {
            String firstUrl[] = url.split("\\?");
            nw = new NetWriter(firstUrl[0]);
        } else {
            nw = new NetWriter();
        }
        if (params.size() > 0) {
            for (Iterator<String> iter = params.keySet().iterator(); iter
                    .hasNext(); ) {
                String key = iter.next();
                if (key.equalsIgnoreCase("sign")) {
                    continue;
                } else if (key.equalsIgnoreCase("act") || key.equalsIgnoreCase("qt")) {
                    nw.append("actionID", params.get(key));
                    bActionAdd = true;
                } else {
                    nw.appendString(key, params.get(key));
                }
                if (key.equalsIgnoreCase("actionID")) {
                    bActionAdd = true;
                }
            }
            if (bActionAdd) {
                return nw.signUrl();
            } else {
                // Without any action key the URL is not signed; only the base parameters are
                // appended after its own query.
                return addBaseParatoUrl(url, true);
            }
        } else {
            return addBaseParatoUrl(url, false);
        }

    }

    /**
     * Adds credentials after "&" when the URL already has a query, or after "?" when it has none.
     * It then adds ver, imei, mt and x when they are missing, with no sign.
     */
    public static String addBaseParatoUrl(String url, boolean bExistPara) {
        String localURL = null;

        if (bExistPara) {
            localURL = url + "&account=" + s_account + "&sdkSt=" + s_st + "&Sid=" + s_st;
        } else {
            localURL = url + "?account=" + s_account + "&sdkSt=" + s_st + "&Sid=" + s_st;
        }

        if (!localURL.contains("&ver=")) {
            localURL += "&ver=106";
        }
        if (!localURL.contains("&imei=")) {
            localURL += "&imei=" + TelephoneUtil.getIMEI();
        }
        if (localURL.contains("&chl=")) {

        }
        if (!localURL.contains("&mt=")) {
            localURL += "&mt=4";
        }
        if (!localURL.contains("&x=")) {
            localURL += "&x=" + SystemConst.CLIENT_PROID;
        }
        return localURL;
    }

    /**
     * 把URL 里的参数拆成Hashmap 传入的url 必须是“ ?”以为后的带参数的url
     */
    public static HashMap<String, String> splitParameters(String url) {
        // Needs a '?' after index 0 and at least one character after it; otherwise the map is
        // empty. Each pair is split at its first '=', so "u?k=v=w&f" gives k -> "v=w" and f -> "".
        // Values are not URL-decoded, and a repeated key keeps its last value.
        HashMap<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(url)) {
            int startIndex = url.indexOf("?"); // 从？开始是参数
            int iUrlLength = url.length();

            if (startIndex > 0 && startIndex < (iUrlLength - 1)) {

                String baseUrl = url.substring(startIndex + 1);
                String[] arrayParm = baseUrl.split("&");
                if (arrayParm != null && arrayParm.length > 0) {
                    for (int i = 0; i < arrayParm.length; i++) {
                        String strParm = arrayParm[i]; // 每一个参数
                        if (!TextUtils.isEmpty(strParm)) {
                            String[] arrKeyValue = strParm.split("=", 2);
                            if (arrKeyValue.length == 2) // Key val 都有
                                params.put(arrKeyValue[0], arrKeyValue[1]);
                            else
                                params.put(arrKeyValue[0], "");
                        }

                    }
                }
            }
        }
        return params;
    }

    /**
     * Empty arguments leave the current value and the stored copy untouched.
     */
    public static void setAccount(String userName, String sdkSt) {
        if (!TextUtils.isEmpty(userName)) {
            s_account = userName;
            Utils.saveAccount(userName);
        }

        if (!TextUtils.isEmpty(sdkSt)) {
            s_st = sdkSt;
            Utils.saveSt(sdkSt);
        }
        resetData();
    }

    public static void setSessionID(String sid) {
    }

    public void writeBuf(String strName, byte[] data, int dataLen) {
        return;
    }

    /**
     * @param originalUrl 原URL
     * @return 替换后的URL
     * @function replace original url's host to dir host
     */
    public static String replaceUrlHost(String originalUrl) {
        // Returned unchanged when no map key matches or no "/" follows the host.
        String resultUrl = originalUrl;
        String finalUrl = originalUrl;
        String scheme = finalUrl.startsWith("https://") ? "https://" : "http://";

        for (Map.Entry<String, String> entry : SystemConst.DEFAULT_UMENG_HOST
                .entrySet()) {
            // https is rewritten to http only so one prefix test covers both schemes; the scheme
            // found above is put back in the result.
            if (finalUrl.startsWith("https://" + entry.getKey())) {
                finalUrl = finalUrl.replaceFirst("https://", "http://");
            }

            if (!finalUrl.startsWith("http://" + entry.getKey())) {
                continue;
            }

            int pos = finalUrl.indexOf("/", "http://".length());
            if (pos > 0) {
                String urlHead = finalUrl.substring("http://".length(), pos);
                resultUrl = scheme + entry.getValue() + finalUrl.substring(pos);
            }

            break;
        }

        return resultUrl;
    }
}
