/*
 * Hosts two tabs, downloaded and downloading, each a fragment in a ViewPager, with one shared
 * header and bottom bar for selecting and deleting. The starting tab comes from the
 * "currentPosition" intent extra and is tracked as pages change, and setScrollFinish gets true
 * only on the first tab. Mode changes go out over EventBus as DownLoadOptEvent carrying the
 * current tab index, while delete and select-all are called directly on the fragment of the
 * current page. refreshUi sets the controls from a selection count, and a DownloadingNumRefresh
 * event rewrites the second tab's title with the count it carries.
 */
package com.taldatec.changduvoice.downloadmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.eventbus.DownloadingNumRefresh;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.taldatec.changduvoice.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：用于管理下载
 */

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {

    private SmartTabLayout mViewPagerTab;
    private FragmentPagerItemAdapter mAdapter;
    private CustomViewPager mViewPager;
    private ImageView ivDelete;
    private TextView tvCancle;
    private ImageView commonBack;
    private LinearLayout llButtom;
    private TextView tvSelect;
    private TextView tvDelete;
    /**
     * DELETE means browsing with the trash icon; CANCLE means selection with bottom bar and cancel
     * text. refreshUi reads it.
     */
    private int mState = DownLoadOptEvent.DELETE;

    /**
     * Index of the visible tab, 0 for downloaded and 1 for downloading, as fixed by the order in
     * setTabs. It routes delete, select and mode events to the right page.
     */
    private int currentPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadmanager);
        // Defaults to the downloaded tab when the extra is missing.
        currentPosition = getIntent().getIntExtra("currentPosition", 0);
        setScrollFinish(currentPosition == 0);
        initView();
        // setTabs needs the pager views found in initView, and it must run before onResume reads
        // mAdapter.
        setTabs();
        initListener();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page's fragment is refreshed. If that page has no fragment yet, getPage
        // gives nothing an instanceof check matches and nothing happens.
        Fragment fragment = mAdapter.getPage(currentPosition);
        if (fragment instanceof DownloadedFragment){
            DownloadedFragment downloadedFragment = (DownloadedFragment) fragment;
            downloadedFragment.refresh();
        } else if (fragment instanceof DownloadingFragment){
            DownloadingFragment downloadingFragment = (DownloadingFragment) fragment;
            downloadingFragment.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        commonBack = (ImageView) findViewById(R.id.common_back);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);
        mViewPagerTab = (SmartTabLayout) findViewById(R.id.downloadtab);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setScanScroll(true);
        llButtom = (LinearLayout) findViewById(R.id.ll_buttom);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvDelete.setText(String.format(getString(R.string.delete), "0"));
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        commonBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    /**
     * 设置tab
     */
    private void setTabs() {
        // The order of these two entries defines the tab indices used everywhere else. The
        // downloading title starts with a count of 0 until refreshDownloadingTab updates it.
        final FragmentPagerItems pages = FragmentPagerItems.with(this)
                .add(R.string.downloadmanager_tab_downloaded, DownloadedFragment.class)
                .add(getString(R.string.downloadmanager_tab_downloading, 0), DownloadingFragment.class)
                .create();
        mAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        mViewPager.setAdapter(mAdapter);
        mViewPagerTab.setDistributeEvenly(true);
        mViewPagerTab.setViewPager(mViewPager);
        mViewPagerTab.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The saved tab is selected before the page listener is attached, so this initial
        // selection does not send the analytics event. currentPosition and setScrollFinish were
        // already set in onCreate.
        mViewPager.setCurrentItem(currentPosition);
        mViewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The analytics event is sent only when the downloading tab is chosen.
                // currentPosition is then updated so later clicks act on the newly visible page.
                if (position == 1) {
                    UmengEvent.onEvent(DownloadManagerActivity.this, ActionEvent.DOWNLOADING);
                }
                currentPosition = position;
                setScrollFinish(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Same control logic as the detail screen, but an empty list only hides the trash icon, bottom
     * bar and cancel text and keeps the screen open.
     */
    public void refreshUi(boolean isSelectAll, int selectNum, int listSize) {
        tvDelete.setText(String.format(getString(R.string.delete), String.valueOf(selectNum)));
        tvSelect.setText(getString(isSelectAll ? R.string.cancle_all : R.string.select_all));
        if (listSize > 0) {
            if (mState == DownLoadOptEvent.DELETE) {
                llButtom.setVisibility(View.GONE);
                tvCancle.setVisibility(View.GONE);
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                llButtom.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
            }
        } else {
            ivDelete.setVisibility(View.GONE);
            llButtom.setVisibility(View.GONE);
            tvCancle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                finish();
                break;
            case R.id.iv_delete:
                UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_DUSTBIN);
                mState = DownLoadOptEvent.CANCLE;
                // The mode change is broadcast with the current tab index. The activity's own
                // header is switched here rather than through refreshUi.
                EventBus.getDefault().post(new DownLoadOptEvent(DownLoadOptEvent.CANCLE, currentPosition));
                tvCancle.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.tv_cancle:
                UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_CANCLE);
                mState = DownLoadOptEvent.DELETE;
                EventBus.getDefault().post(new DownLoadOptEvent(DownLoadOptEvent.DELETE, currentPosition));
                ivDelete.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                break;
            case R.id.tv_delete:
                UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_DELETE);
                // Delete goes straight to the visible fragment's deleteconfirm. The other tab's
                // selection is left alone.
                Fragment fragment = mAdapter.getPage(currentPosition);
                if (fragment instanceof DownloadedFragment) {
                    DownloadedFragment downloadedFragment = (DownloadedFragment) fragment;
                    downloadedFragment.deleteconfirm();
                } else if (fragment instanceof DownloadingFragment) {
                    DownloadingFragment downloadingFragment = (DownloadingFragment) fragment;
                    downloadingFragment.deleteconfirm();
                }
                break;
            case R.id.tv_select:
                // The label text decides between select-all and deselect-all. A fragment without
                // an adapter yet is skipped.
                if (TextUtils.equals(tvSelect.getText(), getResources().getString(R.string.select_all))) {
                    UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_SELECT_ALL);
                    Fragment fragmentSelect = mAdapter.getPage(currentPosition);
                    if (fragmentSelect instanceof DownloadedFragment) {
                        DownloadedFragment downloadedFragment = (DownloadedFragment) fragmentSelect;
                        if (downloadedFragment.getmAdapter() != null) {
                            downloadedFragment.getmAdapter().selectAll();
                        }
                    } else if (fragmentSelect instanceof DownloadingFragment) {
                        DownloadingFragment downloadingFragment = (DownloadingFragment) fragmentSelect;
                        if (downloadingFragment.getmAdapter() != null) {
                            downloadingFragment.getmAdapter().selectAll();
                        }
                    }
                } else {
                    Fragment fragmentCancle = mAdapter.getPage(currentPosition);
                    if (fragmentCancle instanceof DownloadedFragment) {
                        DownloadedFragment downloadedFragment = (DownloadedFragment) fragmentCancle;
                        if (downloadedFragment.getmAdapter() != null) {
                            downloadedFragment.getmAdapter().deselectAll();
                        }
                    } else if (fragmentCancle instanceof DownloadingFragment) {
                        DownloadingFragment downloadingFragment = (DownloadingFragment) fragmentCancle;
                        if (downloadingFragment.getmAdapter() != null) {
                            downloadingFragment.getmAdapter().deselectAll();
                        }
                    }
                }
                break;
        }

    }

    /**
     * 初始化完成以后，需要及时更新tab里面正在下载的数量
     *
     * @param downloadingNumRefresh
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDownloadingTab(DownloadingNumRefresh downloadingNumRefresh) {
        if (mViewPagerTab != null && mViewPagerTab.getTabCount() == 2) {
            View view = mViewPagerTab.getTabAt(1);
            if (view != null) {
                TextView tvDownloadingText = (TextView) view.findViewById(R.id.custom_text);
                if (tvDownloadingText != null) {
                    if (mAdapter != null){
                        tvDownloadingText.setText(getString(R.string.downloadmanager_tab_downloading, downloadingNumRefresh.getDownloadingNum()));
                    }
                }
            }
        }
    }
}
