/*
 * Holds search progress, the directory being scanned and the match count, and notifies one
 * DataSetObserver on every change; isDirectoryChange tells the observer which field the latest
 * notification was for.
 */
package com.tormelin.browser.filebrowser;

import android.database.DataSetObserver;

public class SearchFileResultInfo {
	private String directory;
	private int count;
	private boolean isDirectoryChange = false;
	private DataSetObserver observer ;
	
	/**
	 * A null observer makes both setters throw.
	 */
	public SearchFileResultInfo(DataSetObserver observer){
		this.observer = observer;
	}
	
	public boolean isDirectoryChange() {
		return isDirectoryChange;
	}
	public String getDirectory() {
		return directory;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
		this.isDirectoryChange = true;
		observer.onChanged();
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
		this.isDirectoryChange = false;
		observer.onChanged();
	}
	
	
}
