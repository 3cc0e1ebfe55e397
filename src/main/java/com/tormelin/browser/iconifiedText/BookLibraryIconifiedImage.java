/*
 * Describes one entry of the image browser list: its name and path, plus the uppercased extension,
 * modification time and size of a regular file, all captured when the entry is built. The second
 * line shown under the name is computed live from disk: a folder gets a count via
 * SearchImageFileFilter and a file gets a formatted size. The caller sets the selection state and
 * id.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;

import com.dravonia.lib.R;
import com.tormelin.browser.filebrowser.SearchImageFileFilter;
import com.tormelin.util.Utils;

import java.io.File;
import java.io.FileFilter;

public class BookLibraryIconifiedImage  {
	
	private String type = null;
	private String fileName = null;
	private String absolutePath;
	private int id = -1;
	private boolean isSelectedItem = false;
	private boolean isFile = false;
	private long fileCreateTime = 0;
	private  long fileSize = 0;

	private FileFilter fileFilter = new SearchImageFileFilter(0,0,null);
	
	public BookLibraryIconifiedImage(String fileName){
		this.fileName = fileName;
		// For "photo.jpg", ext_idx is 6 and type becomes "JPG"; with no dot, lastIndexOf gives -1,
		// so ext_idx is 0 and the whole name is uppercased.
		int ext_idx = this.fileName.lastIndexOf('.') + 1;
		this.type = this.fileName.substring(ext_idx);
		this.type = this.type.toUpperCase();
	}	
	
	public   BookLibraryIconifiedImage(String fileName ,String path) {
		this.fileName = fileName;
		this.absolutePath = path;		
		if (absolutePath != null) {
			try {
				File file = new File(this.absolutePath);
				// Directories and failed lookups leave isFile false, type null, and size and time
				// at zero.
				if (file.isFile()) {
					this.isFile = true;
					this.fileCreateTime = file.lastModified();
					this.fileSize = file.length();
					int ext_idx = this.fileName.lastIndexOf('.') + 1;		
					this.type = this.fileName.substring(ext_idx);
					this.type = this.type.toUpperCase();
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setName(String fileName){
		this.fileName = fileName;
	}

	public String getName() {
		return this.fileName;
	}
	
	public String getTitle() {
		try {
			File file = new File(this.absolutePath);
			if (file.isFile()) {
				this.isFile = true;
				// 46 is the char code of '.'; a file name with no dot makes substring throw, and
				// the catch returns the full name.
				int lastIndexOf = this.fileName.lastIndexOf(46);
				return this.fileName.substring(0, lastIndexOf);
			}
		} catch (Exception e) {
			return this.fileName;
		}
		return this.fileName;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getAbsolutePath() {
		return this.absolutePath;
	}
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
	
	public boolean isSelectedItem() {
		return isSelectedItem;
	}
	public void setSelectedItem(boolean isSelectedItem) {
		this.isSelectedItem = isSelectedItem;
	}
	
	public String getSecondLineString(Context context) {
		File file = new File(absolutePath);
		if(context == null || !file.exists()){
			return "";
		}
		
		if(file.isDirectory()){
			return getEnableFileCount(file) + context.getString(R.string.file_count);
		}else {
			return Utils.formatFileSize(file.length());
		}
	}
	
	public boolean isFile() {
		return this.isFile;
	}
	
	private int getEnableFileCount(File file){
		// listFiles returns null for a non-directory or an I/O error, which counts as zero;
		// subfolders are counted too because the filter accepts directories.
		if(file.listFiles(fileFilter) == null){
			return 0;
		}
		return file.listFiles(fileFilter).length;
	}

	public long getFileCreateTime() {
		return this.fileCreateTime;
	}
	
	public long getFileSize()  {
		return fileSize;
	}

}
