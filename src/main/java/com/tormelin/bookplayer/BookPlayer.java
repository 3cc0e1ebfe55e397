/*
 * Base player that holds the play state, a nullable owning activity and the restore-play settings.
 * It gives no-op or fixed-value defaults for each playback operation, so subclasses override only
 * what they support. Each protected activity helper checks the activity for null, because
 * onPlayerFinishDestroy drops it and later calls then do nothing. State changes reach an optional
 * listener through onActionChanged.
 */
package com.tormelin.bookplayer;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;

import com.tormelin.BaseActivity;
import com.iflytek.cloud.SynthesizerListener;

public class BookPlayer {
	/**
	 * Packs an option into an int: the low byte (OPT_MASK) is the option kind and the second byte
	 * (OPT_INDEX_MASK) is an index.
	 */
	public static class Opt {
		public static final int OPT_MASK = 0xff;
		public static final int OPT_NONE = 0;
		public static final int OPT_SETTING = 1;

		public static final int OPT_INDEX_SHIFT = 8;

		public static final int OPT_INDEX_MASK = 0xff00;

		public static final int OPT_PLAY_STATE = 2;
		public static final int OPT_INDEX_ORDER = 1 << OPT_INDEX_SHIFT;
		/**
		 * The index byte carries a play-state value, so these four pair OPT_PLAY_STATE with
		 * PLAY_STATE_STOP through PLAY_STATE_QUIT.
		 */
		public static final int OPT_PLAY_STATE_STOP = OPT_PLAY_STATE | 0
				* OPT_INDEX_ORDER;
		public static final int OPT_PLAY_STATE_PLAYING = OPT_PLAY_STATE | 1
				* OPT_INDEX_ORDER;
		public static final int OPT_PLAY_STATE_PAUSED = OPT_PLAY_STATE | 2
				* OPT_INDEX_ORDER;
		public static final int OPT_PLAY_STATE_QUIT = OPT_PLAY_STATE | 3
				* OPT_INDEX_ORDER;

		/**
		 * For example, OPT_PLAY_STATE_PAUSED is 2 | 2 << 8 = 514; (514 & 0xff00) >> 8 gives index
		 * 2, and getOptMasked(514) gives kind 2.
		 */
		public static int getOptIndex(int o) {
			return (o & OPT_INDEX_MASK) >> OPT_INDEX_SHIFT;
		}

		public static int getOptMasked(int o) {
			return (o & OPT_MASK);
		}
	}

	/**
	 * 当前的阅读状态
	 */

	protected int playState = BookPlayer.PLAY_STATE_QUIT;
	/**
	 * 播放状态_停止
	 */
	public static final int PLAY_STATE_STOP = 0;
	/**
	 * 播放状态_播放中
	 */
	public static final int PLAY_STATE_PLAYING = 1;
	/**
	 * 播放状态_暂停
	 */
	public static final int PLAY_STATE_PAUSED = 2;
	/**
	 * 播放状态_退出
	 */
	public static final int PLAY_STATE_QUIT = 3;

	/**
	 * Lies outside the 0 to 3 range of the states above, so it has no OPT_PLAY_STATE_*
	 * counterpart.
	 */
	public static final int PLAY_STATE_REAL_PREPARING = 4;

	protected SimulateBookPlayer.OnPlayerChangedListener onPlayerChangedListener;

	protected BaseActivity activity;

	protected boolean hasDestroy = false;

	protected boolean needPlay = true;

	protected boolean needRestorePlay = false;

	protected int restorePlayPosition = 0;

	public BookPlayer(BaseActivity activity) {
		this.activity = activity;
	}

	public int getPlayState() {
		return playState;

	}

	/**
	 * The base class returns the same field as getPlayState.
	 */
	public int getReallyPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public void onDestroy(boolean isToReStart) {
	}

	public void resumePlay() {
	}

	public void pausePlay() {

	}

	/**
	 * The only base operation that changes state; it marks the player as quit rather than stopped.
	 */
	public void stopPlay() {
		playState = PLAY_STATE_QUIT;
	}

	public void backPlay() {
	}

	public void forwardPlay() {
	}

	public int getTtsType() {
		return 0;
	}

	public void setCurSongUrl(String url) {
	}

	public void setCurSongPath(String path) {
	}

	public int getCurrentTime() {
		return 0;
	}

	public void seekTo(int pos) {
	}

	public void cancelPlay() {
	}

	public int getPlayTime() {
		return 0;
	}

	public void setPlayTime(int playTime) {
	}

	public int getSpeed() {
		return 0;
	}

	public void setSpeed(int speed) {
	}

	public boolean isNoneCompleted() {
		return true;
	}

	public void onNoneCompleted() {
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
	}

	public void setPlayerListener(SynthesizerListener listener) {
	}

	public boolean isAppInstalled() {
		return true;
	}

	public boolean isNeedDownload() {
		return false;
	}

	public void downloadAndInstallApp() {
	}

	/**
	 * 设置播放格式
	 * 
	 * @param format
	 */
	public void setTtsType(final int format) {

	}

	public void beginPlay() {

	}

	public BaseActivity getActivity() {
		return activity;
	}

	/**
	 * Returns false without binding once the activity has been dropped.
	 */
	protected final boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		if (activity != null) {
			return activity.bindService(service, conn, flags);
		}

		return false;
	}

	protected final void unbindService(ServiceConnection conn) {
		if (activity != null) {
			activity.unbindService(conn);
		}

	}

	protected final void runOnUiThread(Runnable action) {
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	protected final void startActivity(Intent intent) {
		if (activity != null) {
			activity.startActivity(intent);
		}
	}

	protected final void showWaiting(boolean cancelable, int style) {
		if (activity != null) {
			activity.showWaiting(cancelable, style);
		}
	}

	/**
	 * Also checks isWaiting, so hideWaiting runs only while a waiting indicator is shown.
	 */
	protected final void hideWaiting() {
		if (activity != null && activity.isWaiting())
			activity.hideWaiting();
	}

	public void setOnPlayerChangedListener(
			SimulateBookPlayer.OnPlayerChangedListener onPlayerChangedListener) {
		this.onPlayerChangedListener = onPlayerChangedListener;
	}

	protected void onActionChanged(int newAction) {
		if (onPlayerChangedListener != null) {
			onPlayerChangedListener.onActionChanged(newAction);
		}
	}

	public void setNeedPlay(boolean needPlay) {
		this.needPlay = needPlay;
	}

	/**
	 * The restore flag is read and written under the instance lock; playState and
	 * restorePlayPosition accessors are not synchronized.
	 */
	public synchronized boolean isNeedRestorePlay() {
		return needRestorePlay;
	}

	public synchronized void setNeedRestorePlay(boolean needRestorePlay) {
		this.needRestorePlay = needRestorePlay;
	}

	public int getRestorePlayPosition() {
		return restorePlayPosition;
	}

	public void setRestorePlayPosition(int restorePlayPosition) {
		this.restorePlayPosition = restorePlayPosition;
	}

	/**
	 * After this, every protected activity helper does nothing and getActivity returns null.
	 */
	protected void onPlayerFinishDestroy() {
		activity = null;
	}

	public void setContentData(PlayData contentData)
	{
	}

	public PlayData getContentData()
	{
		// The base player holds no content, so callers get null here.
		return null;
	}

	public int getCacheTime() {
		return 0;
	}

}
