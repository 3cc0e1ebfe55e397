/*
 * Holds shared constants for the favorites labels: file-type codes, the bundle keys that pass
 * book, chapter and selection data between screens, and options-menu ids.
 */
package com.tormelin.favorite;

import com.tormelin.label.Label;

/**
 * 收藏夹
 */
public class NdDataLabel extends Label {
	public final static int IMG = 2;
	public final static int ZIP = 3;
	public final static int HTML = 4;
	public final static int CHM = 5;
	public final static int NDB = 6;
	public final static int NDB1_ONLINE = 7;
	public final static int EPUB = 8;
	/**
	 * BookNoteEditListActivity fills this key with the ids string, while the bookmark label reads
	 * the book and chapter keys.
	 */
	public static final String KEY_CODE_IDS = "ids";// 所有选中的主键
	public static final String KEY_CODE_URL = "url";
	public static final String KEY_CODE_BOOKID = "bookID";// 书籍ID
	public static final String KEY_CODE_BOOKNAME = "bookName";// 书名
	public static final String KEY_CODE_CHAPTERINDEX = "chapterIndex";// 当前章节索引
	public static final String KEY_CODE_CHAPTERNAME = "chapterName";//章节名

	public static final int TXT = 0;
	/**
	 * BookMarkDetailLabel handles MENU_CLEAR by confirming and then deleting all bookmarks of the
	 * book.
	 */
	public final static int MENU_CLEAR = 999;

	/**
	 * 选择删除
	 */
	public final static int MENU_SELETE = 997;

	/**
	 * 删除
	 */
	public final static int MENU_DELETE = 998;

	/**
	 * 取消
	 */
	public final static int MENU_CANCEL = 996;

}
