package com.solrovia.commonlib.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour up; negative counts as 0.
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * Seconds split into two-digit hours, minutes and seconds, in that order.
     */
    public static String[] secondToTime(int second) {
        if (second < 0) {
            second = 0;
        }
        return new String[]{
                String.format(Locale.US, "%02d", second / 3600),
                String.format(Locale.US, "%02d", second % 3600 / 60),
                String.format(Locale.US, "%02d", second % 60)};
    }
}
