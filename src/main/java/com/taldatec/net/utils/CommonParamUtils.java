/*
 * Appends device, app and session fields to request parameter maps. addCommonParam serves the
 * requestors: it adds fixed fields after the caller's entries, signs everything present so far
 * with an upper-cased MD5 of paramsMapToString plus SIGN_KEY, then adds showjson.
 * addAppUpdateCommonParam fills a different field set with no signature, and getCommonUrl
 * delegates to UrlParse.
 */
package com.taldatec.net.utils;

import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.utils.MD5Util;
import com.solrovia.commonlib.utils.SystemVal;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * 请求参数工具类
 */
public class CommonParamUtils {
    private static String SIGN_KEY = "YOUR_SIGN_KEY";//Sign密钥

    /**
     * 新闻api专用
     */
    public static void addCommonParam(LinkedHashMap<String, String> map) {
        // Any exception stops the additions, is printed, and leaves the map with whatever entries
        // were already put.
        try {
            map.put("ver", "" + SystemVal.versionCode);//版本号
            map.put("mt", SystemVal.MT);
            map.put("device", URLEncoder.encode(SystemVal.model));//手机型号
            map.put("sysreleasever", SystemVal.firmwareVersion);//系统版本号
            map.put("sw", SystemVal.sysWidth + "");
            map.put("sh", SystemVal.sysHeight + "");
            map.put("imei", SystemVal.imei);//IMEI号
            map.put("guid", URLEncoder.encode(SystemVal.cuid));//GUID
            map.put("chl", URLEncoder.encode(SystemVal.channel));//渠道号
            map.put("xguid", URLEncoder.encode(SystemVal.cuid));
            map.put("appver", SystemVal.versionName);//APP版本号
            map.put("x", SystemVal.pid);
            map.put("lan", SystemVal.language);//语言类别
            // Put before sign so the stored session id is covered by the signature.
            map.put("Sid", SidUtils.getSid());
            // LinkedHashMap order keeps the signed string fixed, e.g.
            // ActionID=12&page=1&ver=...&Sid=abc followed by the key; showjson is added afterwards
            // and so is not signed.
            map.put("sign", MD5Util.encode(paramsMapToString(map) + SIGN_KEY).toUpperCase());   //sign生成规则：URL请求参数+签名key进行MD5加密，然后转成大写
            map.put("showjson", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins entries in insertion order as key=value separated by &, then drops the trailing &; an
     * empty map gives an empty string and a null value is written as null.
     */
    public static String paramsMapToString(LinkedHashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : map.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(map.get(key));
            sb.append("&");
        }
        if (sb.length()>0){
            return sb.substring(0,sb.length()-1);
        }else {
            return sb.toString();
        }
    }

    public static void addAppUpdateCommonParam(LinkedHashMap<String, String> map) {
        map.put("versionType", "Android");//设备类型
        map.put("versionName", SystemVal.versionName);
        map.put("versionCode", String.valueOf(SystemVal.versionCode));
        map.put("mt", "4");//手机类型
        map.put("sv", SystemVal.versionName);//版本号
        map.put("osv", SystemVal.firmwareVersion);//系统版本号
        map.put("cpu", SystemVal.abi);//CPU位数
        map.put("rslt", SystemVal.resolution);//手机分辨率
        map.put("imei", SystemVal.imei);//IMEI号
        map.put("imsi", SystemVal.imsi);//IMSI号
        map.put("cuid", URLEncoder.encode(SystemVal.cuid));//cuid
        map.put("nt", SystemVal.nt);//网络环境
        // dm, chl and devid are omitted when their source is empty; chl is skipped only for
        // exactly the empty string.
        if (!TextUtils.isEmpty(SystemVal.model)) {
            map.put("dm", URLEncoder.encode(SystemVal.model));//手机型号
        }
        map.put("lan", SystemVal.language);//语言类别
        if (!"".equals(SystemVal.channel)) {
            map.put("chl", URLEncoder.encode(SystemVal.channel));//渠道号
        }
        map.put("apilevel", String.valueOf(SystemVal.sdk));
        map.put("pid", SystemVal.pid);
        if (!TextUtils.isEmpty(SystemVal.cuid)) {
            map.put("devid", URLEncoder.encode(SystemVal.cuid));
        }

        map.put("identifier", CommonLib.mCtx.getPackageName());
    }

    public static String getCommonUrl(String api) {
        return new UrlParse(api).getCommonUrl();
    }
}
