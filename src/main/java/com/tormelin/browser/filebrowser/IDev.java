/*
 * Exposes internal and external storage info as Dev_MountInfo.DevInfo.
 */
package com.tormelin.browser.filebrowser;

interface IDev {
	/**
	 * 获取内置存储信息
	 * 
	 * @return
	 */
	Dev_MountInfo.DevInfo getInternalInfo();
	
	/**
	 * 获取外置存储信息
	 * @return
	 */
	Dev_MountInfo.DevInfo getExternalInfo();
}
