/*
 * Hosts two swipeable tabs, earnings detail and invite detail, in a view pager driven by a
 * SmartTabLayout strip that is inflated into a frame at runtime. The starting tab comes from the
 * "position" intent extra and defaults to 0. At start and on every page selection, setScrollFinish
 * is called with true only while the first tab is current.
 */
package com.taldatec.changduvoice.goldmember;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

public class GoldDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private FragmentPagerItems pages;
    private FragmentStatePagerItemAdapter adapter;
    private CustomViewPager viewpager;
    private FrameLayout tab_view;
    private View tabView;
    private SmartTabLayout viewPagerTab;
    /**
     * Index of the shown tab. It is set from the intent and then updated by onPageSelected.
     */
    private int curPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_detail);
        initView();
    }

    private void initView() {

        CommonTitleBar.setTitle(this,getString(R.string.golde_day_detail), true, false);

        SystemUtil.createHideInputMethod(this);
        // Read before setTabList, which opens the pager on this index.
        curPosition = getIntent().getIntExtra("position", 0);
        // Applies to the starting tab the same rule that onPageSelected applies later.
        if (curPosition == 0) {
            setScrollFinish(true);
        } else {
            setScrollFinish(false);
        }
        tab_view = (FrameLayout) findViewById(R.id.tab_view);
        viewpager = (CustomViewPager) findViewById(R.id.viewpager);

        // The tab strip comes from its own layout, which is added to the tab_view frame. Its
        // SmartTabLayout is therefore looked up in the inflated view, not in the activity.
        tabView = View.inflate(this, R.layout.gold_detail_tab, null);
        tab_view.addView(tabView);

        viewPagerTab = (SmartTabLayout) tabView.findViewById(R.id.gold_detail_tab);
        // Page changes are received through the tab strip rather than registered on the pager
        // itself.
        viewPagerTab.setOnPageChangeListener(this);

        setTabList();
    }

    private void setTabList() {
        adapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), getFragmentPagerItems());
        viewpager.setSmoothScroll(true); //设置平滑滑动
        viewpager.setScanScroll(true); //会否滑动
        viewpager.setAdapter(adapter);
        // With only two pages, a limit of one keeps both fragments alive when switching tabs.
        viewpager.setOffscreenPageLimit(1);
        // The starting tab is selected before the strip is bound, so the strip attaches to a pager
        // already on that page.
        viewpager.setCurrentItem(curPosition);

        viewPagerTab.setViewPager(viewpager);
    }

    private FragmentPagerItems getFragmentPagerItems() {
        // The list is reused and cleared first, so calling this again still yields exactly two
        // pages rather than four.
        if (pages != null) {
            pages.clear();
        } else {
            pages = new FragmentPagerItems(this);
        }
        pages.add(FragmentPagerItem.of(getString(R.string.returns_detailed), EarningsFragment.class));
        pages.add(FragmentPagerItem.of(getString(R.string.invite_detailed), InviteFragment.class));
        return pages;
    }

    /**
     * Only page selection matters here, so the scroll callbacks are left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        curPosition = position;
        if (curPosition == 0) {
            setScrollFinish(true);
        } else {
            setScrollFinish(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
