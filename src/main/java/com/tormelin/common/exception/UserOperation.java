package com.tormelin.common.exception;

/*
 * user operation codes written to the operation log
 */
public class UserOperation {
	
	/*
	 * main page(ViewStart) relevant operations here
	 */
	
	/**
	 * open pandareader application
	 */
	public static final int OPEN_PANDAREADER = 1;
	
	/**
	 * open library folder
	 */
	public static final int OPEN_LIBRARY = 4;
	
	/**
	 * open online zone
	 */
	public static final int OPEN_ZONE = 5;
	
	/**
	 * open magazine zone
	 */
	public static final int OPEN_MAGAZINE_ZONE = 6;
	
	/**
	 * open bookmark
	 */
	public static final int OPEN_BOOKMARK = 7;
	
	/**
	 * load message
	 */
	public static final int LOAD_MESSAGE = 8;
	
	/**
	 * last read
	 */
	public static final int LAST_READ = 9;
	
	/**
	 * search book
	 */
	public static final int BOOK_SEARCH = 10;
	
	
	/*
	 * pandareadershelf operations here
	 */
	
	/**
	 * check edition
	 */
	public static final int CHECK_EDITION = 11;
	
	/**
	 * call second menu
	 */
	public static final int SECOND_MENU = 12;
	
	/**
	 * user setting
	 */
	public static final int USER_SETTING = 13;
	
	/**
	 * show about information
	 */
	public static final int SHOW_ABOUT = 14;
	
	/**
	 * show pandareadershelf's first menu
	 */
	public static final int SHOW_FIRST_MENU = 15;
	
	
	/*
	 * book_broswer_chapter operations here
	 */
	
	/**
	 * open downloaded folder
	 */
	public static final int OPEN_DOWNLOAD_FOLDER = 25;
	
	/**
	 * open one txt file
	 */
	public static final int OPEN_TXT_FILE = 26;
	
	/**
	 * open readme file
	 */
	public static final int OPEN_README_FILE = 27;
	
	/**
	 * add bookmark
	 */
	public static final int ADD_BOOKMARK = 28;
	
	/**
	 * auto scroll
	 */
	public static final int AUTO_SCROLL = 29;
	
	/**
	 * pre chapter
	 */
	public static final int PRE_CHAPTER = 30;
	
	/**
	 * next chapter
	 */
	public static final int NEXT_CHAPTER = 31;
	
	/**
	 * search in chapter
	 */
	public static final int SEARCH_IN_CHAPTER = 32;
	
	/**
	 * jump in chapter
	 */
	public static final int JUMP_IN_CHAPTER = 33;
	
	/**
	 * setting in chapter
	 */
	public static final int SETTING_IN_CHAPTER = 34;
	
	/**
	 * more in chapter
	 */
	public static final int MORE_IN_CHAPTER = 35;
	
	/**
	 * smart split chapter in chapter
	 */
	public static final int SMART_SPLIT_CHAPTER_IN_CHAPTER = 36;
	
	/**
	 * back to contents
	 */
	public static final int BACK_TO_CONTENTS = 37;
	
	/**
	 * back in chapter
	 */
	public static final int BACK_IN_CHAPTER = 38;
	
	/**
	 * other chapter in chapter
	 */
	public static final int OTHER_CHAPTER_IN_CHAPTER = 39;
	
	/**
	 * chapter title pre chapter in chapter
	 */
	public static final int CHAPTER_TITLE_PRE_CHAPTER = 40;
	
	/**
	 * other chapter
	 */
	public static final int OTHER_CHAPTER = 41;
	
	/**
	 * chapter end next chapter
	 */
	public static final int CHAPTER_END_NEXT_CHAPTER = 42;
	
	/**
	 * auto scroll by page in chapter
	 */
	public static final int AUTO_SCROLL_BY_PAGE_IN_CHAPTER = 43;
	/**
	 * auto scroll by pixels in chapter
	 */
	public static final int AUTO_SCROLL_BY_PELS_IN_CHAPTER = 44;
	/**
	 * change skin
	 */
	public static final int CHANGE_SKIN = 45;
	/**
	 * change background image
	 */
	public static final int CHANGE_BACKGROUND_IMAGE = 46;
	/**
	 * change background color
	 */
	public static final int CHANGE_BACKGROUND_COLOR = 47;
	/**
	 * change text color
	 */
	public static final int CHANGE_TEXT_COLOR = 48;
	/**
	 * change text size
	 */
	public static final int CHANGE_TEXT_SIZE = 49;
	/**
	 * change text style
	 */
	public static final int CHANGE_TEXT_STYLE = 50;
	/**
	 * change text space horizontal
	 */
	public static final int CHANGE_TEXT_SPACE_HORIZONTAL = 51;
	/**
	 * change text space vertical
	 */
	public static final int CHANGE_TEXT_SPACE_VERTICAL = 52;
	/**
	 * change text to bold
	 */
	public static final int CHANGE_TEXT_TO_BOLD = 53;
	/**
	 * change text to underline
	 */
	public static final int CHANGE_TEXT_TO_UNDERLINE = 54;
	/**
	 * change text to italy
	 */
	public static final int CHANGE_TEXT_TO_ITALY = 55;
	/**
	 * change auto scroll speed 
	 */
	public static final int CHANGE_TEXT_TO_SCROLL_SPEED = 59;
	/**
	 * change keep one line
	 */
	public static final int CHANGE_KEEP_ONELINE = 60;
	/**
	 * accept the software update 
	 */
	public static final int ACCEPT_SOFTWARE_UPDATE = 61;
	/**
	 * cancel software update
	 */
	public static final int CANCEL_SOFTWARE_UPDATE = 62;
	
}
