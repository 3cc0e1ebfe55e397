/*
 * Holds one app update offer. init fills a default name, turns updateAtOnce into forceUpdate,
 * reformats updateTime for display and stores the force flag in preferences.
 */
package com.taldatec.changduvoice.appupdate;

import android.content.Context;
import android.text.TextUtils;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUpdateInfo implements Serializable {
	private static final long serialVersionUID = -2267218930601037134L;

	public boolean forceUpdate = false;// 是否强制更新
	public String identifier = "";
	public String name = "";
	public int versionCode;// 版本
	public String versionName;
	public String updateContent;// 更新内容
	public long size;
	public String fileUrl;
	public String iconUrl;

	public int updateType;
	public int updateAtOnce;// 是否强制更新
	public int isManualUpdate;
	public String updateTime;
	public String md5;
	public int showupdate;

	public boolean isFromNotification = false;
	public boolean isAboutPageSelfUpdate = false;

	/**
	 * Does nothing with a null context. updateAtOnce of 1 only ever sets forceUpdate to true,
	 * never back to false. The flag is stored under FORCE_UPDATE_QUEST even when a step in the try
	 * block throws.
	 */
	public void init(Context context) {
		if (context == null) {
			return;
		}
		try {
			if (updateAtOnce == 1) {
				forceUpdate = true;
			}
			if (TextUtils.isEmpty(name)) {
				name = context.getString(R.string.voice_app_name);
			}
			if (!TextUtils.isEmpty(updateTime)) {
				// A time that does not match yyyy-MM-dd HH:mm throws here and stays unchanged; the
				// name and flag set above keep their new values.
				SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = sdfSource.parse(updateTime);
				SimpleDateFormat sdfOnline = new SimpleDateFormat("yyyy.MM.dd");
				updateTime = sdfOnline.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferenceUtil.putBoolean(context, "FORCE_UPDATE_QUEST", forceUpdate);
	}
}
