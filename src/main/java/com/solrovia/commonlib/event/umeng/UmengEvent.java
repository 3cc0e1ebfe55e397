/*
 * Wraps MobclickAgent so that each call is first logged through LogUtil under the tag "umengevent"
 * and then forwarded, turning int event ids into decimal strings and long values into int. The
 * class keeps no state of its own.
 */
package com.solrovia.commonlib.event.umeng;

import android.content.Context;

import com.solrovia.commonlib.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEvent {

    public static void onResume(Context context) {
        LogUtil.i("umengevent", "onResume");
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        LogUtil.i("umengevent", "onPause");
        MobclickAgent.onPause(context);
    }

    public static void onEvent(Context context, String eventId) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, int eventId) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        // eventId + "" turns 10001 into "10001", the same id the String overload would send.
        MobclickAgent.onEvent(context, eventId + "");

    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * Only this overload logs each map entry before sending. A null map skips the logging loop and
     * is still passed on.
     */
    public static void onEvent(Context context, int eventId, Map<String, String> map) {
        LogUtil.i("umengevent", "eventId=" + eventId);

        if (map != null) {
            for (Map.Entry entry : map.entrySet()) {
                LogUtil.i("umengevent", entry.getKey() + "=" + entry.getValue());
            }
        }

        MobclickAgent.onEvent(context, eventId + "", map);

    }


    public static void onEventDuration(Context context, String eventId, int duration) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        MobclickAgent.onEventValue(context, eventId, null, duration);

    }

    public static void onEventDuration(Context context, String eventId, long duration) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        // The (int) cast keeps the low 32 bits, so a value above Integer.MAX_VALUE wraps, e.g.
        // 3000000000 is sent as -1294967296.
        MobclickAgent.onEventValue(context, eventId, null, (int) duration);

    }

    public static void onEventDuration(Context context, String eventId, Map<String, String> map, long duration) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        MobclickAgent.onEventValue(context, eventId, map, (int) duration);

    }

    public static void onEventRequestDuration(Context context, String eventId, long duration) {
        LogUtil.i("umengevent", "eventId=" + eventId);
        // Divides before casting and drops the remainder, so 2599 is sent as 25.
        MobclickAgent.onEventValue(context, eventId, null, (int) (duration / 100));

    }


    /**
     * Builds the one-entry map {"action": action} and goes through the String-id overload, so that
     * entry is not logged.
     */
    public static void onEventAd(Context context, String eventId, String action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        onEvent(context, eventId, map);
    }
}
