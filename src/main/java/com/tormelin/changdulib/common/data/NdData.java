/*
 * Describes a message or notification item through getters for its title, text, picture resource,
 * category, priority, action and target object, plus a settable Drawable picture. It also defines
 * two sets of integer codes: action codes for what happens when the item is used, and category
 * codes for its kind.
 */
package com.tormelin.changdulib.common.data;

import android.graphics.drawable.Drawable;

public interface NdData {
	/**
	 * HINT and LASTREAD sit far above the small action and category values, so they cannot clash
	 * with either set.
	 */
	public static final int HINT = 10000; // 阅读分页中信息
	public static final int LASTREAD = 10001; // 阅读上次点击范围
	public static final int NO_ACTION = 0;  // 无操作
	public static final int DOWNLOAD_ACTION = 1; // 下载
	public static final int URL_ACTION = 2; // 打开url
	public static final int PLAY_ACTION = 3; // 启动播放器
	public static final int USE_ACTION = 4; // 启动填充器
	public static final int AUTOUPDATE_ACTION = 5; // 启动自动更新
	public static final int UPDATE_ACTION = 6; // 升级帐号
	
	/**
	 * Category codes returned by getCategory(). Their numbers overlap the action codes above, so
	 * the two sets must not be compared with each other.
	 */
	public static final int UPDATE = 1; // 可升级
	public static final int INFO = 2;	//消息
	public static final int AD = 3;		//广告
	public static final int BOOK = 4;	//书籍
	public static final int OTHER = 5;	//其它类型
	public static final int NEW_BOOK = 6;		//新书推荐
	public static final int READ = 7; // 读书提醒
	public static final int HOT_BOOK = 7;		//热销图书
	public static final int NEW_ZINE = 8;		//新书发布
	public static final int SUBSCRIBE_ZINE = 9;		//杂志被订
	public String getTitle();
	public String getText();
	public String getPicRes();
	public int getCategory();
	public int getPriority();
	public int getAction();
	public String getObj();
	public boolean isHasPic();
	public void setPic(Drawable pic);
	public Drawable getPic();
}
