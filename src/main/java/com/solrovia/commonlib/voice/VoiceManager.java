/*
 * Wraps one shared VoicePlayer in a process-wide singleton that plays one track at a time and
 * mirrors its state onto every registered set of views and listeners. prepare prefers a downloaded
 * local file over the remote url, resets the bound views and posts a VoiceStateChangeEvent. The
 * player then calls back through three inner listeners, which fan refresh, state and progress
 * events out to the voiceHolders map, the two-level listener map and one external progress
 * listener. Views join with bindView and leave with releaseView under the same key. Audio focus is
 * requested on each prepare, and a focus loss pauses playback and sets focusLoss so that a later
 * gain can resume it.
 */
package com.solrovia.commonlib.voice;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;
import com.solrovia.commonlib.eventbus.VoiceStateChangeEvent;
import com.solrovia.commonlib.utils.LogUtil;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.TimeUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 统一管理播放器
 */
public class VoiceManager {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile VoiceManager instance;
    private VoicePlayer mVoicePlayer;
    /**
     * Bound view sets keyed by the name passed to bindView; binding the same name again replaces
     * the earlier holder.
     */
    private ConcurrentHashMap<String, VoiceHolder> voiceHolders = new ConcurrentHashMap<>();
    /**
     * True while the user drags any bound seek bar; onRefresh then leaves progress and
     * elapsed-time text alone so that player ticks do not fight the finger.
     */
    private boolean seekTouch = false;
    /**
     * Listeners grouped by an outer key, then by playKey; every state change reaches every
     * listener in every group, whatever key it was registered under.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener>> onPlayStateChangeListenersMap = new ConcurrentHashMap<>();
    /**
     * Milliseconds per second: player times are divided by it, and seek bar positions, which are
     * in seconds, are multiplied by it before seeking.
     */
    private final int TIME_SECOND = 1000;
    private VoicePlayer.VoiceProgressListener mVoiceProgressListener;

    /**
     * Field initializers, including the anonymous listeners declared further down, run before this
     * body, so the listeners wired here are already non-null. The saved "playSpeed" preference,
     * default 1, is applied last because setSpeed skips the call while the player is null.
     */
    private VoiceManager() {
        mVoicePlayer = new VoicePlayer(null);
        mVoicePlayer.setOnPlayStateChangeListener(innerStateListener);
        mVoicePlayer.setOnUiListener(innerUiListener);
        mVoicePlayer.setVoiceProgressListener(innerProgressListener);
        mVoicePlayer.init();
        mAudioManager = (AudioManager) CommonLib.mCtx.getSystemService(Context.AUDIO_SERVICE);
        float speed = PreferenceUtil.getFloat(CommonLib.mCtx, "playSpeed", 1f);
        setSpeed(speed);
    }

    /**
     * The unlocked null check keeps the common path lock-free, and the second check inside the
     * lock stops two threads that both saw null from building two players.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public void setVoiceProgressListener(VoicePlayer.VoiceProgressListener listener) {
        mVoiceProgressListener = listener;
    }

    /**
     * Relays each player state change unchanged to every listener in
     * onPlayStateChangeListenersMap, skipping null groups and null listeners; ConcurrentHashMap
     * iteration does not throw if listeners are added or removed during the loop.
     */
    private VoicePlayer.OnPlayStateChangeListener innerStateListener = new VoicePlayer.OnPlayStateChangeListener() {
        @Override
        public void onPlaying() {
            for (Map.Entry<String, ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener>> entry : onPlayStateChangeListenersMap.entrySet()) {
                ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener> listeners = entry.getValue();
                if (listeners != null) {
                    for (Map.Entry<String, VoicePlayer.OnPlayStateChangeListener> listener : listeners.entrySet()) {
                        VoicePlayer.OnPlayStateChangeListener value = listener.getValue();
                        if (value != null) {
                            value.onPlaying();
                        }
                    }
                }
            }
        }

        @Override
        public void onPause() {
            for (Map.Entry<String, ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener>> entry : onPlayStateChangeListenersMap.entrySet()) {
                ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener> listeners = entry.getValue();
                if (listeners != null) {
                    for (Map.Entry<String, VoicePlayer.OnPlayStateChangeListener> listener : listeners.entrySet()) {
                        VoicePlayer.OnPlayStateChangeListener value = listener.getValue();
                        if (value != null) {
                            value.onPause();
                        }
                    }
                }
            }
        }

        @Override
        public void onError() {
            for (Map.Entry<String, ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener>> entry : onPlayStateChangeListenersMap.entrySet()) {
                ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener> listeners = entry.getValue();
                if (listeners != null) {
                    for (Map.Entry<String, VoicePlayer.OnPlayStateChangeListener> listener : listeners.entrySet()) {
                        VoicePlayer.OnPlayStateChangeListener value = listener.getValue();
                        if (value != null) {
                            value.onError();
                        }
                    }
                }
            }
        }

        @Override
        public void onComplete() {
            for (Map.Entry<String, ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener>> entry : onPlayStateChangeListenersMap.entrySet()) {
                ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener> listeners = entry.getValue();
                if (listeners != null) {
                    for (Map.Entry<String, VoicePlayer.OnPlayStateChangeListener> listener : listeners.entrySet()) {
                        VoicePlayer.OnPlayStateChangeListener value = listener.getValue();
                        if (value != null) {
                            value.onComplete();
                        }
                    }
                }
            }
        }
    };

    /**
     * Forwards progress ticks to the single listener set through setVoiceProgressListener; while
     * none is set, the ticks are dropped.
     */
    private VoicePlayer.VoiceProgressListener innerProgressListener = new VoicePlayer.VoiceProgressListener() {
        @Override
        public void onProgress(String key, int second) {
            if (mVoiceProgressListener != null) {
                mVoiceProgressListener.onProgress(key, second);
            }

        }

        @Override
        public void onProgressComplete(String key, int time) {
            if (mVoiceProgressListener != null) {
                mVoiceProgressListener.onProgressComplete(key, time);
            }
        }
    };

    /**
     * Pushes the player's timing to every bound view set; each view is touched only if it was
     * bound non-null.
     */
    private VoicePlayer.OnUiListener innerUiListener = new VoicePlayer.OnUiListener() {
        /**
         * 刷新 UI 显示
         *
         * @param totalDuration       音频总时长
         * @param pastTime            已经播放的时长
         * @param bufferedProgressPos 缓冲的播放位置
         * @param pastTimeText        已播放的时长文字显示
         * @param totalDurationText   总时长的文字显示
         */
        @Override
        public void onRefresh(int totalDuration, int pastTime, int bufferedProgressPos, String pastTimeText, String totalDurationText) {
            for (Map.Entry<String, VoiceHolder> entry : voiceHolders.entrySet()) {
                VoiceHolder value = entry.getValue();
                if (value.seekBar != null) {
                    value.seekBar.setMax(totalDuration);
                    // Skipping setProgress during a drag keeps the thumb where the user holds it,
                    // while the max and the buffered position still update.
                    if (!seekTouch) {
                        value.seekBar.setProgress(pastTime);
                    }
                    value.seekBar.setSecondaryProgress(bufferedProgressPos);

                }
                if (value.playingTime != null) {
                    if (!seekTouch) {
                        value.playingTime.setText(pastTimeText);
                    }
                }
                if (value.durationTime != null) {
                    value.durationTime.setText(totalDurationText);
                }
                // The play time is divided by TIME_SECOND before the check, so 14999 gives 14 and
                // disables the button, while 15000 gives 15 and enables it.
                if (value.ivBackPlay != null && mVoicePlayer != null) {
                    // going back is only possible after at least 15 seconds of playback
                    if ((mVoicePlayer.getPlayTime() / TIME_SECOND) >= 15) {
                        value.ivBackPlay.setImageResource(R.drawable.icon_back_play);
                        value.ivBackPlay.setClickable(true);
                    } else {
                        value.ivBackPlay.setImageResource(R.drawable.icon_unback_paly);
                        value.ivBackPlay.setClickable(false);
                    }
                }
                // Forward stays enabled while any time remains; at 0 the button is greyed out and
                // made unclickable.
                if (value.ivForwardPlay != null && mVoicePlayer != null) {
                    if (mVoicePlayer.getRemainingTime() > 0) {
                        value.ivForwardPlay.setImageResource(R.drawable.icon_forward_play);
                        value.ivForwardPlay.setClickable(true);
                    } else {
                        value.ivForwardPlay.setImageResource(R.drawable.icon_unforward_play);
                        value.ivForwardPlay.setClickable(false);
                    }
                }
            }
        }

        /**
         * 刷新第二进度条 UI 显示
         *
         * @param bufferedProgressPos 缓冲的播放位置
         */
        @Override
        public void onRefreshSecondaryProgress(int bufferedProgressPos) {
            // Buffering updates touch only the secondary progress of each bound seek bar.
            for (Map.Entry<String, VoiceHolder> entry : voiceHolders.entrySet()) {
                VoiceHolder value = entry.getValue();
                if (value.seekBar != null) {
                    value.seekBar.setSecondaryProgress(bufferedProgressPos);
                }
            }
        }
    };

    /**
     * Track last passed to prepare or setmVoiceData; the notification and isPlaying(bookId,
     * voiceIndex) read it.
     */
    private VoiceData mVoiceData;

    /**
     * Null data is ignored. progress is passed to the player as the start position, and the key is
     * computed before the url swap, so it is the same whether the track plays from the network or
     * from a download.
     */
    public void prepare(VoiceData data, int progress) {
        if (data == null) return;
        // 准备或者切换播放的时候要请求一下焦点
        requestFocus();
        mVoiceData = data;
        String bookKey = getKey(mVoiceData);
        String url = mVoiceData.getVoice_url();
        // A finished download replaces the remote url and marks the data as local, so the same
        // object records where it played from.
        if (VoiceDownloadUtil.isDownloaded(mVoiceData.getBookId(), mVoiceData.getVoice_index())) {
            url = VoiceDownloadUtil.getDownloadFileUri(mVoiceData.getBookId(), mVoiceData.getVoice_index());
            mVoiceData.setLocal(true);
        }
        mVoicePlayer.prepare(url, progress, bookKey, mVoiceData.getPlayType());
        // Runs after the player is prepared and sets every bound view to the initial time string
        // until the first refresh arrives.
        initVoiceHolders();
        // Posted on every prepare; the event carries whether the user triggered it.
        EventBus.getDefault().post(new VoiceStateChangeEvent(data.isUserAction()));
    }

    /**
     * Builds the identity passed to the player: bookId "b1" with voice index "3" gives "b1:3"; if
     * either part is empty, the voice url is used instead. data must be non-null.
     */
    public String getKey(VoiceData data) {
        if (!TextUtils.isEmpty(data.getBookId()) && !TextUtils.isEmpty(data.getVoice_index())) {
            return data.getBookId() + ":" + data.getVoice_index();
        }
        return data.getVoice_url();
    }

    public void play() {
        // Clearing focusLoss here means a later focus gain will not call play a second time.
        focusLoss = false;
        mVoicePlayer.play();
    }

    public void pause() {
        focusLoss = false;
        // The flag is cleared at once but the pause itself is posted to the UI thread, so the
        // player may still report playing just after this returns.
        RunOnUiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoicePlayer.pause();
            }
        });
    }

    /**
     * Unlike pause(), this leaves focusLoss untouched and hands the flag on to the player's own
     * pause.
     */
    public void pause(final boolean refreshNotification) {
        RunOnUiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoicePlayer.pause(refreshNotification);
            }
        });
    }

    public void setSpeed(float speed) {
        if (mVoicePlayer != null) {
            mVoicePlayer.setPlaybackParameters(speed);
        }
    }

    private void initViewState(TextView playingTime, TextView durationTime, SeekBar seekBar) {
        if (mVoicePlayer != null) {
            mVoicePlayer.initViewState(playingTime, durationTime, seekBar);
        }
    }

    /**
     * Registers one screen's controls under name and wires their listeners to the shared player;
     * any view may be null and is then neither refreshed nor wired.
     */
    public void bindView(final String name, ImageView ivBackPlay, TextView tvPlayingTime, TextView tvDurationTime, SeekBar seekBar, View playButton, ImageView ivForwardPlay) {
        voiceHolders.put(name, new VoiceHolder(ivBackPlay, tvPlayingTime, tvDurationTime, seekBar, playButton, ivForwardPlay));
        initViewState(tvPlayingTime, tvDurationTime, seekBar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags change the text, and they change the elapsed time in every
                    // bound view set, not just this one; setProgress calls from onRefresh are
                    // ignored here.
                    if (fromUser) {
                        for (Map.Entry<String, VoiceHolder> entry : voiceHolders.entrySet()) {
                            VoiceHolder value = entry.getValue();
                            if (value.playingTime != null) {
                                String time = TimeUtils.secToTime(progress);
                                value.playingTime.setText(time);
                            }
                        }


                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekTouch = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekTouch = false;
                    // Releasing the thumb also starts playback if it was paused.
                    if (!mVoicePlayer.isPlaying()) {
                        mVoicePlayer.play();
                    }
                    long realDuration = mVoicePlayer.getRealDuration();
                    // Seek bar seconds become milliseconds, so 200 becomes 200000. When that
                    // passes the real duration, say 180500, the bar is clamped to 180, every
                    // elapsed-time label shows 180 seconds, the player seeks to 180500 and is told
                    // to complete; otherwise it seeks to the converted position.
                    long progress = seekBar.getProgress() * TIME_SECOND;
                    if (progress > realDuration) {
                        progress = realDuration / TIME_SECOND;
                        seekBar.setProgress((int) (progress));

                        String time = TimeUtils.secToTime((int) progress);
                        for (Map.Entry<String, VoiceHolder> entry : voiceHolders.entrySet()) {
                            VoiceHolder value = entry.getValue();
                            if (value.playingTime != null) {
                                value.playingTime.setText(time);
                            }
                        }
                        mVoicePlayer.seekTo(realDuration);
                        mVoicePlayer.complete();
                    } else {
                        mVoicePlayer.seekTo(progress);
                    }
                }
            });
        }

        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between play and pause based on the player's current state.
                    if (mVoicePlayer.isPlaying()) {
                        mVoicePlayer.pause();
                    } else {
                        mVoicePlayer.play();
                    }
                }
            });
        }
        if (ivBackPlay != null) {
            ivBackPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both skip buttons do nothing while playback is paused.
                    if (mVoicePlayer != null && mVoicePlayer.isPlaying()) {
                        mVoicePlayer.back15s();
                    }
                }
            });
        }
        if (ivForwardPlay != null) {
            ivForwardPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVoicePlayer != null && mVoicePlayer.isPlaying()) {
                        mVoicePlayer.forward15s();
                    }
                }
            });
        }

    }

    /**
     * Sets every bound view set to zero progress and the initial time string; prepare calls it
     * when a new track starts.
     */
    private void initVoiceHolders() {
        for (Map.Entry<String, VoiceHolder> entry : voiceHolders.entrySet()) {
            VoiceHolder value = entry.getValue();
            if (value.seekBar != null) {
                value.seekBar.setProgress(0);
                value.seekBar.setSecondaryProgress(0);
            }
            if (value.playingTime != null) {
                value.playingTime.setText(CommonLib.mCtx.getString(R.string.voice_time_init_string));
            }
            if (value.durationTime != null) {
                value.durationTime.setText(CommonLib.mCtx.getString(R.string.voice_time_init_string));
            }

        }
    }

    /**
     * Reuses the group for key or creates it, then stores listener under playKey, replacing any
     * earlier listener registered for the same pair.
     */
    public void addOnPlayStateChangeListener(String key, String playKey, VoicePlayer.OnPlayStateChangeListener listener) {
        ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener> innerMap;
        if (onPlayStateChangeListenersMap.containsKey(key)) {
            innerMap = onPlayStateChangeListenersMap.get(key);
        } else {
            innerMap = new ConcurrentHashMap<>();
            onPlayStateChangeListenersMap.put(key, innerMap);
        }
        innerMap.put(playKey, listener);
    }

    /**
     * Removes one listener and drops its group once the group is empty, so empty groups do not
     * pile up.
     */
    public void clearSingleListenerRecord(String key, String playKey) {
        if (onPlayStateChangeListenersMap.containsKey(key)) {
            ConcurrentHashMap<String, VoicePlayer.OnPlayStateChangeListener> innerMap = onPlayStateChangeListenersMap.get(key);
            if (innerMap != null) {
                innerMap.remove(playKey);
                if (innerMap.size() == 0) {
                    onPlayStateChangeListenersMap.remove(key);
                }
            }
        }

    }

    /**
     * Drops both the view set and the whole listener group for key; it clears both only when
     * bindView and addOnPlayStateChangeListener used the same string.
     */
    public void releaseView(String key) {
        voiceHolders.remove(key);
        onPlayStateChangeListenersMap.remove(key);
    }


    /**
     * Compares only against the current track's ids, not the player's state, so it stays true
     * while paused; empty arguments or no track yet give false.
     */
    public boolean isPlaying(String bookId, String voiceIndex) {
        if (mVoiceData != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(voiceIndex)) {
            return bookId.equals(mVoiceData.getBookId()) && voiceIndex.equals(mVoiceData.getVoice_index());
        }
        return false;
    }

    public String getVoiceCover() {
        if (mVoiceData == null) return null;
        return mVoiceData.getCover();
    }

    public String getVoiceBookId() {
        if (mVoiceData == null) return null;
        return mVoiceData.getBookId();
    }

    public VoiceData getCurrentVoiceData() {
        return mVoiceData;
    }

    public void setmVoiceData(VoiceData mVoiceData) {
        this.mVoiceData = mVoiceData;
    }


    /**
     * Returns -1 when there is no player.
     */
    public long getRemainingTime() {
        long time = -1;
        if (mVoicePlayer != null) {
            time = mVoicePlayer.getRemainingTime();
        }

        return time;
    }

    public boolean isPlaying() {
        return mVoicePlayer.isPlaying();
    }


    private AudioManager mAudioManager;
    /**
     * Set when a focus loss paused playback, so that the next focus gain knows to resume; play()
     * and pause() clear it.
     */
    boolean focusLoss = false;
    private AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // A permanent loss also abandons focus before pausing.
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtil.i("AudioManager.AUDIOFOCUS_LOSS");
                    removeAudioManager();
                    if (isPlaying()) {
                        pause();
                        // Set after pause() because pause() clears the flag itself; in the other
                        // order, the resume on gain would never happen.
                        focusLoss = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtil.i("AudioManager.AUDIOFOCUS_GAIN");
                    // Resumes only playback that a focus loss paused, never playback the user
                    // paused.
                    if (focusLoss) {
                        play();
                    }
                    break;
                // Ducking is handled like a transient loss: playback is paused, not lowered.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (isPlaying()) {
                        pause();
                        focusLoss = true;
                    }
                    LogUtil.i("AudioManager. onAudioFocusChange UNKNOWN:" + focusChange);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtil.i("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    if (isPlaying()) {
                        pause();
                        focusLoss = true;
                    }
                    break;
                default:
                    LogUtil.i("AudioManager. onAudioFocusChange UNKNOWN:" + focusChange);
                    break;
            }
        }
    };

    /**
     * Gives up the focus held through mFocusChangeListener; focus losses call this as well as
     * release.
     */
    public void removeAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mFocusChangeListener);
        }
    }

    /**
     * Requests long-term focus for the music stream with the shared listener, so every later focus
     * change arrives in mFocusChangeListener.
     */
    public void requestFocus() {
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void setPlayControlCallback(VoicePlayer.PlayControlCallback callback) {
        if (mVoicePlayer != null) {
            mVoicePlayer.setPlayControlCallback(callback);
        }
    }

    /**
     * Gives up audio focus, releases the player and drops the singleton, so the next getInstance
     * builds a new manager and player.
     */
    public void release() {
        removeAudioManager();
        mVoicePlayer.release();
        instance = null;
    }
}
