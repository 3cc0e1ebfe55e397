/*
 * Accepts directories, and files whose lowercased name ends with a suffix from the list_file
 * resource and whose name without extension contains the search text, ignoring case.
 */
package com.tormelin.browser.filebrowser;

import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * 自定义文件搜索过滤器
 * 
 */
public class FileSearchFilter implements FileFilter {
	/**搜索条件*/
	private String content = null;
	private String[] tagArrays = null;

	public FileSearchFilter(String content){
		tagArrays = ApplicationInit.baseContext.getResources().getStringArray(R.array.list_file);
		if(TextUtils.isEmpty(content)){
			// Every name contains the empty string, so an empty query would match each listed
			// file; rejecting it here prevents that.
			throw new IllegalArgumentException("the 'content' is null or empty");
		}
		this.content = content;
	}
	
	@Override
	public boolean accept(File file) {
		if (file != null && file.exists()) {
			String fileName = file.getName();
			fileName = fileName.toLowerCase();
			if(file.isDirectory()) {
				return true;
			}
			
			for(String tagString : tagArrays) {
				// Suffixes are compared against the lowercased name, so only lowercase entries in
				// list_file can match.
				if(fileName.endsWith(tagString)){
					String nameString = BookShelfUtil.getFileNameWithoutExt(fileName);
					if(!TextUtils.isEmpty(nameString)){
						if(nameString.indexOf(content.toLowerCase()) >= 0){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
