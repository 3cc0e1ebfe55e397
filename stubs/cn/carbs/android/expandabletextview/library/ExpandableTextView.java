// A small replacement for the ExpandableTextView library: a TextView that folds its text to a few
// lines ending in an "expand" hint, and opens (or folds again) when the hint is tapped; without a
// click listener of its own, a tap anywhere toggles it.
package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;
    private static final String ELLIPSIS = "...";
    /**
     * These hints, the fold length and the hint colour are fixed in this stub, unlike the library,
     * which reads them from XML attributes.
     */
    private static final String TO_EXPAND_HINT = " 展开";
    private static final String TO_SHRINK_HINT = " 收起";
    private static final int MAX_LINES_ON_SHRINK = 3;
    private static final int HINT_COLOR = Color.parseColor("#FF3498DB");

    private CharSequence mOrigText;
    private int mCurrState = STATE_SHRINK;
    private int mFutureWidth;
    private int mHintStart = -1;
    private boolean mHintPressed;
    private boolean mWaitingForLayout;
    private OnExpandListener mOnExpandListener;

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    public int getExpandState() {
        return mCurrState;
    }

    public void updateForRecyclerView(CharSequence text, int state) {
        updateForRecyclerView(text, 0, state);
    }

    /** Shows {@code text} in {@code state}, folding it for a view {@code futureWidth} pixels wide. */
    public void updateForRecyclerView(CharSequence text, int futureWidth, int state) {
        mOrigText = text == null ? "" : text;
        mFutureWidth = futureWidth;
        mCurrState = state;
        refresh();
    }

    public void toggle() {
        mCurrState = mCurrState == STATE_SHRINK ? STATE_EXPAND : STATE_SHRINK;
        refresh();
        if (mOnExpandListener != null) {
            if (mCurrState == STATE_EXPAND) {
                mOnExpandListener.onExpand(this);
            } else {
                mOnExpandListener.onShrink(this);
            }
        }
    }

    private void refresh() {
        mHintStart = -1;
        int width = (mFutureWidth > 0 ? mFutureWidth : getWidth()) - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            setText(mOrigText);
            if (!mWaitingForLayout) {
                mWaitingForLayout = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mWaitingForLayout = false;
                        if (getWidth() > getPaddingLeft() + getPaddingRight()) {
                            refresh();
                        }
                    }
                });
            }
            return;
        }
        mWaitingForLayout = false;
        if (makeLayout(mOrigText, width).getLineCount() <= MAX_LINES_ON_SHRINK) {
            setText(mOrigText);
            return;
        }
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (mCurrState == STATE_EXPAND) {
            out.append(mOrigText);
            mHintStart = out.length();
            out.append(TO_SHRINK_HINT);
        } else {
            int end = makeLayout(mOrigText, width).getLineEnd(MAX_LINES_ON_SHRINK - 1);
            while (end > 0) {
                out.clear();
                CharSequence head = mOrigText.subSequence(0, end);
                while (head.length() > 0 && Character.isWhitespace(head.charAt(head.length() - 1))) {
                    head = head.subSequence(0, head.length() - 1);
                }
                out.append(head).append(ELLIPSIS);
                mHintStart = out.length();
                out.append(TO_EXPAND_HINT);
                if (makeLayout(out, width).getLineCount() <= MAX_LINES_ON_SHRINK) {
                    break;
                }
                end--;
            }
        }
        out.setSpan(new ForegroundColorSpan(HINT_COLOR), mHintStart, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(out);
        setClickable(true);
    }

    private Layout makeLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private boolean isOnHint(MotionEvent event) {
        return mHintStart >= 0 && getLayout() != null
                && getOffsetForPosition(event.getX(), event.getY()) >= mHintStart;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHintPressed = isOnHint(event);
                if (mHintPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHintPressed) {
                    mHintPressed = false;
                    if (isOnHint(event)) {
                        toggle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHintPressed = false;
                break;
        }
        return mHintPressed || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (!hasOnClickListeners() && mHintStart >= 0) {
            toggle();
        }
        return super.performClick();
    }
}
