/*
 * Static helpers shared across the library: reading and caching the channel ID, storing the
 * auto-login session and a history-changed flag, copying assets to disk, lenient number parsing,
 * MD5 hex digests, locale and screen-size lookups, string trimming and filtering, and
 * human-readable file sizes. The channel, session and history methods all use the same private
 * "changdu_setting" preferences file, so their keys live side by side. Each write uses commit(),
 * which writes synchronously before returning.
 */
package com.tormelin.changdulib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 公共方法
 *
 */
public class Utils {
	public static final String CODE_RO_PURCHASE_NO_HINT = "ro_purchasenohint";
	private Utils() {
	}

	/**
	 * 获取渠道号
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context) {
		// The value from channel.ini is cached in preferences on the first successful read, so
		// later calls skip the asset entirely.
		SharedPreferences share = context.getSharedPreferences("changdu_setting", context.MODE_PRIVATE);
		String channelID = share.getString("channelId", null);
		if (channelID != null) {
			return channelID;
		}
		// This default is returned when the asset is missing or unreadable, and it is not cached,
		// so the next call tries the asset again. An empty asset makes read return -1, so the new
		// String call throws and the default is kept.
		channelID = "00000000";
		try {
			InputStream is = context.getAssets().open("channel.ini");
			byte[] buffer = new byte[256];
			int ret;
			try {
				ret = is.read(buffer);
			} finally {
				is.close();
			}
			String str = new String(buffer, 0, ret);
			channelID = str;
			SharedPreferences.Editor editor = share.edit();
			editor.putString("channelId", channelID);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelID;
	}

	/**
	 * 更新自动登录session
	 * 
	 * @param session
	 */
	public static synchronized void saveAutoLoginSession(String session, Context context) {
		SharedPreferences share = context.getSharedPreferences("changdu_setting", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("AutoLoginSession", session);
		editor.commit();
	}
	
	/**
	 * 取sd卡路径
	 * */
	public static String getPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * 获取自动登录session
	 */
	public static synchronized String getAutoLoginSession(Context context) {
		SharedPreferences share = context.getSharedPreferences("changdu_setting", context.MODE_PRIVATE);
		return share.getString("AutoLoginSession", null);
	}

	/**
	 * 文件copy
	 * 
	 * @param context
	 * @param resName
	 * @param dstFileName
	 * @throws IOException
	 */
	public static void copyFromAssets(Context context, String resName, String dstFileName) throws IOException {
		// ------------------复制文件-------------------
		InputStream myInput;
		// myOutput stays null until the destination opens, so the finally block closes only the
		// streams that were actually opened.
		OutputStream myOutput = null;
		myInput = context.getAssets().open(resName);
		try {

		File file = new File(dstFileName);
		if (!file.exists()) {
			try {
				// If this throws (for example, a path with no parent makes getParentFile return
				// null), the copy is skipped silently. The finally block still closes the asset
				// stream.
				file.getParentFile().mkdirs();
			} catch (Exception e) {
				return;
			}
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// FileOutputStream truncates an existing destination, so the asset always replaces the
		// file's previous contents.
		myOutput = new FileOutputStream(dstFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) != -1) {
			myOutput.write(buffer, 0, length);
		}

		} finally {
			// Close the streams
			myInput.close();
			if (myOutput != null) {
				myOutput.close();
			}
		}
	}

	/**
	 * 
	 * 获取int的回调时的返回值
	 * 
	 * @param i
	 *            要转换成int
	 * @param defaultValue
	 *            转换失败后的默认值
	 */
	public static int getInteger(String i, int defaultValue) {
		try {
			// Integer.parseInt throws on null, empty or out-of-range text, so each of these
			// returns defaultValue.
			return Integer.parseInt(i);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * 获取long的回调时的返回值
	 * @param i 要转换成long
	 * @param defaultValue 转换失败后的默认值
	 */
	public static long getLong(String i, long defaultValue){
		try {
			return Long.parseLong(i);
		} catch (Exception e) {
		}
		
		return defaultValue;
	}
	

	/**
	 * md5加密
	 * @param pwd
	 * @return
	 */
	public static String md5(String pwd) {
		try {
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that encoding.
			md5.update(pwd.getBytes());
			return bytes2Hex(md5.digest());

		} catch (final NoSuchAlgorithmException e) {
		}
		return null;
	}

	private static String bytes2Hex(byte[] bts) {
		String des = "";
		String hex = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF turns a negative byte into 0..255. A single-digit result is
			// left-padded, so 0x0A becomes "0a" and the output is always two characters per byte.
			hex = (Integer.toHexString(bts[i] & 0xFF));
			if (hex.length() == 1) {
				des += "0";
			}
			des += hex;
		}
		return des;
	}
	
	/**
	 * 获取现在用的语言,先适配中英文 
	 * @return zh（简体中文） en（英语）
	 */
	public static String getLanguage(){
		Locale locale = Locale.getDefault();
		// Any English locale, whatever its country, yields "en". zh_CN and every other locale fall
		// through to "zh".
		if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
			return Locale.ENGLISH.getLanguage();
		}else if(locale.equals(Locale.SIMPLIFIED_CHINESE)){
			return Locale.SIMPLIFIED_CHINESE.getLanguage();
		}
		return Locale.SIMPLIFIED_CHINESE.getLanguage();
	}
	
   
	public static Drawable getUserGradeDrawable(int grade, Context context) {
		try {
			WindowManager manage = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
			Display display = manage.getDefaultDisplay();
			int height = display.getHeight();
			int width = display.getWidth();
			String path = null;
			// The small asset folder is used only when height is at most 480 and width at most
			// 320. For example, 480x320 loads "usergradesmall/3.png", while 800x480 loads
			// "usergrade/3.png". Any failure, including a missing grade image, returns null.
			if (height > 480 || width > 320){
				path = "usergrade/" + grade + ".png";
			}
			else
				path = "usergradesmall/" + grade + ".png";
			InputStream in = context.getAssets().open(path);
			try {
				return Drawable.createFromStream(in, null);
			} finally {
				in.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

    public static void setHistoryChangedState(boolean state,Context context){
    	if (context == null) {
			return;
		}
    	SharedPreferences share = context.getSharedPreferences("changdu_setting", context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("historychangestate", state);
		editor.commit();
    }
	
    public static boolean getHistoryChangeState(Context context){
    	SharedPreferences share = context.getSharedPreferences("changdu_setting", context.MODE_PRIVATE);
    	return share.getBoolean("historychangestate", false);
    }
    
	public static void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回字符串的位置
	 * @param str 要查找的字符串
	 * @param strlist 要查找的字符串列表
	 * @return str的在列表中索引，找不到或出错则返回-1
	 */
	public static int getStringPosition(String str,ArrayList<String> strlist){
		if (strlist == null || str == null) {
			return -1;
		}
		
		int count = strlist.size();
		for (int i = 0; i < count; i++) {
			if (strlist.get(i).equals(str)) {
				return i;
			}
		}
		return -1;
	}
	
	//0~8随机数
	public static int getRandomNumberBetween0To8(){
		// Math.random() is in [0,1), so the product is in [0,9), and truncation gives 0 through 8
		// inclusive.
		return (int)(Math.random() * 9);
	}
	
	/**
	 * 特殊字符过滤
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String fileNameFilter(String str) throws PatternSyntaxException {   
	    // Only these six characters are removed, and trim() then strips ASCII whitespace. For
	    // example, "a:b?.txt " becomes "ab.txt".
	    String regEx="[:*?<>|]";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.replaceAll("").trim();   
	}  
	
	/**
	 * 去除首尾的全角和半角空格，返回去除后的字符串
	 * @param str
	 * @return
	 */
	public static String trim(String str) {
		int start = 0;
		while (start <= str.length()-1 && (str.charAt(start) == ' ' || str.charAt(start) == '　')){
			start++;
		}
		if (start >= str.length())
			return "";
		
		int end = str.length()-1;
		while (end >= start && (str.charAt(end) == ' ' || str.charAt(end) == '　'))
			end--;
		
		if (end < start)
			return "";
		
		// When nothing was trimmed, the same instance is returned rather than a substring.
		if (start == 0 && end == str.length()-1)
			return str;
		
		return str.substring(start, end+1);
	}
	
	public static boolean containTitleMarks(String name){
		return name.contains("《") && name.contains("》");
	}
	
	/**
	 * 判断string是否以数组中任意元素结尾
	 * */
	public static boolean checkEndsWithInStringArray(String str, String[] array) {
		if (str == null) {
			return false;
		} else {
			for (String item : array) {
				// Only str is lower-cased, so the suffixes in array must already be lower-case to
				// match. For example, "A.TXT" matches ".txt" but not ".TXT".
				if (str.toLowerCase().endsWith(item)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**获取文件大小格式*/
	public static String parseLong(long l){
		if (l < 1024) {
			return l + "B";
		}
		
		long kb = l / 1024;
		if (kb < 1024) {
			// Each tier divides the truncated count from the tier below. For example, 1536 gives
			// 1536/1024F = 1.5, which becomes "1.5KB", and 2048 gives "2KB".
			return format(l/1024F) + "KB";
		}
		
		long mb = kb / 1024;
		if (mb < 1024) {
			return format(kb/1024F) + "MB";
		}else{
			// There is no tier above GB, so very large sizes show as a GB count of 1024 or more.
			return format(mb/1024F) + "GB";
		}
	}
	
	/**
	 * Truncates rather than rounds. With at most two integer digits it keeps up to two decimals,
	 * so 1.0742188 becomes "1.07". A result ending in ".0" drops its fraction, so 2.0 becomes "2".
	 * With three or more integer digits the fraction is dropped, so 100.5 becomes "100".
	 */
	private static String format(double changeNum){
		String d = String.valueOf(changeNum);
		int index = d.indexOf('.');
		if (index == -1) {
			return d;
		}
		if (index == 0) {
			d = "0" + d;
		}
		
		if (!d.endsWith(".0") && index < 3) {
			int offSet = index+3;
			return d.length() < offSet ? d : d.substring(0, offSet);
		}
		
		return d.substring(0, index);
	}
	
	
	
	/**
	 * 字符串转化为int
	 * @param str
	 * @return 成功则返回转化后的值，否则返回0
	 */
	public static int getInt(String str){
		if(str == null)		{
			return 0;
		}
		try	{
			return Integer.parseInt(str);
		}catch (Exception e) {
		}
		return 0;
 	}

	/**
	 * 获取当前正在运行的最上层Activity的类名
	 */
	public static String getTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requesting one task returns only the foreground task, so the result is the class name of
		// that task's top activity.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		if (runningTaskInfo != null && !runningTaskInfo.isEmpty())
			return runningTaskInfo.get(0).topActivity.getClassName();
		else
			return null;
	}
}
