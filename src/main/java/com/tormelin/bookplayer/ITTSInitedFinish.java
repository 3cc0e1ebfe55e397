package com.tormelin.bookplayer;

/**
 * TTS初始化完成接口，module初始化后来实现，通知bookplayer
 *
 */
public interface ITTSInitedFinish {
	
	/**
	 * module初始化后来做的事
	 */
	public abstract void ttsInited();
	
	/**
	 * 通知开始播放
	 */
	public abstract void notifyPlayStart();

}
