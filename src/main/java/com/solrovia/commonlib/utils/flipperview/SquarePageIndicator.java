/*
 * Draws one square per real page and highlights the current one, driven by the ViewPager callbacks
 * it registers for itself in setViewPager. Positions from an endless pager are reduced modulo
 * totalPage, so setTotalPage must come before setViewPager, or the first page is taken as 0.
 * Scroll offsets are stored on every callback, but a redraw for them happens only with snap off.
 * After its own update, each callback goes on to the optional outside listener.
 */
package com.solrovia.commonlib.utils.flipperview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small squares under an endlessly looping ViewPager, one per real page (setTotalPage);
 * pager position p is page p % totalPage. With snap the highlight jumps when a page is selected,
 * otherwise it slides along while scrolling. Page events are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class SquarePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Square side and spacing, 6 dp and 4 dp, fixed in pixels at construction.
     */
    private final float squareSize;
    private final float gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean snap;
    private int totalPage;
    /**
     * Real page index from 0 to totalPage - 1 that the pager is on or scrolling from; pageOffset
     * is the fraction from 0 to 1 toward the next page.
     */
    private int currentPage;
    private float pageOffset;

    public SquarePageIndicator(Context context) {
        this(context, null);
    }

    public SquarePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        squareSize = 6 * density;
        gap = 4 * density;
        paintNormal.setColor(0x66FFFFFF);
        paintSelected.setColor(Color.WHITE);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPage) {
        // Detaches from the previous pager so that pager no longer drives this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // With totalPage 5 and initialPage 1000 the highlight starts on square 0.
        currentPage = totalPage > 0 ? initialPage % totalPage : 0;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (totalPage > 0) {
            currentPage = position % totalPage;
            pageOffset = positionOffset;
            // Drawing with snap ignores the offset, so the redraw waits for onPageSelected.
            if (!snap) {
                invalidate();
            }
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (totalPage > 0) {
            currentPage = position % totalPage;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2, five pages need 5 * 12 + 4 * 8 = 92 px across, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + totalPage * squareSize + Math.max(0, totalPage - 1) * gap);
        int height = (int) (getPaddingTop() + getPaddingBottom() + squareSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With one page or none nothing is drawn, though the view still takes its measured size.
        if (totalPage <= 1) {
            return;
        }
        float rowWidth = totalPage * squareSize + (totalPage - 1) * gap;
        // The row is centred in the whole view, padding included.
        float left = (getWidth() - rowWidth) / 2f;
        float top = (getHeight() - squareSize) / 2f;
        for (int i = 0; i < totalPage; i++) {
            float x = left + i * (squareSize + gap);
            canvas.drawRect(x, top, x + squareSize, top + squareSize, paintNormal);
        }
        float selected = snap ? currentPage : currentPage + pageOffset;
        // Any offset from the last page, such as 4.3 with 5 pages, puts the highlight on the first
        // square straight away.
        if (selected > totalPage - 1) {
            // Sliding from the last page back round to the first.
            selected = 0;
        }
        float x = left + selected * (squareSize + gap);
        canvas.drawRect(x, top, x + squareSize, top + squareSize, paintSelected);
    }
}
