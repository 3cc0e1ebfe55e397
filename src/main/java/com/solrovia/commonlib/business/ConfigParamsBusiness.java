/*
 * Declares shared constant keys: string names for update, pre-download, non-Wi-Fi, soft-update
 * count and ad-cache settings, plus two integer keys.
 */
package com.solrovia.commonlib.business;

public class ConfigParamsBusiness {

    public static final String KEY_FORCE_UPDATE_QUEST = "FORCE_UPDATE_QUEST";
    /**
     * Its string value, KEY_NO_WIFI_CONTROL, differs from the field name; anything stored under
     * that string depends on it staying the same.
     */
    public final static String KEY_NOT_WIFI_CONTROL = "KEY_NO_WIFI_CONTROL";

    public final static String MAIN_REUEST_MYSELT_UPDATE = "MAIN_REUEST_MYSELT_UPDATE";
    public final static String MAIN_REUEST_PRE_DOWNLAOD = "MAIN_REUEST_PRE_DOWNLAOD";
    /**
     * The two integer keys, 1016 and 1017, differ, so each names its own entry.
     */
    public static final int RequestTimeKey = 1016;
    public static final int SplashRequestTimeKey = 1017;


    public static final String KEY_SOFTUPDATE_DIALOG_NORMAL_SHOWCOUNT = "KEY_SOFTUPDATE_DIALOG_NORMAL_SHOWCOUNT";
    public static final String KEY_SOFTUPDATE_DIALOG_FOCUS_SHOWCOUNT = "KEY_SOFTUPDATE_DIALOG_FOCUS_SHOWCOUNT";
    public static final String KEY_SOFTUPDATE_NOTIFY_NORMAL_SHOWCOUNT = "KEY_SOFTUPDATE_NOTIFY_NORMAL_SHOWCOUNT";
    public static final String KEY_SOFTUPDATE_NOTIFY_FOCUS_SHOWCOUNT = "KEY_SOFTUPDATE_NOTIFY_FOCUS_SHOWCOUNT";

    /**
     * 软更对话框显示的次数
     */
    public static final String KEY_SOFTUPDATEDIALOG_SHOWTIMES = "key_softupdatedialog_showtimes";

    public static final String CACHE_AD_LOAD = "cache_ad_load";
}
