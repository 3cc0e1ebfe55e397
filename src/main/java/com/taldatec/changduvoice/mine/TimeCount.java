/*
 * Counts down on a TextView, making the view unclickable on each tick and clickable again when the
 * timer finishes. Each tick and the finish are also passed to an optional OnTickListener along
 * with the view. setText and setDefaultText ignore empty strings, so the view keeps its current
 * text.
 */
package com.taldatec.changduvoice.mine;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * TextView 的倒计时器，计时期间 TextView 不可点击
 */
public class TimeCount extends CountDownTimer {

    private TextView mView;
    private String mFinishText = "";
    private String mDefaultText = "";
    private OnTickListener mOnTickListener;
    private String mKey = "";

    public TimeCount(long millisInFuture, long countDownInterval, TextView mView) {
        super(millisInFuture, countDownInterval);
        this.mView = mView;
    }

    public TimeCount(String key, long millisInFuture, long countDownInterval, TextView mView) {
        super(millisInFuture, countDownInterval);
        this.mView = mView;
        this.mKey = key;
    }

    public TimeCount(long millisInFuture, long countDownInterval, TextView mView,
                     OnTickListener onTickListener) {
        // Chains to the three-argument constructor for the timer and view, then adds the listener.
        this(millisInFuture, countDownInterval, mView);
        this.mView = mView;
        this.mOnTickListener = onTickListener;
    }

    public void setOnTickListener(
            OnTickListener onTickListener) {
        this.mOnTickListener = onTickListener;
    }

    public interface OnTickListener {
        void onTick(TextView textView, long millisUntilFinished);

        void onFinish(TextView textView);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Clickability is set on every tick rather than once at start, so the view stays disabled
        // for the whole countdown.
        mView.setClickable(false);
        if (mOnTickListener != null) {
            mOnTickListener.onTick(mView, millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        mView.setClickable(true);
        if (mOnTickListener != null) {
            mOnTickListener.onFinish(mView);
        }
    }

    public void setDefaultText(String defaultText) {
        this.mDefaultText = defaultText;
        setText(mDefaultText);
    }

    /**
     * An empty or null string leaves the current text in place.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mView.setText(text);
        }
    }
}
