/*
 * A screen for second-level categories. It reads a category id and a parent id from the intent,
 * requests the parent's tab list, and builds one TwoClassifyFragment page per tab, with a tab
 * strip and a four-column tag menu inside a sliding drawer. onCreate runs initView, then
 * initListener, then the request, because the request callbacks use the views found in initView.
 * currentPosition is shared by the pager, the tag menu and the drawer, and is updated by page
 * selection and by tag taps. When the screen is destroyed it posts ClassifyHistoryEvent(0) on
 * EventBus.
 */
package com.taldatec.changduvoice.classify.twoclassify;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ClassifyHistoryEvent;
import com.solrovia.commonlib.ui.MultiDirectionSlidingDrawer;
import com.solrovia.commonlib.ui.dragview.DragRecyclerView;
import com.solrovia.commonlib.ui.dragview.OnRecyclerItemClickListener;
import com.solrovia.commonlib.ui.dragview.SpaceItemDecoration;
import com.solrovia.commonlib.widget.CustomGridLayoutManager;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.twoclassify.adapter.TwoClassifyTagAdapter;
import com.taldatec.changduvoice.classify.twoclassify.bean.TwoClassifyTab;
import com.taldatec.changduvoice.classify.twoclassify.bean.TwoClassifyTabResult;
import com.taldatec.changduvoice.classify.twoclassify.request.TwoClassifyTabRequest;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TwoClassifyActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	public static final String CLASSIFY_ID = "Id";
    public static final String CLASSIFY_PARENT_ID = "ParentId";
	private FrameLayout flTags;
	private View tabView;
	private SmartTabLayout viewPagerTab;
	private CustomViewPager viewpager;
	private String parentId;
	private String id;
	private FragmentPagerItems pages;
	private FragmentStatePagerItemAdapter adapter;
	private MultiDirectionSlidingDrawer multiDirectionSlidingDrawer;
	private DragRecyclerView dragRecyclerView;
    private TwoClassifyTagAdapter twoClassifyTagAdapter;
    private int currentPosition = 0;
    private ImageView ivOpen;
    private ImageView ivClose;
    private LoadingView loadingView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_classify);

        parentId = getIntent().getStringExtra(CLASSIFY_PARENT_ID);
        id = getIntent().getStringExtra(CLASSIFY_ID);
        // A parent id of "0" means the given category is itself top-level, so its own id is used
        // for the tab request; for example, Id "15" with ParentId "0" requests the tabs of 15.
        parentId = TextUtils.equals(parentId, "0") ? id : parentId;
        initView();
        initListener();
        requestTwoClassifyTab();
    }

    private void initView() {
        CommonTitleBar.setTitle(TwoClassifyActivity.this, getString(R.string.voice_app_name), true, true);
        flTags = (FrameLayout) findViewById(R.id.fl_tags);
        // The tab strip is inflated from its own layout and added to the frame container, so its
        // views are looked up in tabView rather than in the activity.
        tabView = View.inflate(this, R.layout.two_classify_tag, null);
        flTags.addView(tabView);
        viewPagerTab = (SmartTabLayout) tabView.findViewById(R.id.smart_tag_layout);
        viewpager = (CustomViewPager) findViewById(R.id.viewpager);
        // The activity listens to the tab strip, and its onPageSelected keeps currentPosition in
        // step with the page shown.
        viewPagerTab.setOnPageChangeListener(this);
        multiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.menu_drawer);
        dragRecyclerView = (DragRecyclerView) findViewById(R.id.drag_recycler_view);
        ivOpen = (ImageView) findViewById(R.id.iv_open);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    private void initListener() {
        ivOpen.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // A retry runs the same request again with the same parentId.
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                requestTwoClassifyTab();
            }
        });
    }

    /**
     * 获取classify子列表
     */
    private void requestTwoClassifyTab() {
        loadingView.setState(LoadingView.STATE_CODE_LOADING);
        new TwoClassifyTabRequest(parentId).request(new DefaultHttpListener<ResponseObjects.TwoClassifyTabResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.TwoClassifyTabResponseObject response) {
                loadingView.setState(LoadingView.STATE_CODE_FINISH);
                // Only the first result in the response is used. An empty response, or a first
                // result with no items, shows the empty state instead of tabs.
                if (response != null && response.getResponseObject().size() > 0) {
                    TwoClassifyTabResult tabResult = response.getResponseObject().get(0);
                    // The title falls back to the app name when the result or its title is
                    // missing.
                    String title = tabResult != null && !TextUtils.isEmpty(tabResult.getTitle()) ? tabResult.getTitle() : getString(R.string.voice_app_name);
                    CommonTitleBar.setTitle(TwoClassifyActivity.this, title, true, true);
                    if (tabResult != null && tabResult.getItems() != null && tabResult.getItems().size() > 0) {
                        setTabList(tabResult.getItems());
                    } else {
                        loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                } else {
                    loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // The network-error state is the one from which the retry listener runs the
                // request again.
                loadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void setTabList(final List<TwoClassifyTab> twoClassifyTabList) {
		// 初始化ViewPager的每个Page布局,并将其添加到FragmentPagerItems中
		adapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), getFragmentPagerItems(twoClassifyTabList));
		viewpager.setSmoothScroll(true);
        viewpager.setScanScroll(true);
        viewpager.setAdapter(adapter);
        // One page on each side of the current page is kept alive.
        viewpager.setOffscreenPageLimit(1);
        viewPagerTab.setViewPager(viewpager);

        // 标签菜单
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(this, 4);
        // The adapter receives currentPosition when it is built, so the current tab is highlighted
        // from the start.
        twoClassifyTagAdapter = new TwoClassifyTagAdapter(this, twoClassifyTabList, currentPosition);
        dragRecyclerView.setLayoutManager(gridLayoutManager);
        dragRecyclerView.setHasFixedSize(true);
        dragRecyclerView.setNestedScrollingEnabled(false);
        // setPadding takes pixels, so this is 10px on every side, not 10dp.
        dragRecyclerView.setPadding(10, 10, 10, 10);
        dragRecyclerView.addItemDecoration(new SpaceItemDecoration(15));
        dragRecyclerView.setAdapter(twoClassifyTagAdapter);
        // A tap on a tag closes the drawer, stores the position, moves the highlight and switches
        // the pager. A position of -1 is ignored.
        dragRecyclerView.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener(dragRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemViewHoler) {
				if (itemViewHoler instanceof TwoClassifyTagAdapter.TwoClassifyTagHolder) {
					int position = ((TwoClassifyTagAdapter.TwoClassifyTagHolder) itemViewHoler).getCurrentPosition();
					if (position != -1 && viewpager != null) {
						closeTabMenu();
						currentPosition = position;
						twoClassifyTagAdapter.setCurrentPosition(currentPosition);
						viewpager.setCurrentItem(currentPosition);
					}
				}
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder itemViewHoler) { }
        });

        // This second pager listener only logs CLASS_B_TAG with the name of the tab whose index
        // matches the selected page.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (twoClassifyTabList != null) {
                    TwoClassifyTab item = twoClassifyTabList.get(position);
                    // umeng统计
                    Map<String, String> umengStrMaps = new HashMap<>();
                    umengStrMaps.put("className", item.getName());
                    UmengEvent.onEvent(TwoClassifyActivity.this, ActionEvent.CLASS_B_TAG, umengStrMaps);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // The starting tab is chosen only after the pager and the tag adapter exist, because
        // setCurrentPosition uses both.
        setCurrentPosition(twoClassifyTabList);
    }

    // 初始化ViewPager的每个Page布局,并将其添加到FragmentPagerItems中
    private FragmentPagerItems getFragmentPagerItems(List<TwoClassifyTab> twoClassifyTabList) {
        // The same FragmentPagerItems object is reused and cleared, so a second load replaces the
        // pages instead of adding to them.
        if (pages != null) {
            pages.clear();
        } else {
            pages = new FragmentPagerItems(this);
        }
        for (int i = 0; i < twoClassifyTabList.size(); i++) {
            TwoClassifyTab tabResult = twoClassifyTabList.get(i);
            // Null tabs are skipped and get no page.
            if (tabResult != null) {
                Bundle bundle = new Bundle();
                // Each fragment receives its tab's url under the key "twoClassifyUrl".
                bundle.putString("twoClassifyUrl", tabResult.getUrl());
                pages.add(FragmentPagerItem.of(tabResult.getName(), TwoClassifyFragment.class, bundle));
            }
        }
        return pages;
    }

    /**
     * 设置当前currentPosition
     */
    private void setCurrentPosition(List<TwoClassifyTab> twoClassifyTabList) {
		// 当二级分类入口带着二级Id进入氛围
		if (TextUtils.isEmpty(parentId) || TextUtils.equals(parentId, "0") || twoClassifyTabList == null) {
			// Without a usable parent id or tab list, the pager just moves to the position it
			// already holds.
			viewpager.setCurrentItem(currentPosition);
			return;
		}
		// The first tab whose TabId, as a string, equals the launch id becomes current; for
		// example, id "23" with tab ids 21, 22 and 23 gives position 2. When no tab matches,
		// currentPosition keeps its earlier value, which starts at 0.
		for (int i = 0; i < twoClassifyTabList.size(); i++) {
			TwoClassifyTab twoClassifyTab = twoClassifyTabList.get(i);
			if (TextUtils.equals(id, String.valueOf(twoClassifyTab.getTabId()))) {
				currentPosition = i;
                break;
			}
		}

        twoClassifyTagAdapter.setCurrentPosition(currentPosition);
        viewpager.setCurrentItem(currentPosition);
    }

    /**
     * 打开classify menu
     */
    private void openTabMenu() {
		// The open event is logged on every call, even when the drawer is already open.
		UmengEvent.onEvent(TwoClassifyActivity.this, ActionEvent.CLASS_B_TAG_OPEN);
		// The drawer is made visible before it animates open, and it is locked once opened.
		if (!multiDirectionSlidingDrawer.isOpened()) {
			multiDirectionSlidingDrawer.setVisibility(View.VISIBLE);
            multiDirectionSlidingDrawer.animateOpen();
            multiDirectionSlidingDrawer.lock();
        }
    }

    /**
     * 关闭classify menu
     */
    private void closeTabMenu() {
		// The drawer is unlocked and then hidden after its close animation starts, and only if it
		// was open.
		if (multiDirectionSlidingDrawer.isOpened()) {
            multiDirectionSlidingDrawer.animateClose();
            multiDirectionSlidingDrawer.unlock();
            multiDirectionSlidingDrawer.setVisibility(View.GONE);
        }
    }

    @Override
	public void onPageSelected(int position) {

		// setScrollFinish gets true only for the first page and false for every other page.
		if (position == 0) {
			setScrollFinish(true);
		} else {
			setScrollFinish(false);
		}
		// Storing the page here means that reopening the tag menu highlights the page being shown.
		currentPosition = position;

	}

    @Override
	public void onPageScrollStateChanged(int state) {
	}

    @Override
	public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close: {// 关闭tag menu
				closeTabMenu();
				break;
			}
			case R.id.iv_open: {// 打开tag menu
				// The tag adapter exists only after tabs have loaded, so the menu cannot open
				// before then.
				if (twoClassifyTagAdapter != null) {
                    twoClassifyTagAdapter.setCurrentPosition(currentPosition);
                    openTabMenu();
                }
                break;
            }
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The event is posted after super.onDestroy, with 0 as its value.
		EventBus.getDefault().post(new ClassifyHistoryEvent(0));
	}
}
