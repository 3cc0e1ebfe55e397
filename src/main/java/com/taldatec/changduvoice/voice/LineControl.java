package com.taldatec.changduvoice.voice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.taldatec.changduvoice.VoiceApp;
import com.tormelin.bookread.text.MediaButtonReceive;

/**
 * Headset button control: counts the presses that MediaButtonReceive reports within a short
 * window and tells the listener of a single, double or triple click.
 */
public class LineControl {

    private static final long CLICK_WINDOW = 600;
    private static LineControl instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLineControlListener mListener;
    private int mClicks;

    public interface OnLineControlListener {
        void onClick();

        void onDoubleClick();

        void onThreeClick();
    }

    public static synchronized LineControl getInstance() {
        if (instance == null) {
            instance = new LineControl();
        }
        return instance;
    }

    private final Runnable mDispatch = new Runnable() {
        @Override
        public void run() {
            int clicks = mClicks;
            mClicks = 0;
            if (mListener == null) {
                return;
            }
            if (clicks == 1) {
                mListener.onClick();
            } else if (clicks == 2) {
                mListener.onDoubleClick();
            } else if (clicks > 2) {
                mListener.onThreeClick();
            }
        }
    };

    public void registerMediaButtonEventListener(OnLineControlListener listener) {
        boolean first = mListener == null;
        mListener = listener;
        if (!first) {
            return;
        }
        Context context = VoiceApp.mCtx;
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .registerMediaButtonEventReceiver(new ComponentName(context, MediaButtonReceive.class));
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mClicks++;
                mHandler.removeCallbacks(mDispatch);
                mHandler.postDelayed(mDispatch, CLICK_WINDOW);
            }
        }, new IntentFilter(MediaButtonReceive.KEYUP));
    }
}
