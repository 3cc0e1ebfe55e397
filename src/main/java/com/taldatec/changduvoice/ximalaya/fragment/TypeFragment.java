/*
 * Hosts a three-tab pager of radio categories: national, provincial and network stations. On init
 * it inflates the tab strip into the tab container and picks the starting tab by matching the
 * "tabName" argument against the tab labels. It then builds one TypeListFragment per category,
 * passing each its category id and label through a Bundle. The matched starting index and every
 * later tab selection are posted on EventBus as a RadioSwipebackEvent, and user selections are
 * also logged as a Umeng analytics event.
 */
package com.taldatec.changduvoice.ximalaya.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.RadioSwipebackEvent;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.taldatec.changduvoice.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TypeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private FrameLayout tab_view;
    private View tabView;
    private SmartTabLayout viewPagerTab;
    private CustomViewPager viewpager;
    private FragmentStatePagerItemAdapter adapter;
    private FragmentPagerItems pages;
    /**
     * Tab labels; index i here, in mTypeId and in the pager all refer to the same category, so the
     * two arrays must keep the same length and order.
     */
    public int[] mTypeName = new int[]{R.string.country_platform, R.string.province_platform, R.string.net_platform};//区域
    public String[] mTypeId = new String[]{COUNTRY_PLATFORM, PROVINCE_PLATFORM, NET_PLATFORM};
    public static final String COUNTRY_PLATFORM = "1";//全国台
    public static final String PROVINCE_PLATFORM = "2";//省市台
    public static final String NET_PLATFORM = "3";//网络台
    public static final String DEFAULT_PROVINCE_CODE = "110000"; // 查询默认地区（默认北京）
    /**
     * Index of the selected tab; 0 unless initData finds a matching label, and afterwards kept in
     * step by onPageSelected.
     */
    private int curPosition = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_radio_type;
    }

    @Override
    public void init(View contentView) {
        mContext = getActivity();
        tab_view = (FrameLayout) mContentView.findViewById(R.id.tab_view);
        viewpager = (CustomViewPager) mContentView.findViewById(R.id.viewpager);
        tabView = View.inflate(mContext, R.layout.xmly_type_tab, null);
        tab_view.addView(tabView);

        viewPagerTab = (SmartTabLayout) tabView.findViewById(R.id.xmly_tab);
        viewPagerTab.setOnPageChangeListener(this);
        // initData must run before setTabList, since setTabList opens the pager at curPosition.
        initData();
        setTabList();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Requires the fragment to be created with arguments; a null tabName, or one matching no
        // label, leaves curPosition at 0 and posts no event. For example, a tabName equal to the
        // province_platform string gives curPosition 1.
        String tabName = getArguments().getString("tabName");
        for (int i = 0; i < mTypeName.length; i++) {
            if (mContext.getResources().getString(mTypeName[i]).equals(tabName)) {
                curPosition = i;
                EventBus.getDefault().post(new RadioSwipebackEvent(curPosition));
                break;
            }
        }
    }

    /**
     * 初始化tabbar
     */
    private void setTabList() {
        adapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), getFragmentPagerItems());
        viewpager.setSmoothScroll(true);
        viewpager.setScanScroll(true);
        viewpager.setAdapter(adapter);
        // With three pages, a limit of one keeps every page alive while the middle tab is shown.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setCurrentItem(curPosition);
        viewPagerTab.setViewPager(viewpager);
    }

    /**
     * 构建各分类的子页面
     */
    private FragmentPagerItems getFragmentPagerItems() {
        // Reuses the existing list, clearing it first so repeated calls do not append a second set
        // of pages.
        if (pages != null) {
            pages.clear();
        } else {
            pages = new FragmentPagerItems(mContext);
        }
        for (int i = 0; i < mTypeName.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("radioType", mTypeId[i]);
            bundle.putString("typeName", getString(mTypeName[i]));
            pages.add(FragmentPagerItem.of(getString(mTypeName[i]), TypeListFragment.class, bundle));
        }
        return pages;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Map<String, String> eventMap = new HashMap<>();
        // The analytics event carries the tab's display label, not its id.
        eventMap.put("radioType", getString(mTypeName[position]));
        UmengEvent.onEvent(mContext, ActionEvent.RADIO_TYPE, eventMap);
        curPosition = position;
        EventBus.getDefault().post(new RadioSwipebackEvent(curPosition));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
