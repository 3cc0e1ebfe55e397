package com.tormelin.browser.filebrowser;

import com.tormelin.PackCompatConfig;

public class FileBrowser {
	public final static String PRE_ROOT_PATH = PackCompatConfig.PRE_ROOT_PATH;
	
	// 相对目录
	public static final String RELATIVE_PATH_SKIN = "skin/";
	public static final String RELATIVE_PATH_DOWNLOAD = "download/";
	public static final String RELATIVE_PATH_TEMPORARY = "temp/";
}
