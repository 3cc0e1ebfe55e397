/*
 * Accepts directories and files whose lowercased name ends with any suffix in the list_image
 * resource, so image folders can be walked and counted.
 */
package com.tormelin.browser.filebrowser;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * 搜索过滤器实现
 * 
 */
public class SearchImageFileFilter implements FileFilter {

	private String type = null;
	private String[] mFileTypeArray = null;

	public SearchImageFileFilter(int fileType,int fileSize, String content) {
		
		mFileTypeArray = ApplicationInit.baseContext.getResources().getStringArray(R.array.list_image);
		
		// A nonzero fileType must be a valid index into list_image, or this throws
		// ArrayIndexOutOfBoundsException.
		if(fileType != 0)
			type = mFileTypeArray[fileType];
	}

	public boolean accept(File file) {
		
		if (file != null && file.exists()) {
			String fileName = file.getName();
			fileName = fileName.toLowerCase();
			if(file.isDirectory()) {
				return true;
			}
			// The name is lowercased, so only lowercase suffix entries can match.
			for(String tagString : mFileTypeArray) {
				if(fileName.endsWith(tagString)){
						return true;
				}
			}
		}
		return false;
	}

}
