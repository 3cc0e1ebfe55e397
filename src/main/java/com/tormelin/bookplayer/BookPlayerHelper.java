/*
 * Static accessors for playback settings kept as SharedPreferences in the private "setting" file
 * of ApplicationInit.baseContext. Each getter falls back to a built-in default when its key is
 * absent, and each setter commits synchronously, so the value is stored when the call returns.
 * checkEnv migrates older stored settings and writes a marker so later calls skip it;
 * setDefaultSetting restores only mode, player index and speed.
 */
package com.tormelin.bookplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.StorageUtils;

public class BookPlayerHelper {
	/**
	 * No instances; all members are static.
	 */
	private BookPlayerHelper() {
	}
	
	private static final String NAME_CONFIG = "setting";

	public static final int BOOK_PLAY_MODE_READING_ONLINE = 0;

	public static final int BOOK_PLAY_MODE_READING_LOCAL = 1;

	private static final String KEY_BOOKPLAY_MODE = "bookPlayMode";

	private static final int DEFAULT_BOOK_PLAY_MODE = BOOK_PLAY_MODE_READING_LOCAL;

	public static int getBookPlayMode() {
		// Each call fetches the preferences afresh, so ApplicationInit.baseContext must be set
		// before any accessor runs.
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		return sp.getInt(KEY_BOOKPLAY_MODE, DEFAULT_BOOK_PLAY_MODE);
	}

	public static void setBookPlayMode(int bookPlayMode) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt(KEY_BOOKPLAY_MODE, bookPlayMode);
		// commit writes on the calling thread before returning.
		e.commit();
	}

	private static final String KEY_BOOKPLAY_SIMULATE_TYPE = "bookPlaySimulateType";

	/**
	 * Also written by checkEnv during migration.
	 */
	private static final int DEFAULT_BOOK_PLAY_SIMULATE_TYPE = 1;

	public static int getBookPlaySimulateType() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		return sp.getInt(KEY_BOOKPLAY_SIMULATE_TYPE,
				DEFAULT_BOOK_PLAY_SIMULATE_TYPE);
	}

	public static void setBookPlaySimulateType(int bookPlaySimulateType) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt(KEY_BOOKPLAY_SIMULATE_TYPE, bookPlaySimulateType);
		e.commit();
	}

	private static final String KEY_BOOKPLAYER_INDEX = "bookPlayerIndex";

	private static final int DEFAULT_BOOK_PLAYER_INDEX = 0;

	public static int getBookPlayerIndex() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		return sp.getInt(KEY_BOOKPLAYER_INDEX, DEFAULT_BOOK_PLAYER_INDEX);
	}

	public static void setBookPlayerIndex(int bookPlayerIndex) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt(KEY_BOOKPLAYER_INDEX, bookPlayerIndex);
		e.commit();
	}

	private static final String KEY_BOOKPLAY_SPEED = "bookPlaySpeed";

	/**
	 * Used when no speed has been saved, and by setDefaultSetting.
	 */
	private static final int DEFAULT_BOOK_PLAY_SPEED = 50;

	public static int getBookPlaySpeed() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		return sp.getInt(KEY_BOOKPLAY_SPEED, DEFAULT_BOOK_PLAY_SPEED);
	}

	public static void setBookPlaySpeed(int bookPlaySpeed) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt(KEY_BOOKPLAY_SPEED, bookPlaySpeed);
		e.commit();
	}

	/**
	 * Leaves the simulate type, role names, convert date and select-first flag as they are.
	 */
	public static void setDefaultSetting() {
		setBookPlayMode(DEFAULT_BOOK_PLAY_MODE);
		setBookPlayerIndex(DEFAULT_BOOK_PLAYER_INDEX);
		setBookPlaySpeed(DEFAULT_BOOK_PLAY_SPEED);
	}
	
	/**
	 * 获取讯飞语音apk的完整路径
	 */
	public static String getIflytekApkPath() {
		// Builds "/<third-software label>/<iflytek2 string>.apk" from string resources and passes
		// it to StorageUtils.getAbsolutePathIgnoreExist.
		return StorageUtils.getAbsolutePathIgnoreExist("/" +  ApplicationInit.baseContext.getString(R.string.label_third_software) +
				 '/' + ApplicationInit.baseContext.getString(R.string.iflytek2) + ".apk");

	}
	
	private static final String KEY_CONVERT_DATE = "convert_date";
	
	/**
	 * 获取当读转换的日期
	 * 
	 * @return 转换日期字符串
	 */
	public static String getChangduConvertData()
	{
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(NAME_CONFIG, Context.MODE_PRIVATE);
		
		// Returns an empty string until a date has been saved.
		return sp.getString(KEY_CONVERT_DATE, "");
	}
	
	/**
	 * 将当读转换的日期保存
	 */
	public static void setChangduConvertData(String convertDate)
	{
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putString(KEY_CONVERT_DATE, convertDate);
		e.commit();
	}
	
	/**
	 * Shared default for both the online and the local role name.
	 */
	public static final String KEY_BOOKPLAY_DEFAULT_NAME = "xiaoyan";
	
	private static final String KEY_BOOKPLAY_ONLINE_ROLENAME = "bookPlayOnlineRoleName";
	
	/**
	 * 在线播放的角色名称
	 */
	public static String getOnlinePlayRoleName() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		return sp.getString(KEY_BOOKPLAY_ONLINE_ROLENAME, KEY_BOOKPLAY_DEFAULT_NAME);
	}

	public static void setOnlinePlayRoleName(String roleName) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putString(KEY_BOOKPLAY_ONLINE_ROLENAME, roleName);
		e.commit();
	}
	
	private static final String KEY_BOOKPLAY_LOCAL_ROLENAME = "bookPlayLocalRoleName";
	
	/**
	 * 本地播放的角色名称
	 */
	public static String getLocalPlayRoleName() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		return sp.getString(KEY_BOOKPLAY_LOCAL_ROLENAME, KEY_BOOKPLAY_DEFAULT_NAME);
	}

	public static void setLocalPlayRoleName(String roleName) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putString(KEY_BOOKPLAY_LOCAL_ROLENAME, roleName);
		e.commit();
	}
	
	private static final String KEY_BOOKPLAY_SELECT_FIRST_SET = "bookPlaySelectFirstSet";

	/**
	 * 选择后,首次选定已设置
	 */
	public static boolean hasBookPlayerSelectFirst() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		// Presence of the key alone decides the result; the stored int is not compared.
		return sp.contains(KEY_BOOKPLAY_SELECT_FIRST_SET);
	}

	public static void setBookPlayerSelectFirst() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt(KEY_BOOKPLAY_SELECT_FIRST_SET, 1);
		e.commit();
	}
	
	private static final String KEY_BOOKPLAY_LOCAL = "bookPlayLocal";

	/**
	 * Same value as BOOK_PLAY_MODE_READING_LOCAL, so migrating to LOCAL_XUNFEI stores the
	 * local-reading mode.
	 */
	public static final int LOCAL_XUNFEI = 1;

	/**
	 * 更新播放的环境
	 */
	public static synchronized void checkEnv(Context context) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
				NAME_CONFIG, Context.MODE_PRIVATE);
		// -200 is both the default for a missing key and the marker written below, so migration
		// runs only when a different, older value is stored.
		int id = sp.getInt(KEY_BOOKPLAY_LOCAL, -200);
		if (id != -200) {
			int oldPlayMode = getBookPlayMode();
			// Migration resets the simulate type to its default whatever mode is kept.
			setBookPlaySimulateType(DEFAULT_BOOK_PLAY_SIMULATE_TYPE);

			// 旧配置为在线朗读时保留在线朗读
			if (oldPlayMode == BOOK_PLAY_MODE_READING_ONLINE) {
				// Writes back the value just read; a stored mode other than 0 or 257 is left
				// unchanged.
				setBookPlayMode(BOOK_PLAY_MODE_READING_ONLINE);
			} else if (oldPlayMode == 257) {
				// 旧配置的本地朗读模式转为新的本地朗读
				setBookPlayMode(LOCAL_XUNFEI);
			}

		}
		// 保存标记，说明现在的配置是新的
		Editor e = sp.edit();
		// Written on every call, so the next call reads -200 and skips migration.
		e.putInt(KEY_BOOKPLAY_LOCAL, -200);
		e.commit();
	}

}
