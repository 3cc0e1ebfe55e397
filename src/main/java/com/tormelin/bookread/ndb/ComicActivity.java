package com.tormelin.bookread.ndb;

/**
 * Plain int codes compared by value, so the three must stay distinct.
 */
public class ComicActivity {
	/**
	 * 章节阅读菜单：点击下一章
	 */
	public static final int MENU_NEXT = 2;
	/**
	 * 章节阅读菜单：点击上一章
	 */
	public static final int MENU_PREVIOUS = 1;
	/**
	 * 章节阅读菜单：不执行操作
	 */
	public static final int MENU_NONE = 0;
}
