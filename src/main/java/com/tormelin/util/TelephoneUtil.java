/*
 * Static helpers that read device, Wi-Fi and call state through system services, pull a tag's text
 * out of an XML string, and keep boolean and float values in the SYSTEM_SETTING shared
 * preferences. Every method except the XML ones reaches the system through
 * ApplicationInit.baseContext, so that context must be set before they are called.
 */
package com.tormelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.NDBUtil;

public class TelephoneUtil {

	public final static String SIM_STATE_ABSENT = "0";
	public final static String SIM_STATE_READY = "1";

	public static String getIMEI(){
		
		return NDBUtil.getSerialNumber(ApplicationInit.baseContext);
	}

	public static String getIMSI() {
		TelephonyManager manager = (TelephonyManager) ApplicationInit.baseContext.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty subscriber id is turned into null, so callers get null both when none is
		// available and when it is empty.
		String imsi = manager.getSubscriberId();
		if ("".equals(imsi))
			return null;
		else
			return imsi;
	}
	/**
	 * xml解析
	 * @param xml
	 * @param tag
	 */
	static public String getXMLValueByTag(String xml, String tag) {
		if (xml == null || xml.equals(""))
			return null;
		// The search is case-insensitive, but the substring is cut from the original text, so the
		// value keeps its case. For "<r><SessionId>ab12</SessionId></r>" with tag "sessionid", the
		// open tag is at 3, so pos1 = 3+9+2 = 14. The close tag is at 18, giving "ab12". If the
		// open or close tag is missing, null is returned.
		int pos1 = xml.toLowerCase()
				.indexOf("<" + tag.toLowerCase() + ">");
		if (pos1 < 0)
			return null;
		pos1 += tag.length() + 2;
		int pos2 = xml.toLowerCase().indexOf(
				"</" + tag.toLowerCase() + ">", pos1);
		if (pos2 < 0)
			return null;
		return xml.substring(pos1, pos2);
	}
	static public String getSessionId(String xml){
		// Reads the text between sessionid tags in any letter case, or returns null if the tags
		// are absent.
		return TelephoneUtil.getXMLValueByTag(xml, "sessionid");
	}

	public static boolean storeBooleanPropInfo(String propName,boolean value) {
		SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", 0);
		// commit writes synchronously. If it reports failure, true is still returned when the key
		// already exists, and that key may then hold an older value.
		boolean result = preferences.edit().putBoolean(propName, value).commit();
		if (result)
			return true;
		else if (preferences.contains(propName))
			return true;
		else
			return false;
	}
	
	public static boolean getBooleanPropInfo(String key){
		SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", 0);
		return preferences.getBoolean(key, false);
	}
	
	public static boolean storeFloatPropInfo(String propName, float value){
		SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", 0);
		// The stored value is a running total: with 1.5 stored and a value of 2, 3.5 is written. A
		// missing key counts as 0.
		float oldValue = getFloatPropInfo(propName);
		boolean result = preferences.edit().putFloat(propName, oldValue + value).commit();
		if (result)
			return true;
		else if (preferences.contains(propName))
			return true;
		else
			return false;
	}
	
	public static boolean clearFloatPropInfo(String propName){
		SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", 0);
		// Clearing writes 0 rather than removing the key, so later additions start from 0.
		boolean result = preferences.edit().putFloat(propName, 0).commit();
		if (result)
			return true;
		else if (preferences.contains(propName))
			return true;
		else
			return false;
	}
	
	public static float getFloatPropInfo(String key){
		SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", 0);
		return preferences.getFloat(key, 0);
	}
	
	/** 
	 * Wi-Fi是否可用 
	 */  
	public static boolean isWifiEnable() {  
	        WifiManager wm = (WifiManager) ApplicationInit.baseContext.getSystemService(Context.WIFI_SERVICE);  
	        // Only WIFI_STATE_ENABLED counts; the enabling, disabling, disabled and unknown states
	        // all return false.
	        return wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;  
	} 
	
	/**
	 * 当前设备是否在网电或处于通话状态
	 */
	public static boolean isPhoneInUse() {
		boolean isInuse = false;
        try {  
        	// The call state comes from the internal ITelephony interface found through
        	// ServiceManager. A null binder, an exception or an Error such as a missing class
        	// leaves the result false, and ringing and off-hook both count as in use.
        	ITelephony it = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
            if (it != null) {  
                isInuse = it.getCallState() != TelephonyManager.CALL_STATE_IDLE;  
            }  
        } catch (Exception e) {  
        	e.printStackTrace();
        } catch (Error e) {  
        	e.printStackTrace();
        }
    
        return isInuse;  
	}    
}
