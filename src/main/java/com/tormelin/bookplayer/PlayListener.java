/*
 * Callbacks a player uses to report progress as a percentage, download and playback end, dialog
 * and notification requests, leaving play mode, and screen orientation changes.
 */
package com.tormelin.bookplayer;

public interface PlayListener {
	//当播放条改变
	public void onPercentChange(float percent);
	//下载完成
	public void onDownloadFinish();
	//播放结束后回调
	public void onPlayEnd(boolean hasNextSong);
	//播放音频文件对话框显示
	public void onShowAudiStartDialog();
	//恢复播放时显示的对话框
	public void onShowAudiResumeDialog();
	//退出播放模式时回调
	public void onQuitPlayMode();
	//退出播放模式时回调
	public void onExitPlayMode();
	//播放音频文件时发送通知
	public void onSendListenNotification();
	//关闭通知
	public void oncloseListenNotification();
	//设置当前的横竖屏模式
	public void setScreenOrientation(int orientation );
}
