// A small replacement for SmartTabLayout on the support library's ViewPager (the served 2.0.0 is
// built on androidx): a scrollable row of title tabs bound to a ViewPager, with an indicator under
// the selected tab. A tab can be a custom layout (attributes stl_customTabTextLayoutId and
// stl_customTabTextViewId, as in the library).
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills a row with one tab per page of the bound ViewPager, titled by getPageTitle, and follows
 * the pager's scrolling. A tab is marked selected once the offset passes one half. The indicator
 * slides from the current tab toward the next by the offset. The row scrolls to center that tab.
 * Page events are then passed to the listener given to setOnPageChangeListener.
 */
public class SmartTabLayout extends HorizontalScrollView {
    private static final int[][] STATES = {{android.R.attr.state_selected}, {}};
    private final TabStrip mTabStrip;
    private final float mDensity;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private boolean mDistributeEvenly;
    private int mCustomTabLayoutId;
    private int mCustomTabTextViewId;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Only these two attributes are read, where the library also reads its indicator, divider
        // and tab text attributes.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("stl_customTabTextLayoutId".equals(attrs.getAttributeName(i))) {
                mCustomTabLayoutId = attrs.getAttributeResourceValue(i, 0);
            } else if ("stl_customTabTextViewId".equals(attrs.getAttributeName(i))) {
                mCustomTabTextViewId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** Told of the ViewPager's page changes once setViewPager has bound it. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.removeOnPageChangeListener(mInternalListener);
            viewPager.addOnPageChangeListener(mInternalListener);
            populateTabStrip();
        }
    }

    public View getTabAt(int position) {
        return mTabStrip.getChildAt(position);
    }

    public int getTabCount() {
        return mTabStrip.getChildCount();
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        int padding = (int) (16 * mDensity);
        // Fixed colors, where the library takes them from stl_defaultTabTextColor.
        ColorStateList colors = new ColorStateList(STATES, new int[]{0xFF222222, 0xFF888888});
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tab = null;
            if (mCustomTabLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mCustomTabLayoutId, mTabStrip, false);
                tab = tabView.findViewById(mCustomTabTextViewId);
            }
            if (tab == null) {
                tab = new TextView(getContext());
                tabView = tab;
            }
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(colors);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            LinearLayout.LayoutParams lp = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, lp);
        }
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selected = mTabStrip.getChildAt(tabIndex);
        if (selected == null) {
            return;
        }
        int x = selected.getLeft() + (int) (positionOffset * selected.getWidth()) - (getWidth() - selected.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    private final ViewPager.OnPageChangeListener mInternalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** The row of tabs, drawing the indicator under the selected one. */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            // Fixed indicator color, where the library reads stl_indicatorColor.
            mIndicatorPaint.setColor(0xFF33B5E5);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            int selected = positionOffset > 0.5f ? position + 1 : position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == selected);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mSelectedPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && next != null) {
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - 2 * mDensity, right, getHeight(), mIndicatorPaint);
        }
    }
}
