/*
 * Holds the text data and synthesizer listener that a concrete player speaks with, and wraps calls
 * on the inherited activity: receiver registration, app-installed checks and the download action.
 * The registration helpers do nothing when there is no activity, and they print and swallow any
 * exception. Subclasses set playData and playerListener before playback, then read them while
 * playing.
 */
package com.tormelin.bookplayer;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.BaseActivity;
import com.tormelin.download.DownloadData;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.iflytek.cloud.SynthesizerListener;

public class SimulateBookPlayer extends BookPlayer {
    protected PlayData playData;
    protected SynthesizerListener playerListener;

    public void setContentData(PlayData playdata) {
        this.playData = playdata;
    }

    public PlayData getContentData() {
        return playData;
    }

    public void setPlayerListener(SynthesizerListener listener) {
        this.playerListener = listener;
    }

    public SimulateBookPlayer(BaseActivity activity) {

        super(activity);
    }

    public interface OnPlayerChangedListener {
        public void onActionChanged(int action);

        public void onNetWorkChanged();
    }

    /**
     * Returns null both when there is no activity and when registration throws, so a caller cannot
     * tell the two cases apart from the result.
     */
    protected final Intent registerReceiver(BroadcastReceiver receiver,
                                            IntentFilter filter) {
        if (activity != null) {
            try {
                return activity.registerReceiver(receiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Exceptions, such as unregistering a receiver that was never registered, are printed and
     * swallowed instead of reaching the caller.
     */
    protected final void unregisterReceiver(BroadcastReceiver receiver) {
        if (activity != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected final boolean isAppInstalled(String packageName) {
        return Utils.isAppInstalled(activity, packageName);
    }

    protected final void executeDownloadNdAction(boolean autoStart,
                                                 DownloadData data) {
        NdActionExecutor.executeDownloadNdAction(activity, autoStart, data);
    }

}
