/*
 * Shows radio categories as swipeable tabs, each page a CategoryListFragment, plus a sliding
 * drawer with a four-column grid of the same categories for jumping to one. init wires the views
 * and requests the category list through XmlyBusiness. On success, setTabList picks the starting
 * tab and builds both the pager pages and the grid, which stay in step through currentPosition.
 * Page swipes and grid taps update currentPosition and report an event, and swipes also post a
 * RadioSwipebackEvent on the default EventBus.
 */
package com.taldatec.changduvoice.ximalaya.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.RadioSwipebackEvent;
import com.solrovia.commonlib.ui.MultiDirectionSlidingDrawer;
import com.solrovia.commonlib.ui.dragview.DragRecyclerView;
import com.solrovia.commonlib.ui.dragview.DragRecyclerViewAdapter;
import com.solrovia.commonlib.ui.dragview.OnRecyclerItemClickListener;
import com.solrovia.commonlib.ui.dragview.SpaceItemDecoration;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyIDataCallBack;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategoryList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 分类列表界面
 */

public class ContentFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context mContext;
    private FrameLayout tab_view;
    private CustomViewPager viewpager;
    private View tabView;
    private SmartTabLayout viewPagerTab;
    private MultiDirectionSlidingDrawer multiDirectionSlidingDrawer;
    private ImageView tab_handler;
    private ImageView btn_close;
    private DragRecyclerView tab_recyclerView;
    /**
     * The same object is reused across loads, cleared and refilled each time category data
     * arrives.
     */
    private FragmentPagerItems pages;
    private List<RadioCategory> currentRadioCategories;
    private DragRecyclerViewAdapter dragRecyclerViewAdapter;
    /**
     * Index of the selected category, shared by the pager, the tab strip and the drawer grid; it
     * is set from the tabName argument, from swipes and from grid taps.
     */
    private int currentPosition = 0;

    private FragmentStatePagerItemAdapter adapter;
    private LoadingView mLoadingView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_radio_content;
    }

    @Override
    public void init(View view) {
        mContext = getActivity();
        tab_view = (FrameLayout) mContentView.findViewById(R.id.tab_view);
        viewpager = (CustomViewPager) mContentView.findViewById(R.id.viewpager);
        // The tab strip layout is inflated on its own and added into the tab_view container, so
        // viewPagerTab is looked up in tabView, not in mContentView.
        tabView = View.inflate(mContext, R.layout.xmly_type_tab, null);
        tab_view.addView(tabView);
        viewPagerTab = (SmartTabLayout) tabView.findViewById(R.id.xmly_tab);
        // SmartTabLayout forwards the pager's page-change callbacks to the listener set here,
        // which is how onPageSelected below gets called.
        viewPagerTab.setOnPageChangeListener(this);
        multiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer) mContentView.findViewById(R.id.menu_drawer);
        tab_handler = (ImageView) mContentView.findViewById(R.id.tab_handler);
        tab_handler.setOnClickListener(this);
        tab_recyclerView = (DragRecyclerView) mContentView.findViewById(R.id.tab_recyclerView);
        btn_close = (ImageView) mContentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getRadioCategory();
            }
        });
        getRadioCategory();
    }

    private void getRadioCategory() {
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        XmlyBusiness.getInstance().getRadioCategory(new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse ximalayaResponse) {
                if (ximalayaResponse instanceof RadioCategoryList) {
                    // The finish state is set before the checks, so a null or missing category
                    // list then switches straight to the empty state.
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    RadioCategoryList radioCategoryList = (RadioCategoryList) ximalayaResponse;
                    // isAdded keeps the pager from being built with getChildFragmentManager once
                    // the fragment is no longer attached.
                    if (isAdded() && radioCategoryList != null && radioCategoryList.getRadioCategories() != null) {
                        List<RadioCategory> radioCategories = radioCategoryList.getRadioCategories();
                        setTabList(radioCategories);
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void setTabList(List<RadioCategory> radioCategories) {
        //设置跳转位置
        setJumpPosition(radioCategories);
        currentRadioCategories = radioCategories;
        adapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), getFragmentPagerItems(radioCategories));
        viewpager.setSmoothScroll(true);
        viewpager.setScanScroll(true);
        viewpager.setAdapter(adapter);
        viewpager.setOffscreenPageLimit(1);
        viewpager.setCurrentItem(currentPosition);
        // SmartTabLayout builds its tabs from the pager's adapter, so it is attached only after
        // setAdapter.
        viewPagerTab.setViewPager(viewpager);

        // Four columns; the drawer grid is given the same category list and current index as the
        // pager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        dragRecyclerViewAdapter = new DragRecyclerViewAdapter(mContext, radioCategories, currentPosition);
        tab_recyclerView.setLayoutManager(gridLayoutManager);
        tab_recyclerView.setHasFixedSize(true);
        //关闭嵌套滑动
        tab_recyclerView.setNestedScrollingEnabled(false);
        tab_recyclerView.setPadding(10, 10, 10, 10);
        tab_recyclerView.addItemDecoration(new SpaceItemDecoration(15));
        tab_recyclerView.setAdapter(dragRecyclerViewAdapter);
        tab_recyclerView.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener(tab_recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (vh instanceof DragRecyclerViewAdapter.XmlyViewHolder) {
                    int position = ((DragRecyclerViewAdapter.XmlyViewHolder) vh).getCurrentPosition();
                    // NO_POSITION means the holder is not bound to an item, so the tap is ignored.
                    if (position != RecyclerView.NO_POSITION && viewpager != null) {
                        // The drawer closes first, then the grid highlight and the pager move to
                        // the tapped index, and then the chosen category name is sent with the
                        // select event.
                        closeTabMenu();
                        currentPosition = position;
                        dragRecyclerViewAdapter.setCurrentPosition(currentPosition);
                        viewpager.setCurrentItem(currentPosition);
                        Map<String, String> map = new HashMap<>();
                        // The bounds check leaves the event map empty if the list is shorter than
                        // the index.
                        if (currentRadioCategories != null && currentRadioCategories.size() > currentPosition) {
                            map.put("radioContent", currentRadioCategories.get(position).getRadioCategoryName());
                        }
                        UmengEvent.onEvent(mContext, ActionEvent.RADIO_CONTENT_ALL_CLASS_SELECT, map);
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });
    }

    private FragmentPagerItems getFragmentPagerItems(List<RadioCategory> itemList) {
        // Clearing the existing items instead of making a new object keeps the same
        // FragmentPagerItems across reloads.
        if (pages != null) {
            pages.clear();
        } else {
            pages = new FragmentPagerItems(mContext);
        }
        for (int i = 0; i < itemList.size(); i++) {
            RadioCategory radioCategory = itemList.get(i);
            // Null categories get no page. Each page's arguments carry the category id as a string
            // and the category name, under the keys that CategoryListFragment reads.
            if (radioCategory != null) {
                Bundle args = new Bundle();
                args.putString("categoryId", String.valueOf(radioCategory.getId()));
                args.putString("categoryName", radioCategory.getRadioCategoryName());
                pages.add(FragmentPagerItem.of(radioCategory.getRadioCategoryName(), CategoryListFragment.class, args));
            }
        }
        return pages;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPosition in step with swipes, so the drawer highlight is right the next
        // time the drawer opens.
        currentPosition = position;
        Map<String, String> map = new HashMap<>();
        if (currentRadioCategories != null && currentRadioCategories.size() > position) {
            map.put("radioContent", currentRadioCategories.get(position).getRadioCategoryName());
        }
        UmengEvent.onEvent(mContext, ActionEvent.RADIO_CONTENT, map);
        // Posts the new index on the default EventBus, the same event that setJumpPosition sends
        // for an initial jump.
        EventBus.getDefault().post(new RadioSwipebackEvent(currentPosition));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_handler:
                UmengEvent.onEvent(mContext, ActionEvent.RADIO_CONTENT_ALL_CLASS);
                if (dragRecyclerViewAdapter != null) {
                    // Refreshes the grid highlight from currentPosition before opening; nothing
                    // happens until the categories have loaded and the adapter exists.
                    dragRecyclerViewAdapter.setCurrentPosition(currentPosition);
                    openTabMenu();
                }
                break;
            case R.id.btn_close:
                closeTabMenu();
                break;
        }
    }

    private void openTabMenu() {
        // The isOpened check makes repeated taps a no-op; the drawer is made visible before it
        // animates and stays locked while open.
        if (!multiDirectionSlidingDrawer.isOpened()) {
            multiDirectionSlidingDrawer.setVisibility(View.VISIBLE);
            multiDirectionSlidingDrawer.animateOpen();
            multiDirectionSlidingDrawer.lock();
        }
    }

    private void closeTabMenu() {
        // Only an open drawer is closed; it is unlocked and set to GONE right after animateClose
        // is called.
        if (multiDirectionSlidingDrawer.isOpened()) {
            multiDirectionSlidingDrawer.animateClose();
            multiDirectionSlidingDrawer.unlock();
            multiDirectionSlidingDrawer.setVisibility(View.GONE);
        }
    }

    /**
     * 根据tab名字设置跳转
     */
    private void setJumpPosition(List<RadioCategory> radioCategories) {
        // When a tabName is given, the first category whose name equals it becomes the start
        // position, so a tabName equal to the third category's name gives 2. With no match,
        // currentPosition keeps its earlier value, which is 0 on a first load.
        String tabName = getArguments().getString("tabName");
        if (!TextUtils.isEmpty(tabName)) {
            for (int i = 0; i < radioCategories.size(); i++) {
                if (radioCategories.get(i).getRadioCategoryName().equals(tabName)) {
                    currentPosition = i;
                    EventBus.getDefault().post(new RadioSwipebackEvent(currentPosition));
                    break;
                }
            }
        } else {
            // Without a tabName no tab is preselected, so the drawer opens for the user to pick a
            // category.
            openTabMenu();
        }
    }
}
