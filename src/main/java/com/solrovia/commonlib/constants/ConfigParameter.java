/*
 * Holds the app id and several service ids and keys as public non-final statics, so they can be
 * reassigned at runtime. print writes their current values to the Android log at info level.
 */
package com.solrovia.commonlib.constants;

import android.util.Log;

public class ConfigParameter {
    public static String APP_ID = "6002";
    public static String UMENG_SHARE_WXAPPID = "YOUR_WX_APP_ID";
    public static String UMENG_SHARE_WXAPPKEY = "YOUR_WX_APP_KEY";
    public static String UMENG_SHARE_QQAPPID = "YOUR_QQ_APP_ID";
    public static String UMENG_SHARE_QQAPPKEY = "YOUR_QQ_APP_KEY";
    public static String UMENG_SHARE_SINAAPPID = "YOUR_SINA_APP_ID";
    public static String UMENG_SHARE_SINAAPPKEY = "YOUR_SINA_APP_KEY";
    public static String FEEDBACK_APPKEY = "YOUR_FEEDBACK_APP_KEY";
    public static String FEEDBACK_APPSECRET = "YOUR_FEEDBACK_APP_SECRET";
    public static String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    public static String UMENG_SHARE_DINGDINGAPPID = "YOUR_DINGDING_APP_ID";

    public static String XIMALAYA_APPID = "YOUR_XIMALAYA_APP_ID";
    public static String XIMALAYA_APPKEY = "YOUR_XIMALAYA_APP_KEY";

    public static String TWITTER_API_KEY = "YOUR_TWITTER_API_KEY";
    public static String TWITTER_API_SECRET = "YOUR_TWITTER_API_SECRET";

    /**
     * Builds a single line: the class name and three spaces, then NAME:value pairs joined by
     * commas with no trailing comma, e.g. APP_ID:6002. The WX, QQ and SINA app keys,
     * FEEDBACK_APPSECRET, XIMALAYA_APPKEY and TWITTER_API_SECRET are written as ***. The ids,
     * FEEDBACK_APPKEY and TWITTER_API_KEY show their values. Each of the fifteen fields appears
     * once, so a new field needs its own line here.
     */
    public static void print() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ConfigParameter.class.getSimpleName()).append(":   ");
        buffer.append("APP_ID").append(":").append(APP_ID).append(",");
        buffer.append("BUGLY_APPID").append(":").append(BUGLY_APPID).append(",");
        buffer.append("FEEDBACK_APPKEY").append(":").append(FEEDBACK_APPKEY).append(",");
        buffer.append("UMENG_SHARE_WXAPPID").append(":").append(UMENG_SHARE_WXAPPID).append(",");
        buffer.append("UMENG_SHARE_WXAPPKEY").append(":").append("***").append(",");
        buffer.append("UMENG_SHARE_QQAPPID").append(":").append(UMENG_SHARE_QQAPPID).append(",");
        buffer.append("UMENG_SHARE_QQAPPKEY").append(":").append("***").append(",");
        buffer.append("UMENG_SHARE_SINAAPPID").append(":").append(UMENG_SHARE_SINAAPPID).append(",");
        buffer.append("FEEDBACK_APPSECRET").append(":").append("***").append(",");
        buffer.append("UMENG_SHARE_SINAAPPKEY").append(":").append("***").append(",");
        buffer.append("UMENG_SHARE_DINGDINGAPPID").append(":").append(UMENG_SHARE_DINGDINGAPPID).append(",");
        buffer.append("XIMALAYA_APPID").append(":").append(XIMALAYA_APPID).append(",");
        buffer.append("XIMALAYA_APPKEY").append(":").append("***").append(",");
        buffer.append("TWITTER_API_KEY").append(":").append(TWITTER_API_KEY).append(",");
        buffer.append("TWITTER_API_SECRET").append(":").append("***");
        Log.i("ConfigParameter", buffer.toString());
    }
}
