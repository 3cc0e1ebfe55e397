/*
 * Holds one download record: magazine name and number, local path, source URL, total and
 * downloaded sizes, a state string, a post file name and a creation time. Each value is read and
 * written through a plain getter and setter with no checks.
 */
package com.tormelin.bookread.ndb.db.bean;

public class DownloadManagerData {
	
	private String magazineName = null ;	
	
	private String magazineNumber = null ;
	
	private String path = null ;
	
	private String downloadURL = null ;
	
	/**
	 * Total size; it stays 0 until set, so progress computed against it must handle zero.
	 */
	private long size = 0 ;
	
	/**
	 * State is kept as free text; nothing here limits it to a fixed set of values.
	 */
	private String downloadState = null ;
	
	/**
	 * Amount downloaded so far; nothing ties it to size or keeps it at or below size.
	 */
	private long downloadSize = 0 ;
	
	private String postFileName = null ;
	
	/**
	 * Creation time as a long, 0 until set; its unit is whatever the caller stores.
	 */
	private long createTime = 0 ;

	public String getPostFileName() {
		return postFileName;
	}

	public void setPostFileName(String postFileName) {
		this.postFileName = postFileName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

	public String getMagazineNumber() {
		return magazineNumber;
	}

	public void setMagazineNumber(String magazineNumber) {
		this.magazineNumber = magazineNumber;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}
	
}
