/*
 * Wraps one ExoPlayer instance for streaming audio. Per track it builds either an HLS source or a
 * cached extractor source, and it reports progress, state changes and completion to optional
 * listeners. init() must run before prepare() or play(), since it creates the player and registers
 * for network events; release() undoes both. prepare() stops current playback, loads the new
 * source, seeks to a start second and starts play, or leaves the start to the idle callback when a
 * stop is pending. While playing, a handler polls every 500 ms to push seekbar and time values to
 * the UI listener.
 */
package com.solrovia.commonlib.voice;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.eventbus.NetworkStateEvent;
import com.solrovia.commonlib.utils.LogUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.SystemVal;
import com.solrovia.commonlib.utils.TimeUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@UiThread
public class VoicePlayer {
    /**
     * Buffer bounds in milliseconds passed to DefaultLoadControl in init(), so the player aims to
     * hold between 60 s and 120 s of audio ahead.
     */
    public static final int DEFAULT_MAX_BUFFER_MS = 120000;
    public static final int DEFAULT_MIN_BUFFER_MS = 60000;
    private String mUrl;
    private int mPlayType;
    private SimpleExoPlayer mPlayer;
    private OnPlayStateChangeListener mOnPlayStateChangeListener;
    private OnUiListener mOnUiListener;
    private VoiceProgressListener mVoiceProgressListener;
    private PlayControlCallback mPlayControlCallback;
    /**
     * Milliseconds per second. The player works in ms, while prepare's playPos and all listener
     * progress values are whole seconds.
     */
    private final int TIME_SECOND = 1000;
    private UpdateMediaStateHandler mUpdateMediaStateHandler = new UpdateMediaStateHandler();
    /**
     * Reused holder that getPeriod fills when computing HLS progress, so each poll writes into the
     * same object.
     */
    Timeline.Period period = new Timeline.Period();
    private String mKey;
    /**
     * Set when prepare() stops a player that was not idle. The STATE_IDLE callback then clears it
     * and calls play(), so the new source starts only after the stop has been reported.
     */
    private boolean waitStop = false;
    /**
     * True from prepare() until the first STATE_READY; while set, updateMediaState and
     * initViewState skip all UI updates.
     */
    private boolean waitPlaying = false;
    /**
     * Set by onPlayerError. It makes play() re-prepare the same url at the current second instead
     * of resuming, and makes prepare() skip stopping the failed player.
     */
    private boolean playerError = false;
    /**
     * Set when playback finishes; the next play() seeks back to 0 before starting.
     */
    private boolean complete = false;
    /**
     * Set on STATE_READY and cleared by prepare() and seekTo(); STATE_ENDED only leads to
     * complete() while it is set.
     */
    private boolean ready = false;

    /**
     * Gates the polling loop: the handler reposts itself only while this is true.
     */
    private boolean updateState = false;


    public static final int PLAY_TYPE_NORMAL = 0;
    public static final int PLAY_TYPE_M3U8 = 1;

    public void setOnUiListener(OnUiListener onUiListener) {
        mOnUiListener = onUiListener;
    }

    public void setVoiceProgressListener(VoiceProgressListener voiceProgressListener) {
        mVoiceProgressListener = voiceProgressListener;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        mOnPlayStateChangeListener = onPlayStateChangeListener;
    }

    public void setPlayControlCallback(PlayControlCallback playControlCallback) {
        mPlayControlCallback = playControlCallback;
    }

    /**
     * Only speeds of 1 or above are applied, with pitch kept at 1; lower values are ignored
     * without notice.
     */
    public void setPlaybackParameters(float otherParam) {
        if (mPlayer != null && otherParam >= 1) {
            PlaybackParameters actionBeat = new PlaybackParameters(otherParam, 1);
            mPlayer.setPlaybackParameters(actionBeat);
        }
    }

    public VoicePlayer(String url) {
        mUrl = url;
    }

    /**
     * Pair each call with release(), which unregisters from EventBus and frees the player. The
     * allocator uses 64 KiB segments; 2500 ms and 5000 ms are the buffer needed before playback
     * starts and before it resumes after a rebuffer.
     */
    public void init() {
        EventBus.getDefault().register(this);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 65536),
                DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, 2500L, 5000L);
        mPlayer = ExoPlayerFactory.newSimpleInstance(CommonLib.mCtx, trackSelector, loadControl);
        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                LogUtil.i("播放: onTimelineChanged 周期总数 " + timeline);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LogUtil.i("播放: TrackGroupArray  ");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                LogUtil.i("播放: onLoadingChanged  " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        //加载以缓冲当前位置处无法直接使用
                        LogUtil.i("播放状态: STATE_BUFFERING  ");
                        break;
                    // Fires after prepare and again after each seek settles, reporting playing or
                    // paused according to playWhenReady.
                    case Player.STATE_READY:
                        //当前准备随时播放 准备
                        LogUtil.i("播放状态: STATE_READY  :" + playWhenReady);
                        if (waitPlaying) {
                            waitPlaying = false;
                        }
                        ready = true;
                        if (mOnPlayStateChangeListener != null) {
                            if (playWhenReady) {
                                mOnPlayStateChangeListener.onPlaying();
                            } else {
                                mOnPlayStateChangeListener.onPause();
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        //当前已播放完成
                        LogUtil.i("播放状态: STATE_ENDED  ");
                        // Ignores an end state reported before the source has become ready since
                        // the latest prepare or seek.
                        if (ready) {
                            complete();
                        }
                        break;
                    case Player.STATE_IDLE:
                        //当前播放器处为空闲状态
                        //播放停止时
                        LogUtil.i("播放状态: STATE_IDLE  ");
                        // Second half of prepare's deferred start: the stop issued there has now
                        // been reported.
                        if (waitStop) {
                            waitStop = false;
                            play();
                        }
                        break;
                    default:
                        LogUtil.i("未知播放状态: " + playbackState);
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtil.i("播放: onPlayerError  :" + Log.getStackTraceString(error));
                // The pause shows the pause notification and stops polling; the flag makes the
                // next play() rebuild the source.
                playerError = true;
                pause();
                if (mOnPlayStateChangeListener != null) {
                    mOnPlayStateChangeListener.onError();
                }
            }

            @Override
            public void onPositionDiscontinuity() {
                LogUtil.i("播放: onPositionDiscontinuity  ");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
    }

    /**
     * Returns the intent to play (playWhenReady), not whether audio is advancing, so it is true
     * while buffering after play().
     */
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.getPlayWhenReady();
        }
        return false;
    }


    /**
     * playPos is in seconds, e.g. 90 seeks to 90,000 ms. Type PLAY_TYPE_M3U8 selects HLS and any
     * other value the cached extractor source; a null url returns with nothing changed.
     */
    public void prepare(String url, int playPos, String key, int type) {
        if (url == null) {
            return;
        }
        // Only a player that already had a url and no error is stopped; after an error the source
        // is replaced without a stop.
        if (mPlayer != null && !TextUtils.isEmpty(mUrl) && !playerError) {
            mPlayer.setPlayWhenReady(false);
            updateState = false;
            mUpdateMediaStateHandler.removeMessages(0);
            // Must be read before stop(), because a player that is already idle will not report
            // idle again, and waiting for that report would hang.
            waitStop = mPlayer.getPlaybackState() != Player.STATE_IDLE;
            mPlayer.stop();
        }
        playerError = false;
        complete = false;
        ready = false;
        mUrl = url;
        mKey = key;
        mPlayType = type;
        MediaSource audioSource;
        if (mPlayType == PLAY_TYPE_M3U8) {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(CommonLib.mCtx, Util.getUserAgent(CommonLib.mCtx, SystemVal.packageName), new DefaultBandwidthMeter());
            audioSource = new HlsMediaSource(Uri.parse(mUrl), dataSourceFactory, new Handler(), null);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(CommonLib.mCtx);
            audioSource = new ExtractorMediaSource(Uri.parse(mUrl), cacheDataSourceFactory, extractorsFactory, null, null);
        }

        if (mPlayer != null) {
            mPlayer.prepare(audioSource);
            // seekTo also clears ready, so an end state reported for the old position is ignored.
            seekTo(playPos * TIME_SECOND);
            waitPlaying = true;
            // With no stop pending, nothing will call play() later, so it is called here directly.
            if (!waitStop) {
                play();
            }
        }
    }

    public void play() {
        // A callback returning false blocks every start, including the retry after an error.
        if (mPlayControlCallback != null && !mPlayControlCallback.canPlay()) {
            return;
        }
        if (mPlayer != null) {
            VoiceManager.getInstance().requestFocus();
            if (playerError) {
                // Truncates to whole seconds, e.g. 42,700 ms becomes 42, so the retry restarts up
                // to a second earlier.
                int playPos = (int) (mPlayer.getCurrentPosition() / TIME_SECOND);
                prepare(mUrl, playPos, mKey, mPlayType);
            } else {
                String cover = VoiceManager.getInstance().getVoiceCover();
                // Notification failures are swallowed so playback still starts.
                try {
                    VoiceNotification.getInstance().showPlayingNotification(cover);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (complete) {
                    seekTo(0);
                    complete = false;
                }
                mPlayer.setPlayWhenReady(true);
                updateState = true;
                // Starts the poll at once; each run reschedules itself 500 ms later while
                // updateState stays true.
                mUpdateMediaStateHandler.sendEmptyMessage(0);
            }
        }
    }

    public void pause() {
        pause(true);
    }

    /**
     * pause(false) stops playback and polling without updating the notification.
     */
    public void pause(boolean pause) {
        if (mPlayer != null) {
            if (pause) {
                String cover = VoiceManager.getInstance().getVoiceCover();
                VoiceNotification.getInstance().showPauseNotification(cover);
            }
            mPlayer.setPlayWhenReady(false);
            updateState = false;
            mUpdateMediaStateHandler.removeMessages(0);
        }
    }

    /**
     * Only seeks through this method clear ready; forward15s and back15s seek on the player
     * directly and leave it unchanged.
     */
    public void seekTo(long pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
            ready = false;
        }
    }

    /**
     * Afterwards mPlayer is null and the methods guarded on it do nothing; playing again needs a
     * new init().
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        updateState = false;
        mUpdateMediaStateHandler.removeMessages(0);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void updateMediaState() {
        if (mPlayer != null && mOnUiListener != null && !waitPlaying) {
            // getDuration may be an audition length, so passing it counts as completion. For
            // example, a 30 s audition reaches 30,500 ms and complete() pauses playback.
            if (getDuration() > 0 && mPlayer.getCurrentPosition() > getDuration()) {
                complete();
            } else {
                int max = (int) (getDuration() / TIME_SECOND);
                int progress = (int) (mPlayer.getCurrentPosition() / TIME_SECOND);
                int secondaryProgress = (int) (mPlayer.getBufferedPosition() / TIME_SECOND);
                String curTime = TimeUtils.secToTime((int) (mPlayer.getCurrentPosition() / TIME_SECOND));
                String totalTime = TimeUtils.secToTime((int) (getDuration() / TIME_SECOND));
                mOnUiListener.onRefresh(max, progress, secondaryProgress, curTime, totalTime);
                if (mVoiceProgressListener != null) {
                    // Progress is keyed by mKey, or by the url when no key was given.
                    String key = mKey;
                    if (TextUtils.isEmpty(key)) {
                        key = mUrl;
                    }
                    if (mPlayType == PLAY_TYPE_M3U8) {
                        long position = mPlayer.getCurrentPosition();
                        Timeline timeline = mPlayer.getCurrentTimeline();
                        if (!timeline.isEmpty()) {
                            // For HLS the current period's offset inside its window is subtracted
                            // before converting to seconds.
                            position -= timeline.getPeriod(mPlayer.getCurrentPeriodIndex(), period).getPositionInWindowMs();
                        }
                        mVoiceProgressListener.onProgress(key, (int) (position / TIME_SECOND));
                    } else {
                        mVoiceProgressListener.onProgress(key, progress);
                    }

                }
            }
        }
    }

    /**
     * One-shot fill of the given views with the same values the poll computes; null views are
     * skipped, and nothing is set while waitPlaying is true.
     */
    public void initViewState(TextView tvPos, TextView tvDur, SeekBar sb) {
        if (mPlayer != null && !waitPlaying) {
            if (sb != null) {
                int max = (int) (getDuration() / TIME_SECOND);
                int progress = (int) (mPlayer.getCurrentPosition() / TIME_SECOND);
                int secondaryProgress = (int) (mPlayer.getBufferedPosition() / TIME_SECOND);
                sb.setMax(max);
                sb.setProgress(progress);
                sb.setSecondaryProgress(secondaryProgress);
            }

            if (tvPos != null) {
                String curTime = TimeUtils.secToTime((int) (mPlayer.getCurrentPosition() / TIME_SECOND));
                tvPos.setText(curTime);
            }

            if (tvDur != null) {
                String totalTime = TimeUtils.secToTime((int) (getDuration() / TIME_SECOND));
                tvDur.setText(totalTime);
            }
        }
    }

    /**
     * Created with the field, so it runs on the looper of the thread that built this player.
     */
    class UpdateMediaStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (updateState) {
                updateMediaState();
                sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    private long lastCompleteTime;
    private String completeUrl;

    /**
     * Always pauses and marks completion, but listeners hear of it only once within 3 s for the
     * same url. The first call passes because lastCompleteTime starts at 0. A repeat at 11,200 ms
     * after one at 10,000 ms for the same url is dropped, since 1,200 is below 3,000 and
     * completeUrl equals mUrl. Callbacks run 1 s later on the UI thread and read the position at
     * that moment.
     */
    public void complete() {
        pause();
        complete = true;
        if (mOnPlayStateChangeListener != null) {
            boolean flag = false;
            if (Math.abs(System.currentTimeMillis() - lastCompleteTime) >= 3000) {
                flag = true;
            } else if (!TextUtils.isEmpty(completeUrl) && !completeUrl.equals(mUrl)) {
                flag = true;
            }
            if (flag) {
                LogUtil.i("播放状态: onComplete()");
                completeUrl = mUrl;
                lastCompleteTime = System.currentTimeMillis();
                RunOnUiThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVoiceProgressListener != null) {
                            String key = mKey;
                            if (TextUtils.isEmpty(key)) {
                                key = mUrl;
                            }
                            int progress = 0;
                            if (mPlayer != null) {
                                progress = (int) (mPlayer.getCurrentPosition() / TIME_SECOND);
                            }
                            mVoiceProgressListener.onProgressComplete(key, progress);
                        }
                        mOnPlayStateChangeListener.onComplete();
                    }
                }, 1000);
            }
        }
    }

    /**
     * For audition tracks with a positive voice_length, the length is in seconds, e.g. 30 gives
     * 30,000 ms, which caps progress and triggers completion there. Otherwise it returns the
     * player's duration, which can be non-positive before it is known.
     */
    public long getDuration() {
        VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
        if (voiceData != null && voiceData.isAuditionsAction() && voiceData.getVoice_length() > 0) {
            return voiceData.getVoice_length() * TIME_SECOND;
        }
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 播放器返回的时长有可能不大于0，此时返回0
     */
    public long getRealDuration() {
        if (mPlayer.getDuration() <= 0) {
            return 0;
        } else {
            return mPlayer.getDuration();
        }
    }

    /**
     * Uses the player's own duration, not the audition length; returns -1 without a player.
     */
    public long getRemainingTime() {
        if (mPlayer != null) {
            return (mPlayer.getDuration() - mPlayer.getCurrentPosition());
        }
        return -1;
    }

    public void forward15s() {
        long remainingTime = getRemainingTime();
        if (mPlayer != null) {
            // When the duration is unknown it always jumps 15 s. Otherwise it clamps to the end:
            // with a 100,000 ms duration at 90,000 ms, 10 s remain, so it seeks to 100,000.
            if (getRealDuration() == 0 || remainingTime / TIME_SECOND >= 15) {
                long pos = mPlayer.getCurrentPosition() + 15 * TIME_SECOND;
                mPlayer.seekTo(pos);
            } else {
                long duration = getRealDuration();
                mPlayer.seekTo(duration);
            }
        }
    }

    public long getPlayTime() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return -1;
    }

    public void back15s() {
        long realTime = getPlayTime();
        // Seeks back only when at least 15 whole seconds in; at 14,900 ms the value is 14, so it
        // does nothing rather than moving to 0.
        if (mPlayer != null && realTime / TIME_SECOND >= 15) {
            long pos = mPlayer.getCurrentPosition() - 15 * TIME_SECOND;
            mPlayer.seekTo(pos);
        }
    }

    public interface OnUiListener {
        void onRefresh(int max, int progress, int secondaryProgress, String curTime, String totalTime);

        void onRefreshSecondaryProgress(int secondaryProgress);
    }

    public interface VoiceProgressListener {
        void onProgress(String key, int progress);

        void onProgressComplete(String key, int progress);
    }

    public interface OnPlayStateChangeListener {
        void onComplete();

        void onPause();

        void onPlaying();

        void onError();
    }

    /**
     * canPlay gates every play() call; networkChange receives each state from EventBus network
     * events.
     */
    public interface PlayControlCallback {
        boolean canPlay();

        void networkChange(int networkState);
    }

    /**
     * Delivered on the main thread, and only between init() and release(), while this object is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChange(NetworkStateEvent eventBusData) {
        if (eventBusData != null && mPlayControlCallback != null) {
            mPlayControlCallback.networkChange(eventBusData.getState());
        }
    }

}
