package com.tormelin.download;

import com.nd.net.netengine.MessageHandler;

/**
 * 下载回调接口
 *
 */
public interface PostCallback {

	/**
	 * 获取sessionid
	 */
	public void onGetSessionid(int cmd, MessageHandler msgHandler);
	
	/**
	 * 更新下载进度
	 * @param fileSize
	 */
	public void updateProgress(int fileSize);
	
	/**
	 * 下载完成
	 */
	public void onComplete();
	
	/**
	 * 用户取消下载
	 */
	public void onCancel();
	
	/**
	 * 下载异常
	 */
	public void onError();
	
}
