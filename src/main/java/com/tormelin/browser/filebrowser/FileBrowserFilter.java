/*
 * Accepts directories and existing files whose name ends with the given suffix, ignoring case, so
 * a listing shows that file type plus folders to descend into.
 */
package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * 自定义文件搜索过滤器
 * <p>
 * 仅过滤指定文件类型，忽略大小写
 * 
 */
public class FileBrowserFilter implements FileFilter {

	/**过滤标记*/
	private String tagFile;
	
	/***
	 * 构造函数
	 * @param tagFile 文件后缀
	 */
	public FileBrowserFilter(String tagFile) {
		this.tagFile = tagFile;
	}

	public boolean accept(File file) {
		
		if (file != null && file.exists()) {
			String fileName = file.getName();
			fileName = fileName.toLowerCase();
			if(file.isDirectory() || fileName.endsWith(tagFile.toLowerCase())) {
				return true;
			}
		}
		
		return false;
	}
}
