/*
 * Fills a request's parameter map with shared device and app values and a signature over them.
 * Both add methods insert entries into a LinkedHashMap in a fixed order and build a key=value
 * string with paramsMapToString. They then append a key and store the upper-case MD5 as sign. The
 * news API variant also adds the saved sid and appends its key directly. The other variant appends
 * "&key=" plus its key and skips signing when that key is empty.
 */
package com.solrovia.commonlib.requestor.util;

import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.utils.MD5Util;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.net.utils.SidUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * @Description: 通用参数Util
 */
public class CommonParamUtils {

    private static String mSN = "YOUR_SIGN_KEY";
    private static String mNewsApiSN = "YOUR_NEWS_API_SIGN_KEY";

    /**
     * 公共参数
     */
    public static void addNewsApiCommonParam(LinkedHashMap<String, String> params) {
        // Any exception while reading values or signing is only printed, so the map may be left
        // partly filled and without a sign entry.
        try {
            params.put("imei", SystemVal.imei);
            params.put("mt", SystemVal.MT);
            params.put("pid", SystemVal.pid);
            params.put("sv", SystemVal.versionName);
            params.put("osv", SystemVal.firmwareVersion);
            params.put("dm", URLEncoder.encode(SystemVal.model));
            params.put("chl", URLEncoder.encode(SystemVal.channel));
            params.put("nt", SystemVal.nt);
            params.put("lan", SystemVal.language);
            params.put("identifier", CommonLib.mCtx.getPackageName());
            params.put("cuid", URLEncoder.encode(SystemVal.cuid));
            params.put("sid", SidUtils.getSid());
            params.put("supportad", URLEncoder.encode(SystemVal.supportAd));
            // The sign covers every entry already in the map in insertion order, including caller
            // parameters put before this call.
            params.put("sign", MD5Util.encode(paramsMapToString(params) + mNewsApiSN).toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String paramsMapToString(LinkedHashMap<String, String> map){
        StringBuilder sb=new StringBuilder();
        for (String key: map.keySet()){
            sb.append(key).append("=").append(map.get(key)).append("&");
        }
        // Drops the trailing &, e.g. {a=1, b=2} gives "a=1&b=2"; an empty map gives an empty
        // string.
        if(sb.length()>0) return sb.substring(0,sb.length()-1);
        else return  sb.toString();
    }

    public static void addNewsCommonParam(LinkedHashMap<String, String> params) {
        params.put("imei", SystemVal.imei);
        params.put("mt", SystemVal.MT);
        params.put("pid", SystemVal.pid);
        params.put("sv", SystemVal.versionName);
        params.put("osv", SystemVal.firmwareVersion);
        params.put("dm", URLEncoder.encode(SystemVal.model));
        params.put("chl", URLEncoder.encode(SystemVal.channel));
        params.put("nt", SystemVal.nt);
        params.put("lan", SystemVal.language);
        params.put("identifier", CommonLib.mCtx.getPackageName());
        params.put("cuid", URLEncoder.encode(SystemVal.cuid));
        params.put("supportad", URLEncoder.encode(SystemVal.supportAd));
        if (!TextUtils.isEmpty(mSN)) {
            params.put("sign", MD5Util.encode(paramsMapToString(params) + "&key=" + mSN).toUpperCase());
        }
    }


}
