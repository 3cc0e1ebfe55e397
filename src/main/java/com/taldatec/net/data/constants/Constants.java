/*
 * Holds shared network settings and base URLs.
 */
package com.taldatec.net.data.constants;

public class Constants {

    public static final int RETRY_COUNT = 1;

    public static final int CONNECTION_TIME_OUT = 20;

    public static final int INNER_CODE_SUCESS = 0;

    public static final int NET_ACTION_SUCCESS = 10000;

    public static final int APP_UPDATE_SUCCESS = 0;

    /**
     * The URL fields are not final. API_URL is built from BASE_URL once, when the class loads, so
     * reassigning BASE_URL later leaves API_URL unchanged.
     */
    public static String BASE_URL = "http://api.listen-app.example";
    public static String API_URL = BASE_URL + "/api.aspx";

    public static String BASE_URL_ABROAD = "http://api.listen-global.example";
    public static String APP_SELF_URI = "http://upgrade.listen-app.example";
    /**
     * Built from APP_SELF_URI once, at class load, in the same way as API_URL.
     */
    public static String APP_SELF_URL = APP_SELF_URI + "/checkupdate.ashx";
}
