/*
 * Filters a directory walk by file type, minimum size and name text. Directories always pass so
 * the walk can descend. A file must first meet the size floor, and then one of four branches
 * decides the match, chosen by whether a type and a query were given. Names and the query are
 * lowercased before comparing, so the query match ignores case.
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
 * 搜索过滤器实现
 * 
 */
public class SmartSearchFileFilter implements FileFilter {

	private String type = null;
	private long size = 0;
	private String content = null;
	private String[] mFileTypeArray = null;
	private String[] mFileSizeArray = null;
	/**
	 * 构造函数
	 * 
	 * @param fileType
	 *            : 0 所有类型，其它:指定类型搜索
	 * @param fileSize
	 *            : 最小文件大小在search_file_size中的索引
	 * @param content
	 *            : 文件名包含的内容
	 */
	public SmartSearchFileFilter(int fileType,
			int fileSize, String content) {
		
		mFileTypeArray = ApplicationInit.baseContext.getResources().getStringArray(R.array.list_file);
		mFileSizeArray = ApplicationInit.baseContext.getResources().getStringArray(R.array.search_file_size);
		
		
		if(fileType != 0)
			type = mFileTypeArray[fileType];
	
		// fileSize indexes search_file_size, whose entry must parse as a long; a bad index or a
		// non-numeric entry throws here.
		size = Long.valueOf(mFileSizeArray[fileSize]);
		
		if(!TextUtils.isEmpty(content)){
			this.content = content;
		}
	}

	public boolean accept(File file) {
		if (file != null && file.exists()) {
			String fileName = file.getName();
			fileName = fileName.toLowerCase();
			if(file.isDirectory()) {
				return true;
			}
		
			// A floor of zero or less turns the size check off.
			if(size > 0) {
				if(file.length() < size)
					return false;
			}
			
			boolean isTag = false;
			
			if(TextUtils.isEmpty(type) && TextUtils.isEmpty(content)){
				for(String tagString : mFileTypeArray) {
					if (fileName.endsWith(tagString)) {
						if(file.length() >= size){
							isTag = true;
							break;
						}
					}
				}
			} else if(TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
				// With type null and content "abc", a file named "MyAbc.txt" becomes "myabc.txt".
				// If a listed suffix matches, the file's name without extension is searched for
				// "abc", and the file is accepted.
				for(String tagString : mFileTypeArray) {
					if (fileName.endsWith(tagString)) {
						if(file.length() >= size){
							
							String nameString = BookShelfUtil.getFileNameWithoutExt(fileName);
							if(!TextUtils.isEmpty(nameString)){
								if(nameString.indexOf(content.toLowerCase()) >= 0){
									isTag = true;
									break;
								}
							}
						}	
					}
				}
			} else if((!TextUtils.isEmpty(type) && TextUtils.isEmpty(content))){
				
				// type is compared as stored, so it must be lowercase to match.
				if (fileName.endsWith(type)) {
					if(file.length() >= size)
						isTag = true;
				}
			}else {
				String nameString = BookShelfUtil.getFileNameWithoutExt(fileName);
				// 其它，搜索指定文件类型	
				if (fileName.endsWith(type)) {
					if(file.length() >= size)
						if(!TextUtils.isEmpty(nameString)){
							if(nameString.indexOf(content.toLowerCase()) >= 0){
								isTag = true;
							}
						}
				}				
			}
			return isTag;	
		}
		return false;
	}

}
