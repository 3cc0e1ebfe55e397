/*
 * Shows the card's banner images in a ViewPager that loops by reporting a huge page count and
 * mapping each page index back onto the list with a modulo. setContentCard first uses reflection
 * to swap in a FixedSpeedScroller and halve the fling threshold. It then copies the card's data
 * into mBannerList, and notifyChange installs the adapter, jumps to a middle index and starts the
 * timer. A Handler runnable moves one page every TIME_SPAN milliseconds in the direction stored in
 * viewPagerOrder, which onPageSelected updates on each selection. Dragging stops the timer and
 * returning to idle restarts it.
 */
package com.taldatec.changduvoice.card.holder;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.flipperview.FixedSpeedScroller;
import com.solrovia.commonlib.utils.flipperview.SquarePageIndicator;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.Card;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerHolder extends BaseCardHolder implements ViewPager.OnPageChangeListener {
    /**
     * Multiplier for the starting page. With 3 banners the pager starts at index 3000, far enough
     * from 0 to swipe backward a long way, while 3000 % 3 still lands on the first banner.
     */
    private static final int INIT_POS = 1000;
    private Context mContext;
    private ViewPager viewPager;
    private BannerAdapter mAdapter;
    private List<Card> mBannerList = new ArrayList<>();
    private SquarePageIndicator mIndicator;
    private Handler handler = new Handler();
    /**
     * Step that the auto-flow runnable adds to the current item: +1 moves forward and -1 backward.
     * onPageSelected rewrites it after every selection.
     */
    protected int viewPagerOrder = 1;
    /**
     * Last selected pager index, compared against each new selection to tell the direction of
     * travel.
     */
    private int mPos = INIT_POS;
    private final static int TIME_SPAN = 5000;
    private Runnable mSetPagerItemRunnable;
    /**
     * True while the flow timer is meant to run. stopAutoFlowTimer clears it, and
     * onPageScrollStateChanged reads it to decide whether idle should restart the timer.
     */
    private boolean isAutoFlow = true;
    /**
     * Number of real banners, used as the modulo divisor in instantiateItem. It only changes when
     * the list is non-empty, so otherwise it keeps its old value.
     */
    private int totalPage = 1;

    public BannerHolder(View itemView, int type, Context context) {
        super(itemView, type);
        mContext = context;
    }

    public static BannerHolder createCardHolder(Context context, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_banner_layout, parent, false);
        return new BannerHolder(view, type, context);
    }

    @Override
    public void init(final View itemView) {
        viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        mIndicator = (SquarePageIndicator) itemView.findViewById(R.id.ad_indicator);
    }

    public void setContentCard(Context context, CardListData card, int position) {
        try {
            // Replaces ViewPager's private scroller so page changes run through FixedSpeedScroller
            // with an accelerating curve. A new scroller is created on every bind.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            mScrollerField.set(viewPager, scroller);

            Field mMinimumVelocityField = ViewPager.class.getDeclaredField("mMinimumVelocity");
            mMinimumVelocityField.setAccessible(true);
            int mMinimumVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
            // Halves the fling threshold by integer division: a scaled minimum of 50 becomes 25,
            // and 51 also becomes 25. If either reflective lookup throws, the stack trace is
            // printed and the pager keeps whatever was set before the failure.
            mMinimumVelocity = mMinimumVelocity / 2;
            mMinimumVelocityField.setInt(viewPager, mMinimumVelocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is only replaced when the card carries data; otherwise the previous banners
        // stay.
        if(card != null && card.getData() != null && mBannerList != null){
            mBannerList.clear();
            mBannerList.addAll(card.getData());
        }
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(this);
        // A new adapter is made on every bind; notifyChange attaches it, which rebuilds all pages.
        mAdapter = new BannerAdapter(mContext);
        notifyChange();
    }

    private void notifyChange() {
        // Returns early once release has nulled the pager, adapter or list, so a bind after
        // release shows nothing.
        if (mAdapter == null || viewPager == null || mBannerList == null || mIndicator == null) {
            return;
        }
        if(mBannerList.size() > 0){
            totalPage = mBannerList.size();
        }
        viewPager.setAdapter(mAdapter);
        // getCount is 1 for a single banner, so the indicator is hidden and no timer starts; only
        // two or more banners loop.
        if (mAdapter.getCount() > 1) {
            if (viewPagerOrder == -1) {
                // 说明此时滑动的方向是从左到右
                // mPos = 设置之前的pos + 1
                mPos = mBannerList.size() * INIT_POS + 1;
            } else {
                mPos = mBannerList.size() * INIT_POS;
            }
            // size * INIT_POS is a multiple of the size, so the first visible page is banner 0.
            viewPager.setCurrentItem(mBannerList.size() * INIT_POS);
            mIndicator.setVisibility(View.VISIBLE);
            // The indicator gets the real banner count and position 0 rather than the pager's huge
            // index.
            mIndicator.setTotalPage(totalPage);
            mIndicator.setViewPager(viewPager, 0);
            startAutoFlowTimer();
        } else {
            mIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: mPos is 3000 and the user swipes to 2999, so viewPagerOrder becomes -1. The
        // timer then keeps stepping backward until a forward selection flips it back.
        if (this.mPos > position) {
            viewPagerOrder = -1;
        } else {
            viewPagerOrder = +1;
        }
        this.mPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING: {
                // Stopping here clears isAutoFlow, which is what lets the idle case below restart
                // the timer once the finger lifts.
                stopAutoFlowTimer();
                break;
            }
            case ViewPager.SCROLL_STATE_SETTLING: {
                break;
            }
            case ViewPager.SCROLL_STATE_IDLE:
            default: {
                // Settling does nothing; the timer restarts only when scrolling has fully stopped,
                // and a timer that is already running is left alone.
                if (!isAutoFlow) {
                    startAutoFlowTimer();
                }
                break;
            }
        }
    }

    public class BannerAdapter extends PagerAdapter {
        LayoutInflater mInflater;

        public BannerAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero banners give zero pages and one gives a single static page. More give
            // Integer.MAX_VALUE pages, so swiping never reaches an end in practice.
            if (mBannerList.size() == 0) {
                return 0;
            } else {
                if (totalPage == 1) {
                    return 1;
                } else {
                    return Integer.MAX_VALUE;// 最大值  可以认为是无限轮转
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison matches it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mContext == null || mInflater == null || mBannerList == null) {
                return null;
            }
            // Maps the virtual index onto the list: index 3001 with 3 banners shows banner 1.
            final int realPosition = position % totalPage;
            View view = mInflater.inflate(R.layout.item_banner, null);
            view.setTag(realPosition);
            final ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
            container.addView(view);
            final Card card = mBannerList.get(realPosition);
            // With no image URL the view stays as inflated; otherwise the loader shows
            // default_banner until the image arrives.
            if (!TextUtils.isEmpty(card.getImg())) {
                GlideImageLoader.getInstance().loadImage(mContext, ivBanner, card.getImg(), R.drawable.default_banner);
            }
            ivBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEvent.onEvent(mContext, ActionEvent.LISTENING_BANNER);
                    JumpUtil.jumpByParseUrl(mContext, card.getUrl());

                }
            });
            return view;
        }

        /**
         * Removes the page view that instantiateItem added; the container is cast to ViewPager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    public void startAutoFlowTimer() {
        // Calling stop first clears any pending post before isAutoFlow is set again.
        if (isAutoFlow) {
            stopAutoFlowTimer();
        }
        isAutoFlow = true;
        if (handler == null) {
            handler = new Handler();
        }
        // The runnable is built once and reused, so removeCallbacks can find it by identity.
        if (mSetPagerItemRunnable == null) {
            mSetPagerItemRunnable = new Runnable() {

                public void run() {
                    if (viewPager == null || handler == null) {
                        return;
                    }
                    // Adds viewPagerOrder to the current index, moving one page in the last
                    // selected direction.
                    int max = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(max + viewPagerOrder);
                    // Reposts itself, so a single start keeps paging every TIME_SPAN ms until
                    // removeCallbacks runs.
                    handler.postDelayed(mSetPagerItemRunnable, TIME_SPAN);
                }
            };
        }
        // Removing before posting keeps at most one pending tick, so repeated starts do not speed
        // up paging.
        handler.removeCallbacks(mSetPagerItemRunnable);
        handler.postDelayed(mSetPagerItemRunnable, TIME_SPAN);
    }

    public void stopAutoFlowTimer() {
        isAutoFlow = false;
        if (handler != null) {
            handler.removeCallbacks(mSetPagerItemRunnable);
        }
    }

    @Override
    public void release() {
        // The timer is stopped before the pager is dropped, so no tick runs against a pager being
        // torn down.
        stopAutoFlowTimer();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
            mBannerList.clear();
        }
        mAdapter = null;
        // After this, setContentCard skips copying data and notifyChange returns early.
        mBannerList = null;
    }
}
