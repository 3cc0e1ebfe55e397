/*
 * Handles taps on the voice playback notification. When a broadcast carries the expected action,
 * an integer extra selects either closing the notification or toggling playback through the voice
 * manager singleton. Any Throwable raised while handling is caught and printed, so it never leaves
 * onReceive.
 */
package com.solrovia.commonlib.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VoiceNotificationReceiver extends BroadcastReceiver {

    public static final int VOICE_ACTION_CLOSE = 1;
    public static final int VOICE_ACTION_PLAY_PAUSE = 2;
    public static final String VOICE_ACTION = "com.taldatec.changduvoice.VOICE_NOTION_VOICE_ACTION";
    public static final String VOICE_ACTION_INTENT_TAG = "VOICE_ACTION_INTENT_TAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (VOICE_ACTION.equals(action)) {
                    // A missing extra yields -1, which matches neither case, so such intents do
                    // nothing.
                    int tag = intent.getIntExtra(VOICE_ACTION_INTENT_TAG, -1);
                    switch (tag) {
                        case VOICE_ACTION_CLOSE:
                            //关闭通知栏
                            VoiceNotification.getInstance().close();
                            break;
                        case VOICE_ACTION_PLAY_PAUSE:
                            //播放暂停
                            if (VoiceManager.getInstance().isPlaying()) {
                                VoiceManager.getInstance().pause();
                            } else {
                                VoiceManager.getInstance().play();
                            }
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
