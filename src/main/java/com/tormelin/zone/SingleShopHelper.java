/*
 * Holds process-wide flags and a pending download record for the single-shop screens in one lazily
 * created instance. getInstance uses double-checked locking on a volatile field, so only one
 * instance is built even when threads race. The fields are plain values with no locking, read and
 * written through getters and setters. Animation starts enabled and the other flags start
 * disabled.
 */
package com.tormelin.zone;

import com.tormelin.download.DownloadData;

public class SingleShopHelper {
	
	/**
	 * volatile makes the fully built instance visible to threads that read it without taking the
	 * lock.
	 */
	private static volatile SingleShopHelper instance;
	
	private boolean needToDownload;
	private boolean hide;
	private boolean needAnimation;
	private boolean resumeAnimation;
	/** 书架第一次跳转Single动画欢迎播放状态 */
	private boolean shelfResumeAnimation;
	
	/**
	 * Null until setDownloadData is called.
	 */
	private DownloadData downloadData;

	private SingleShopHelper(){
		needToDownload = false;
		hide = false;
		needAnimation = true;
		resumeAnimation = false;
		shelfResumeAnimation = false;
	}
	
	public static SingleShopHelper getInstance(){
		
		if(null == instance){
			
			synchronized (SingleShopHelper.class) {
				// The second check inside the lock stops a thread that waited on the lock from
				// building a second instance.
				if(null == instance){
					instance = new SingleShopHelper();
				}
			}
		}
		
		return instance;
	}
	
	public boolean needToDownload(){
		
		return needToDownload;
	}
	
	public void setNeedToDownload(boolean need){
		
		needToDownload = need;
	}
	
	public DownloadData getDownloadData(){
		
		return downloadData;
	}
	
	public void setDownloadData(DownloadData downloadData){
		
		this.downloadData = downloadData;
	}
	
	public boolean isHide(){
		
		return hide;
	}
	
	public void setHide(boolean hide){
		
		this.hide = hide;
	}
	
	public boolean isAnimation(){
		
		return needAnimation;
	}
	
	public void setAnimation(boolean flag){
		
		needAnimation = flag;
	}
	
	public boolean isResumeAnimation()
	{
		return resumeAnimation;
	}

	public void setResumeAnimation(boolean resumeAnimation)
	{
		this.resumeAnimation = resumeAnimation;
	}

	public boolean isShelfResumeAnimation(){
		return shelfResumeAnimation;
	}
	
	public void setShelfResumeAnimation(boolean shelfResumeAnimation){
		this.shelfResumeAnimation = shelfResumeAnimation;
	}
	
}
