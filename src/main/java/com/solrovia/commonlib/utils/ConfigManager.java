package com.solrovia.commonlib.utils;

import android.content.Context;
import android.util.Log;

import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.constants.ConfigParameter;
import com.taldatec.bridge.changdupay.protocol.base.PayConst;
import com.taldatec.net.data.constants.Constants;
import com.tormelin.changdulib.constant.LibConstants;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Reads the app's settings, the asset CONFIG_FILE (a java properties file), at start. A key named
 * like a field of ConfigParameter sets that field. BASE_URL, BASE_URL_ABROAD and APP_SELF_URI set
 * the server addresses of Constants; API_URL and APP_SELF_URL follow them unless given too.
 * PAY_URL and ANALYTICS_URL set the pay server and the analytics report address; the reader
 * library's protocol host follows API_URL.
 * Keys the file lacks keep their built-in values.
 */
public class ConfigManager {

    public static final String CONFIG_FILE = "config.properties";
    private static final String TAG = "ConfigManager";

    private static ConfigManager mInstance;

    public static synchronized ConfigManager getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigManager();
        }
        return mInstance;
    }

    public void readProperFile(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "no " + CONFIG_FILE + ", built-in settings stay: " + e);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
        for (Field field : ConfigParameter.class.getFields()) {
            int mod = field.getModifiers();
            String value = properties.getProperty(field.getName());
            if (value != null && Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == String.class) {
                try {
                    field.set(null, value.trim());
                } catch (IllegalAccessException ignore) {
                }
            }
        }
        String baseUrl = properties.getProperty("BASE_URL");
        if (baseUrl != null) {
            Constants.BASE_URL = baseUrl.trim();
            Constants.API_URL = Constants.BASE_URL + "/api.aspx";
        }
        String apiUrl = properties.getProperty("API_URL");
        if (apiUrl != null) {
            Constants.API_URL = apiUrl.trim();
        }
        String abroadUrl = properties.getProperty("BASE_URL_ABROAD");
        if (abroadUrl != null) {
            Constants.BASE_URL_ABROAD = abroadUrl.trim();
        }
        String selfUri = properties.getProperty("APP_SELF_URI");
        if (selfUri != null) {
            Constants.APP_SELF_URI = selfUri.trim();
            Constants.APP_SELF_URL = Constants.APP_SELF_URI + "/checkupdate.ashx";
        }
        String selfUrl = properties.getProperty("APP_SELF_URL");
        if (selfUrl != null) {
            Constants.APP_SELF_URL = selfUrl.trim();
        }
        // the reader library's protocol, the pay server and the analytics reports follow the setting too
        LibConstants.setNewHost(Constants.API_URL);
        String payUrl = properties.getProperty("PAY_URL");
        if (payUrl != null) {
            PayConst.PAY_URL = payUrl.trim();
        }
        String analyticsUrl = properties.getProperty("ANALYTICS_URL");
        if (analyticsUrl != null) {
            MoboAnalyticsEvent.setReportUrl(analyticsUrl.trim());
        }
    }
}
