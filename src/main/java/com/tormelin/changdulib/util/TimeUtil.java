/*
 * Formats the current local time as "yyyy-MM-dd HH:mm:ss", padding each part below 10 with a
 * leading zero.
 */
package com.tormelin.changdulib.util;

import java.util.Calendar;

public class TimeUtil {

    /**
     * 获取当前时间
     */
    public static String getTime() {

        Calendar car = Calendar.getInstance();
		String temp = car.get(Calendar.YEAR)+"";
		temp += "-";
		// Calendar.MONTH counts from 0, so index 2 becomes month 3 and is written "03". The year
		// is appended unpadded.
		int month = car.get(Calendar.MONTH) + 1;
		if(month < 10) {
			temp += "0"+month;
		}else {
			temp += month;
		}
		temp += "-";
		int day = car.get(Calendar.DAY_OF_MONTH);
		if(day < 10) {
			temp += "0"+day;
		}else {
			temp += day;
		}
		
		temp += " ";
		int hour = car.get(Calendar.HOUR_OF_DAY);
		if(hour < 10) {
			temp += "0"+hour;
		}else {
			temp += hour;
		}
		
		temp += ":";
		int minute = car.get(Calendar.MINUTE);
		if(minute < 10) {
			temp += "0"+minute;
		}else {
			temp += minute;
		}
		
		temp += ":";
		int second = car.get(Calendar.SECOND);
		if(second < 10) {
			temp += "0"+second;
		}else {
			temp += second;
		}
		return temp;
    }
}
