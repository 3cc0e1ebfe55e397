/*
 * ViewPager variant whose swiping stays off until setScanScroll(true) is called. While swiping is
 * off, the pager neither intercepts nor consumes touches, so they reach child views or go
 * unhandled. Page changes made from code still work. The one-argument setCurrentItem animates or
 * jumps according to the flag set by setSmoothScroll.
 */
package com.solrovia.commonlib.widget;

import android.content.Context;
import android.support.v4.view.NoLimitViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends NoLimitViewPager {

    /**
     * 默认不能滚动，需要用方法设置.
     */
    private boolean isCanScroll = false;

    /**
     * Animation choice for setCurrentItem(int); it stays true unless changed by setSmoothScroll.
     */
    private boolean smoothScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException or IndexOutOfBoundsException from the pager is printed, and
        // the event is then reported as not handled rather than crashing.
        if (isCanScroll) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Routes through the two-argument form so that the stored flag, not the framework default,
        // decides whether to animate.
        super.setCurrentItem(item,smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (isCanScroll)
                return super.onInterceptTouchEvent(ev);
            else
                return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
