/*
 * Slides this FrameLayout in from above its own top edge by animating translationY between minus
 * its height and zero, and lets the user drag it back up to close it. mExpanded is set at the
 * start of animateOpen and animateClose, before their animations end, so the touch handlers and
 * the close animation's end listener read the intended state rather than what is on screen. The
 * touch handlers act only while the drawer is expanded and unlocked. onInterceptTouchEvent claims
 * a gesture that moves upward past the touch slop; onTouchEvent then follows the finger and, on
 * release, either closes the drawer or springs it back.
 */
package com.solrovia.commonlib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A drawer that slides its content down from the top edge (animateOpen) and back up
 * (animateClose). While unlocked, dragging an opened drawer upwards by a third of its height
 * closes it; lock() keeps it where it is until unlock().
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {

    /**
     * Length in milliseconds of every slide: opening, closing and springing back after a short
     * drag.
     */
    private static final int ANIMATION_DURATION = 250;

    private boolean mExpanded;
    private boolean mLocked;
    /**
     * Raw screen Y of the last ACTION_DOWN. Raw coordinates are used so the distance is not
     * shifted by the view's own translation while it moves.
     */
    private float mDownY;
    /**
     * Smallest upward distance, in pixels scaled for the screen, that counts as a drag rather than
     * a tap on the content.
     */
    private final int mTouchSlop;

    public MultiDirectionSlidingDrawer(Context context) {
        this(context, null);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public void animateOpen() {
        mExpanded = true;
        animate().cancel();
        // A height of 0 means the view has not been laid out, so -getHeight() would not move it.
        // The slide is posted to run later instead, and the run checks mExpanded again so that an
        // animateClose called in between wins.
        if (getHeight() == 0) {
            // Just made visible: slide in once it has been measured.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mExpanded) {
                        slideIn();
                    }
                }
            });
        } else {
            slideIn();
        }
    }

    private void slideIn() {
        // A translation of 0 means the drawer rests in place, or the close listener reset it, so
        // the slide starts one full height above: a 300 px drawer runs from -300 to 0. A non-zero
        // value, such as a close cancelled partway, is continued from where it is.
        if (getTranslationY() == 0) {
            setTranslationY(-getHeight());
        }
        animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(null).start();
    }

    public void animateClose() {
        mExpanded = false;
        animate().cancel();
        // Uses the height at call time, so a 300 px drawer ends at translationY -300, fully above
        // its top edge.
        animate().translationY(-getHeight()).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden once closed (not when an opening cancelled the slide), and back
                        // in place for the next opening, which starts from above.
                        if (!mExpanded) {
                            setVisibility(GONE);
                        }
                        setTranslationY(0);
                    }
                }).start();
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A locked or closed drawer leaves touch handling to FrameLayout.
        if (mLocked || !mExpanded) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only upward motion is intercepted. Down at rawY 500 and now at 480 gives 20, which
            // claims the gesture if the slop is smaller; downward moves never do.
            return mDownY - ev.getRawY() > mTouchSlop;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked || !mExpanded) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Follows the finger upward only, and the min with 0 keeps it from being pulled
                // below its open place. Down at 500 with the finger at 420 gives -80.
                setTranslationY(Math.min(0, event.getRawY() - mDownY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A 300 px drawer dragged to -120 passes a third (100) and closes; at -90 it
                // springs back. setListener(null) clears a close listener left on the shared
                // animator, so springing back does not hide the view.
                if (-getTranslationY() > getHeight() / 3f) {
                    animateClose();
                } else {
                    animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(null).start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
