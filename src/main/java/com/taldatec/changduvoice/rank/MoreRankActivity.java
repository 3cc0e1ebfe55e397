/*
 * Screen that reads a rank type from its launching intent, asks the server for that rank's tab
 * list, and shows each tab as a swipeable MoreRankFragment page. onCreate binds views, makes the
 * retry action repeat the request, then starts it. The response sets the title bar and builds the
 * pager, while a LoadingView shows the loading, empty or network-error state. The selected page is
 * kept in currentPosition, which setTabList uses as the starting page whenever the pager is built.
 * Page changes feed both a scroll gate and an analytics event.
 */
package com.taldatec.changduvoice.rank;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.rank.bean.RankTab;
import com.taldatec.changduvoice.rank.bean.RankTabResult;
import com.taldatec.changduvoice.rank.request.RankTabRequest;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreRankActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Intent extra key; its value is handed unchanged to RankTabRequest, and if the extra is
     * absent rankType is null.
     */
    public static final String RANK_TYPE = "rankType";
    private String rankType;
    /**
     * Index of the last selected page, written in onPageSelected; it starts at 0, so the first
     * build opens the first tab.
     */
    private int currentPosition = 0;

    private FrameLayout flTags;
    private View tabView;
    private SmartTabLayout viewPagerTab;
    private CustomViewPager viewpager;
    private LoadingView loadingView;
    private FragmentStatePagerItemAdapter adapter;
    /**
     * Kept between builds: getFragmentPagerItems clears and refills this list instead of making a
     * new one.
     */
    private FragmentPagerItems pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        rankType = getIntent().getStringExtra(RANK_TYPE);
        initView();
        initListener();
        requestRankTab();
    }

    private void initView() {
        flTags = (FrameLayout) findViewById(R.id.fl_tags);
        // The tab strip comes from its own layout placed inside fl_tags, so the SmartTabLayout has
        // to be looked up in tabView rather than in the activity layout.
        tabView = View.inflate(this, R.layout.rank_type_tag, null);
        flTags.addView(tabView);
        viewPagerTab = (SmartTabLayout) tabView.findViewById(R.id.smart_tag_layout);
        viewpager = (CustomViewPager) findViewById(R.id.viewpager);
        // Registered before any pager is attached; the activity's own onPageSelected below
        // receives these callbacks.
        viewPagerTab.setOnPageChangeListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    private void initListener() {
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                requestRankTab();
            }
        });
    }

    private void requestRankTab() {
        // Set on every call, so a retry from the error screen shows progress again.
        loadingView.setState(LoadingView.STATE_CODE_LOADING);
        new RankTabRequest(rankType).request(new DefaultHttpListener<ResponseObjects.RankTabResponseObject>() {

            @Override
            public void onResponse(ResponseObjects.RankTabResponseObject responseObject) {
                loadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (responseObject != null) {
                    // Only the first result is used. An empty list gives null, which leads to the
                    // app-name title and the empty state.
                    RankTabResult rankTabResult = responseObject.getResponseObject().isEmpty()
                            ? null : responseObject.getResponseObject().get(0);
                    String name = null;
                    if (rankTabResult != null && !TextUtils.isEmpty(rankTabResult.getTitle()))
                        name = rankTabResult.getTitle();
                    else
                        name = getString(R.string.voice_app_name);
                    // Runs before the item check, so a result with no tabs still gets a title;
                    // onError leaves the title untouched.
                    CommonTitleBar.setTitle(MoreRankActivity.this, name, true, true);
                    if (rankTabResult != null && rankTabResult.getItems() != null && rankTabResult.getItems().size() > 0) {
                        setTabList(rankTabResult.getItems());
                    } else {
                        loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                } else {
                    loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                loadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void setTabList(final List<RankTab> rankTabList) {
        // A new adapter is built from the tab list on each successful response.
        adapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), getFragmentPagerItems(rankTabList));
        viewpager.setSmoothScroll(true);
        viewpager.setScanScroll(true);
        viewpager.setAdapter(adapter);
        viewpager.setOffscreenPageLimit(1);
        // Restores the remembered page; on the first load this is 0.
        viewpager.setCurrentItem(currentPosition);
        // Called after setAdapter so the strip can read the page titles from the attached pager.
        viewPagerTab.setViewPager(viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position indexes the same list the pages were built from, so they stay aligned:
                // selecting page 2 logs rankTabList.get(2).getName() under "rankName".
                if (rankTabList != null) {
                    RankTab rankTab = rankTabList.get(position);
                    Map<String, String> params = new HashMap<>();
                    params.put("rankName", rankTab.getName());
                    UmengEvent.onEvent(MoreRankActivity.this,
                            ActionEvent.LIST_WEEKLY, params);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * One page per tab, titled with the tab's name. Each page gets a fresh Bundle carrying the
     * tab's url and name, which MoreRankFragment reads back in initData under the same keys.
     */
    private FragmentPagerItems getFragmentPagerItems(List<RankTab> rankTabList) {
        if (pages != null)
            pages.clear();
        else
            pages = new FragmentPagerItems(this);
        Bundle bundle = null;
        for (int i = 0; i < rankTabList.size(); i++) {
            RankTab rankTab = rankTabList.get(i);
            bundle = new Bundle();
            bundle.putString(MoreRankFragment.RANK_TYPE_URL, rankTab.getUrl());
            bundle.putString(MoreRankFragment.RANK_TYPE_NAME, rankTab.getName());
            pages.add(FragmentPagerItem.of(rankTab.getName(),
                    MoreRankFragment.class,
                    bundle));
        }
        return pages;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //用于判断滑动到第一位时，左侧侧滑菜单不可出现,滑动到其他为时拦截事件,不可右移。
        setScrollFinish(position == 0 ? true : false);
        // Remembered so a later setTabList reopens this page instead of the first.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
