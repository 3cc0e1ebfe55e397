// A small replacement for ExoPlayer 2's SimpleExoPlayer: plays through android.media.MediaPlayer and reports the
// ExoPlayer states (buffering, ready, ended, idle), errors, seeks and speed changes to its listeners on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    /**
     * Posted events always run on the main looper, whereas ExoPlayer delivers its events on the
     * looper of the thread that created the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    // Counts prepare/stop/release, so that a posted loading or error event of an earlier media is dropped.
    private int generation;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean seeking;
    private boolean localMedia;
    private int bufferedPercent;
    // The position while no prepared media answers it: the pending seek, or the last one known.
    private long position;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private Timeline timeline = Timeline.EMPTY;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        releaseMedia();
        position = 0;
        final int current = ++generation;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer) {
                onPrepared();
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp == mediaPlayer) {
                onSeekComplete();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer && prepared) {
                position = mp.getCurrentPosition();
                changeState(STATE_ENDED);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            }
            return true;
        });
        postState(STATE_BUFFERING);
        postEvent(current, () -> {
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(true);
            }
        });
        try {
            Uri uri = mediaSource.open(context, player);
            String scheme = uri.getScheme();
            localMedia = scheme == null || "file".equals(scheme) || "content".equals(scheme)
                    || "android.resource".equals(scheme);
            bufferedPercent = localMedia ? 100 : 0;
            player.prepareAsync();
        } catch (Exception e) {
            postEvent(current, () -> fail(new ExoPlaybackException("cannot open the media", e)));
        }
    }

    private void onPrepared() {
        prepared = true;
        timeline = new Timeline(mediaPlayer.getDuration());
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null);
            listener.onLoadingChanged(false);
        }
        if (position > 0) {
            seeking = true;
            mediaPlayer.seekTo((int) position);
        } else {
            changeState(STATE_READY);
        }
    }

    private void onSeekComplete() {
        seeking = false;
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (state == STATE_BUFFERING) {
            changeState(STATE_READY);
        }
    }

    private void fail(ExoPlaybackException error) {
        prepared = false;
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        releaseMedia();
        changeState(STATE_IDLE);
    }

    /** Sets the state and tells the listeners now; entering READY starts the media when it should play. */
    private void changeState(int newState) {
        state = newState;
        if (state == STATE_READY && playWhenReady) {
            startMedia();
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    /** Sets the state now and tells the listeners from the looper, after what the caller does next. */
    private void postState(final int newState) {
        state = newState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        });
    }

    private void postEvent(final int eventGeneration, final Runnable event) {
        handler.post(() -> {
            if (eventGeneration == generation) {
                event.run();
            }
        });
    }

    private void startMedia() {
        mediaPlayer.start();
        applyPlaybackParameters();
    }

    private void applyPlaybackParameters() {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams()
                    .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        } catch (RuntimeException e) {
            // The media or the device does not support this speed: playback goes on at the old one.
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playWhenReady && state == STATE_READY) {
            startMedia();
        } else if (prepared && !playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
        if (!prepared) {
            return;
        }
        long duration = mediaPlayer.getDuration();
        if (duration > 0 && position > duration) {
            position = duration;
        }
        seeking = true;
        if (state != STATE_BUFFERING) {
            changeState(STATE_BUFFERING);
        }
        mediaPlayer.seekTo((int) position);
    }

    public void setPlaybackParameters(final PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        if (prepared && state == STATE_READY && playWhenReady) {
            applyPlaybackParameters();
        }
        // Listeners get the requested parameters even when MediaPlayer rejects the speed, while
        // ExoPlayer reports the parameters playback actually takes on.
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlaybackParametersChanged(playbackParameters);
            }
        });
    }

    public long getCurrentPosition() {
        if (prepared && !seeking && state != STATE_ENDED) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /** The media's length; for a live stream, whose length is unknown, the window ends at the current position. */
    public long getDuration() {
        if (!prepared) {
            return TIME_UNSET;
        }
        // When MediaPlayer knows no length, this gives the current position, whereas ExoPlayer
        // gives TIME_UNSET for an unknown duration.
        long duration = mediaPlayer.getDuration();
        return duration > 0 ? duration : getCurrentPosition();
    }

    public long getBufferedPosition() {
        long current = getCurrentPosition();
        if (!prepared) {
            return current;
        }
        // Estimated from MediaPlayer's buffering percent rather than from loaded data as in
        // ExoPlayer: for example, 50 percent of a 200000 ms media gives 100000 ms.
        return Math.max(current, getDuration() * bufferedPercent / 100);
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentPeriodIndex() {
        // Fixed at 0, because the timeline here always holds a single period.
        return 0;
    }

    public void stop() {
        releaseMedia();
        generation++;
        if (state != STATE_IDLE) {
            postState(STATE_IDLE);
        }
    }

    public void release() {
        releaseMedia();
        generation++;
        state = STATE_IDLE;
        listeners.clear();
    }

    private void releaseMedia() {
        if (mediaPlayer != null) {
            getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        seeking = false;
        timeline = Timeline.EMPTY;
    }
}
