/*
 * Runs a sleep timer for audio playback through a lazily created singleton. setClockTask picks a
 * mode from ClockType, and each timed mode loads a countdown. A java.util.Timer then ticks once
 * per SystemConst.SECOND, lowers the countdown and redraws a bound TextView on the UI thread. When
 * the countdown reaches zero, clockTaskFinish runs on the UI thread: it pauses VoiceManager,
 * returns the mode to CLOSE and posts a ClockStateChangeEvent. In CURRENT mode the ticks show
 * VoiceManager's remaining time instead, and release drops the singleton so the next getInstance
 * builds a fresh one.
 */
package com.solrovia.commonlib.voice;

import android.widget.TextView;

import com.solrovia.commonlib.eventbus.ClockStateChangeEvent;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.SystemConst;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：听书计时管理类
 */
public class ClockManager {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private volatile static ClockManager instance;
    private int mClockType ;
    /**
     * Remaining countdown, lowered by SystemConst.SECOND on the timer thread and read on the UI
     * thread when it is drawn.
     */
    private long mClockTime ;
    private TextView mClockTV;
    /* 计时器 */
    private Timer mTimer;
    /* 任务类 */
    private TimerTask mTimerTask;

    private ClockManager(){
        this.mClockType = ClockType.CLOSE;
        this.mClockTime = 0l;

    }

    /**
     * Only callers that find no instance take the lock; the second check stops two threads that
     * race past the first check from each creating a manager.
     */
    public static ClockManager getInstance(){
        if(instance == null){
            synchronized (ClockManager.class){
                if(instance == null){
                    instance = new ClockManager();
                }
            }
        }
        return instance;
    }

    private void setClockType(int clockType) {
        this.mClockType = clockType;
    }

    public int getClockType() {
        return mClockType;
    }
    public void resetClockType() {
        this.mClockType = ClockType.CLOSE;
        release();
    }

    /**
     * 功能描述：设置计时type对应的TextView
     */
    public void setClockTextView(TextView clockTV) {
        this.mClockTV = clockTV;
        // Redraw at once so the newly bound view shows the current state without waiting for the
        // next tick.
        refreshTextView();
    }

    /** 功能描述：计时方式的改变，来更新计时任务
     */
    public void setClockTask(int clockType) {
        // Choosing the mode that is already active leaves the running countdown untouched.
        if (mClockType == clockType) {
            return;
        }
        // For CLOSE, release stops the timer, clears the view and the time, and discards the
        // singleton instead of loading a countdown.
        if (clockType == ClockType.CLOSE) {
            release();
            return;
        }

        setClockType(clockType);
        // Each timed mode becomes its minute count times SystemConst.MINUTE; CURRENT and unknown
        // values get 0 because they do not count down.
        switch (mClockType) {
            case ClockType.TIMED_10:
                this.mClockTime = 10 * SystemConst.MINUTE;
                break;
            case ClockType.TIMED_20:
                this.mClockTime = 20 * SystemConst.MINUTE;
                break;
            case ClockType.TIMED_30:
                this.mClockTime = 30 * SystemConst.MINUTE;
                break;
            case ClockType.TIMED_60:
                this.mClockTime = 60 * SystemConst.MINUTE;
                break;
            case ClockType.TIMED_90:
                this.mClockTime = 90 * SystemConst.MINUTE;
                break;
            default:
                this.mClockTime = 0;
                break;
        }
        // Cancelling the previous Timer first means that switching modes never leaves two tasks
        // ticking at once.
        stopClockTask();
        startClockTask();
    }

    private void refreshTextView() {
        if (mClockTV != null) {
            // The refresh is posted to the UI thread because it is also called from the Timer
            // thread; the null checks are repeated inside because release may clear mClockTV
            // before the runnable runs.
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (mClockType) {
                        case ClockType.CURRENT:
                            if (mClockTV != null) {
                                long remainingNum =VoiceManager.getInstance().getRemainingTime();
                                    if(remainingNum>=0){
                                        // Formatting a millisecond count as a Date in GMT+0 shows
                                        // it as a duration under 24 hours, e.g. 90000 reads as
                                        // 00:01:30; negative remaining values leave the text as it
                                        // was.
                                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                                        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                        Date date = new Date(remainingNum);
                                        mClockTV.setText(timeFormat.format(date));
                                    }
                            }
                            break;
                        case ClockType.TIMED_10:
                        case ClockType.TIMED_20:
                        case ClockType.TIMED_30:
                        case ClockType.TIMED_60:
                        case ClockType.TIMED_90:
                            if (mClockTV != null) {
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                                timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                Date date = new Date(mClockTime);
                                mClockTV.setText(timeFormat.format(date));
                            }
                            break;
                        default:
                            if (mClockTV != null) {
                                mClockTV.setText(null);
                            }
                            break;
                    }

                }
            });
        }
    }

    /**
     * 功能描述：根据计时类型来开启计时器
     */
    private void startClockTask() {
        // A new Timer is created on each start because a cancelled Timer cannot be scheduled
        // again; the first tick comes one SECOND after start, then one every SECOND.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                switch (mClockType){
                    case ClockType.TIMED_10:
                    case ClockType.TIMED_20:
                    case ClockType.TIMED_30:
                    case ClockType.TIMED_60:
                    case ClockType.TIMED_90:
                        mClockTime -= SystemConst.SECOND;
                        // The finish step fires only on the tick that brings the value exactly to
                        // zero.
                        if(mClockTime==0l){
                            // The finish step is posted to the UI thread because it pauses
                            // playback and notifies subscribers.
                            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clockTaskFinish();
                                }
                            });
                        }
                        break;

                }
                refreshTextView();
            }
        };
        mTimer.schedule(mTimerTask,SystemConst.SECOND,SystemConst.SECOND);
    }

    /**
     * Cancels and clears both the Timer and its task so that startClockTask can run again; with
     * nothing scheduled it does nothing.
     */
    public void stopClockTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void clockTaskFinish(){
        // Timed modes pause playback, other modes only zero the time; every path then sets CLOSE,
        // stops the ticks and tells EventBus subscribers that the clock state changed.
        switch (mClockType){
            case ClockType.TIMED_10:
            case ClockType.TIMED_20:
            case ClockType.TIMED_30:
            case ClockType.TIMED_60:
            case ClockType.TIMED_90:
                VoiceManager.getInstance().pause();
                break;
            default:
                mClockTime = 0;
                break;
        }
        mClockType = ClockType.CLOSE;
        stopClockTask();
        EventBus.getDefault().post(new ClockStateChangeEvent());
    }

    public void release(){
        mClockTV = null;
        mClockTime = 0l;
        stopClockTask();
        // Dropping the singleton means the next getInstance starts again in CLOSE with zero time.
        instance = null;
    }
}
