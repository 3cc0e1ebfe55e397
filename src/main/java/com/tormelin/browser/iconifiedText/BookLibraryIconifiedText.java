/*
 * Holds one book-library entry, a file or folder known by name and optional absolute path, for
 * display in a list. The two-argument constructor reads size, modification time and an upper-cased
 * extension type from disk once. getTitle and getSecondLineString consult the path again on each
 * call, and the latter caches its text in fileCount.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.browser.filebrowser.SmartSearchFileFilter;
import com.tormelin.util.Utils;

import java.io.File;
import java.io.FileFilter;

public class BookLibraryIconifiedText {

	private String absolutePath;
	private String type = null;
	private String fileName = null;
	private int id = -1;
	private boolean isSelectedItem = false;
	private boolean isFile = false;
	
	private long fileCreateTime = 0;
	private long fileSize = 0;
	/**
	 * Cached second-line text; setAbsolutePath does not clear it.
	 */
	private String fileCount = null;

	/**
	 * Shared by all instances; decides which folder entries count toward a folder's total.
	 */
	private static FileFilter fileFilter = new SmartSearchFileFilter(0, 0, null);

	public BookLibraryIconifiedText(String fileName) {
		this.fileName = fileName;
		// Without a dot, pointSite is 0 and the whole name is the type: "readme" gives "README",
		// while "story.ndl" gives "NDL", which is then replaced by the on-line book string.
		int pointSite = this.fileName.lastIndexOf('.') + 1;
		String extension = this.fileName.substring(pointSite).toUpperCase();
		if (extension.equals("NDL")) {
			this.type = ApplicationInit.baseContext. getString(R.string.book_type_on_line);
		} else {
			this.type = extension;
		}
	}

	public BookLibraryIconifiedText(String fileName, String absolutePath) {
		this.fileName = fileName;
		this.absolutePath = absolutePath;
		if (null != this.absolutePath) {
			try {
				File file = new File(this.absolutePath);
				// Only regular files get type, size and time; otherwise type stays null and both
				// numbers stay 0.
				if (file.isFile()) {
					isFile = true;
					this.fileCreateTime = file.lastModified();
					this.fileSize = file.length();
					
					int pointSite = this.fileName.lastIndexOf('.') + 1;
					String extension = this.fileName.substring(pointSite).toUpperCase();
					if (extension.equals("NDL")) {
						this.type = ApplicationInit.baseContext.getString(R.string.book_type_on_line);
					} else {
						this.type = extension;
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return fileName;
	}

	public String getTitle() {
		String resName = fileName;
		// A null path or a name without a dot makes a call throw, and the catch then keeps the
		// full name; "novel.txt" on an existing file gives "novel".
		try {
			File file = new File(this.absolutePath);
			if (file.isFile()) {
				isFile = true;
				resName = fileName.substring(0, fileName.lastIndexOf('.'));
			}
		} catch (Exception e) {

		}
		return resName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAbsolutePath() {
		return absolutePath;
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
		
		// An empty result is never cached, so a missing file or null context is checked again on
		// the next call.
		if (!TextUtils.isEmpty(fileCount)) {
			return fileCount;
		}
		
		File file = new File(this.absolutePath);
		if ((null == context) || (!file.exists())) {
			return "";
		}
		
		if (file.isDirectory()) {
			// Folders show the filtered entry count followed by the file_count string; files show
			// their formatted length.
			fileCount = getEnableFileCount(file) + context.getString(R.string.file_count);
			return fileCount;
		}
		
		fileCount = Utils.formatFileSize(file.length());
		
		return fileCount;
	}
	
	public boolean isFile() {
		return isFile;
	}
	
	private int getEnableFileCount(File file){
		File[] filepath = file.listFiles(fileFilter);
		if(filepath==null)
			return 0;
		return filepath.length;		
	}

	public long getFileCreateTime() {
		return fileCreateTime;
	}
	
	public long getFileSize() {
		return fileSize;
	}
}
