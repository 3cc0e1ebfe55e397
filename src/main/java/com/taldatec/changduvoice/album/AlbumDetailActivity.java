/*
 * Shows one audio album's detail screen. It reads a book id and place id from the launching
 * intent, requests the album detail over the network, and fills a collapsing header, a subscribe
 * button, purchase bars and a list of linked e-book rows from the first returned record. That
 * record is also handed to three pager fragments, and the catalog fragment handles the
 * free-audition and whole-buy taps. Subscription state lives in isCollection: the subscribe
 * request posts a SubscriptionssEvent that this activity itself receives to flip the button. Other
 * EventBus events swap the whole-buy bar after a purchase and block a second share dialog while
 * one is open.
 */
package com.taldatec.changduvoice.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.eventbus.ShareDialogShowEvent;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.solrovia.commonlib.utils.BlurHelper;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.TiniManagerUtils;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.solrovia.commonlib.widget.LoadingView;
import com.solrovia.commonlib.widget.SystemBarTintManager;
import com.taldatec.bridge.umengshare.ShareBean;
import com.taldatec.bridge.umengshare.UmengShareInterface;
import com.taldatec.bridge.umengshare.UmengShareManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.adapter.AlbumDetailAdapter;
import com.taldatec.changduvoice.album.bean.AlbumDetailBean;
import com.taldatec.changduvoice.album.bean.OutLinkBean;
import com.taldatec.changduvoice.album.fragment.CatelogFragment;
import com.taldatec.changduvoice.album.fragment.IntroductionFragment;
import com.taldatec.changduvoice.album.fragment.RecommendFragment;
import com.taldatec.changduvoice.album.request.AlbumDetailRequest;
import com.taldatec.changduvoice.common.CommonPlayCover;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.PictureActivity;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.mine.request.OperationSubRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专辑详情页
 */

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full-width header background. Glide first sets the plain cover here, then setAlbumDetailData
     * replaces it with a blurred copy.
     */
    private ImageView ivCoverBg;
    private ImageView ivBook;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvAnchor;
    private TextView tvPlayCount;
    private LinearLayout llCategory;
    private LinearLayout llSubscribe;
    private TextView tvStatus;
    private TextView tvCategory;
    private TextView tvSubscribe;
    private LinearLayout llBatchDownload;
    /**
     * Play cover created in initView under this activity's class name; onPause calls onRecovery on
     * it once the activity is finishing.
     */
    private CommonPlayCover commonPlayCover;
    /**
     * Overlay whose state follows the detail request (loading, finish, empty, network error). Its
     * retry callback reissues the request, and it is also passed to the catalog fragment.
     */
    private LoadingView mLoadingView;
    /**
     * Shown instead of rlLayout for payType 2 albums that are neither fully bought nor opened with
     * the isGoldMember preference set; onBuySucessEvent swaps them back.
     */
    private LinearLayout llWholeBuy;
    private LinearLayout llFreeAuditions;
    private LinearLayout llShopping;
    private RelativeLayout rlLayout;
    private LinearLayout llElectronicBooks;//电子书区域

    private ViewGroup mTabLayout;
    private SmartTabLayout viewPagerTab;
    private CustomViewPager viewPager;
    /**
     * Built in setViewPagerTab. Its getPage(i) is how this activity reaches the live fragments to
     * push data and forward taps, and it yields null for a page not yet created.
     */
    private FragmentStatePagerItemAdapter pagerItemAdapter;
    private View tabPager;

    /**
     * Book id from the BOOK_ID extra, stays null when the intent is null. It is sent with every
     * request, keys the local detail cache and filters out events meant for other books.
     */
    private String mBookId;
    /**
     * PLACEID extra, 0 when absent; sent with the detail, subscribe and batch download requests
     * and passed to the catalog fragment.
     */
    private int mPlaceId;

    private boolean isCollection = false;//专辑是否被收藏

    /**
     * First record of the last successful detail response. It is null until that arrives, so
     * share, batch download and cover taps check it first.
     */
    private AlbumDetailBean mAlbumDetailBean;

    private UmengShareManager umengShareManager; //友盟分享
    private LinearLayout llAlbumInfo;

    /**
     * Status bar height in pixels, set only in initView when the tint is on and the device has no
     * navigation bar; otherwise it stays 0 and adds nothing to the later margin and toolbar
     * height.
     */
    private int mStatusBarHeight;
    private TextView tvHeadBg;
    private RelativeLayout headerLayout;
    private boolean isChange = false;//沉浸式是否开启
    private SystemBarTintManager tintManager;
    /**
     * Mirrors the last ShareDialogShowEvent; while true, openShare returns at once.
     */
    private boolean isShareDialogShow = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the setting is already in place while the base class's
        // onCreate runs; this screen handles its own status bar tint below.
        setUseTiniManagerUtils(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        TiniManagerUtils.setStatusBarTextColor(this);
        // Swipe-to-finish starts off; the pager's onPageSelected later turns it on only while the
        // first tab is selected.
        setScrollFinish(false);
        // isChange keeps the result of the status bar text colour call. Only when it is true does
        // the activity tint the status bar white, turn off full screen and shift its header by the
        // status bar height.
        isChange = TiniManagerUtils.setStatusBarTextColor(this, true);
        tintManager = new SystemBarTintManager(this);
        if (isChange) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.custom_white);
            setFullScreenEnable(false);
        }
        // Order matters: the intent must be read before the request uses mBookId and mPlaceId, and
        // the views and adapter must exist before the response handler writes into them.
        handleIntent(getIntent());
        initView();
        initListener();
        requestAlbumDetail();
    }

    private void handleIntent(Intent intent) {
        // A null intent leaves mBookId null and mPlaceId 0.
        if (intent != null) {
            mBookId = intent.getStringExtra("BOOK_ID");
            mPlaceId = intent.getIntExtra("PLACEID", 0);
        }
    }

    private void initView() {
        // This registration is undone in onPause when the activity is finishing, or else in
        // onDestroy, so events keep arriving while it is in the background.
        EventBus.getDefault().register(this);
        CommonTitleBar.setTitle(this, R.string.album_detail, true, R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShareData();
            }
        });
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        llAlbumInfo = (LinearLayout) findViewById(R.id.ll_album_info);
        // With the tint on and no navigation bar, both the album info block and the header are
        // pushed down by the status bar height.
        if (isChange && !Utility.checkDeviceHasNavigationBar()) {
            mStatusBarHeight = Utility.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llAlbumInfo
                    .getLayoutParams();
            params.topMargin += mStatusBarHeight;
            llAlbumInfo.setLayoutParams(params);
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout
                    .getLayoutParams();
            headerParams.topMargin = mStatusBarHeight;
            headerLayout.setLayoutParams(headerParams);
        }

        tvHeadBg = (TextView) findViewById(R.id.tv_head_bg);
        // Posted so the reset runs after the first layout. The header background and the status
        // bar tint start fully transparent and fade in through the offset listener below.
        tvHeadBg.post(new Runnable() {
            @Override
            public void run() {
                tvHeadBg.setAlpha(0);
                if (isChange) {
                    tintManager.setStatusBarAlpha(0);
                }
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast expects the toolbar to sit in a CollapsingToolbarLayout. Any exception is
        // printed and the toolbar keeps its layout height.
        try {
            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            // This sets the header margin again on every tinted device. When a navigation bar is
            // present, mStatusBarHeight is still 0, so the margin becomes 0 and the toolbar is
            // just 45dp tall.
            if (isChange) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout
                        .getLayoutParams();
                params.topMargin = mStatusBarHeight;
                headerLayout.setLayoutParams(params);
                layoutParams.height = mStatusBarHeight + ScreenUtil.dip2px(45);
            } else {
                layoutParams.height = ScreenUtil.dip2px(45);
            }
            toolbar.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
        // Fades the header background in as the app bar collapses. Example: if dip2px(250) is 500
        // and dip2px(45) is 90, collapsHeight without tint is 410. An offset of -205 then gives
        // alpha 205 / 410 = 0.5, and any offset of 410 or more gives 1. With tint and a 50 px
        // status bar, collapsHeight is 500 - 140 = 360.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offSet) {
                int collapsHeight = ScreenUtil.dip2px(250) - ScreenUtil.dip2px(45);
                if (isChange) {
                    collapsHeight = ScreenUtil.dip2px(250) - (ScreenUtil.dip2px(45) + mStatusBarHeight);
                }
                float alpha = 1;
                int offset = Math.abs(offSet);
                if (offset < collapsHeight) {
                    // The 1.0f factor forces float division; integer division would give 0 for
                    // every offset below collapsHeight.
                    alpha = offset / (collapsHeight * 1.0f);
                }
                tvHeadBg.setAlpha(alpha);
                if (isChange) {
                    tintManager.setStatusBarAlpha(alpha);
                }
            }
        });

        ivCoverBg = (ImageView)findViewById(R.id.iv_cover_bg);
        ivBook = (ImageView) findViewById(R.id.iv_book);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvAnchor = (TextView) findViewById(R.id.tv_anchor);
        tvPlayCount = (TextView) findViewById(R.id.tv_play_count);
        llCategory = (LinearLayout) findViewById(R.id.ll_category);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        llSubscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
        tvSubscribe = (TextView) findViewById(R.id.tv_subscribe);
        llBatchDownload = (LinearLayout) findViewById(R.id.ll_batch_download);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        llElectronicBooks = (LinearLayout) findViewById(R.id.ll_electronic_books);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        commonPlayCover = new CommonPlayCover(this, AlbumDetailActivity.class.getName());
        commonPlayCover.addPlayCover();
        llFreeAuditions = (LinearLayout) findViewById(R.id.ll_free_auditions);
        llWholeBuy = (LinearLayout) findViewById(R.id.ll_whole_buy);
        llShopping = (LinearLayout) findViewById(R.id.ll_shopping);
        rlLayout = (RelativeLayout) findViewById(R.id.layout);

        mTabLayout = (ViewGroup) findViewById(R.id.tab_layout);
        // Inflated with attachToRoot false so the container's layout params are applied, then
        // added by hand. The SmartTabLayout is looked up inside this inflated view, not in the
        // activity.
        tabPager = LayoutInflater.from(this).inflate(R.layout.album_detail_tab_layout, mTabLayout, false);
        mTabLayout.addView(tabPager);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) tabPager.findViewById(R.id.tab_container);
        // Opens on index 1, the catalog tab.
        setViewPagerTab(1);
    }

    private void initListener() {
        llBatchDownload.setOnClickListener(this);
        llSubscribe.setOnClickListener(this);
        llElectronicBooks.setOnClickListener(this);
        llFreeAuditions.setOnClickListener(this);
        llShopping.setOnClickListener(this);
        ivBook.setOnClickListener(this);
        // Retry reissues the whole detail request. setAlbumDetailData then reapplies every view,
        // and addElectronicView clears old rows first.
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                requestAlbumDetail();
            }
        });
    }

    private void setViewPagerTab(int position) {
        // Returns quietly if initView has not found these views.
        if (mTabLayout == null || viewPager == null || viewPagerTab == null) {
            return;
        }
        try {
            FragmentPagerItems pages = getFragmentPagerItems();
            // A fresh adapter over the three fixed pages replaces any earlier one. Its getPage is
            // what setAlbumDetailData and onClick use to reach fragments.
            pagerItemAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), pages);
            viewPager.setSmoothScroll(true);
            viewPager.setScanScroll(true);
            viewPager.setAdapter(pagerItemAdapter);
            // A limit of 2 with three pages keeps every fragment alive whichever tab is shown, so
            // getPage can return all three once they exist.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(position);
            // The listener is cleared and added after setCurrentItem, so the initial jump to page
            // 1 does not reach it and swipe-to-finish stays off until the user selects a tab.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swipe-to-finish is on only while index 0, the introduction tab, is selected;
                    // every other tab turns it off.
                    setScrollFinish(position == 0);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPagerTab.setViewPager(viewPager);
            viewPagerTab.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 固定为3个碎片
     */
    private FragmentPagerItems getFragmentPagerItems() {
        // The order fixes the indexes used elsewhere: 0 introduction, 1 catalog (free audition and
        // shopping taps), 2 recommendations (checked before data is pushed).
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.clear();
        pages.add(FragmentPagerItem.of(getString(R.string.album_tab_intro), IntroductionFragment.class));
        pages.add(FragmentPagerItem.of(getString(R.string.album_tab_catalog), CatelogFragment.class));
        pages.add(FragmentPagerItem.of(getString(R.string.album_tab_recommend), RecommendFragment.class));
        return pages;
    }

    private void requestAlbumDetail() {
        // The loading state is shown first; each outcome replaces it with finish, empty or network
        // error.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new AlbumDetailRequest(mBookId, mPlaceId).request(new DefaultHttpListener<ResponseObjects.AlbumDetailResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AlbumDetailResponseObject result) {
                if (!ResponseObjectUtil.isEmpty(result)) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    // Only the first record of the response list is used.
                    mAlbumDetailBean = result.getResponseObject().get(0);
                    setAlbumDetailData(mAlbumDetailBean);
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    public void setAlbumDetailData(AlbumDetailBean albumDetailBean) {
        // A null bean leaves the screen unchanged.
        if (albumDetailBean == null) {
            return;
        }
        // The same cover is loaded twice: this load feeds the blurred background, and the next one
        // feeds the sharp book image.
        GlideImageLoader.getInstance().loadImage(this, ivCoverBg, mAlbumDetailBean.getCover(), R.drawable.default_detail,
                new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The blur waits for a pre-draw pass, so it runs once the view is laid
                        // out. The listener removes itself first so the blur runs only once, and
                        // returning true lets that draw go ahead.
                        if (resource != null) {
                            ivCoverBg.getViewTreeObserver()
                                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        try {
                                            ivCoverBg.getViewTreeObserver().removeOnPreDrawListener(this);
                                            ivCoverBg.setImageBitmap(BlurHelper.doBlur(AlbumDetailActivity.this, resource, 8));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return true;
                                    }
                                });
                        }
                        // Returning false from both callbacks keeps Glide's own handling, so the
                        // plain cover is set first and the blurred copy replaces it on the next
                        // draw.
                        return false;
                    }
        });
        GlideImageLoader.getInstance().loadImage(this, ivBook, mAlbumDetailBean.getCover(), R.drawable.default_detail);
        tvName.setText(StringUtil.nullToString(mAlbumDetailBean.getBookName()));
        tvAuthor.setText(StringUtil.nullToString(mAlbumDetailBean.getAuthor()));
        // Empty narrator text hides the anchor line instead of leaving a blank row.
        if (!TextUtils.isEmpty(mAlbumDetailBean.getSounder())) {
            tvAnchor.setText(StringUtil.nullToString(mAlbumDetailBean.getSounder()));
            tvAnchor.setVisibility(View.VISIBLE);
        } else {
            tvAnchor.setVisibility(View.GONE);
        }
        tvPlayCount.setText(getString(R.string.play_count2, mAlbumDetailBean.getPlayNum()));
        if (!TextUtils.isEmpty(mAlbumDetailBean.getStatus())) {
            tvStatus.setVisibility(View.VISIBLE);
            String status = getResources().getString(R.string.play_status);
            tvStatus.setText(String.format(status, mAlbumDetailBean.getStatus()));
        } else {
            tvStatus.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mAlbumDetailBean.getCategory())) {
            tvCategory.setText(mAlbumDetailBean.getCategory());
            llCategory.setVisibility(View.VISIBLE);
            llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no category URL the tap does nothing. Otherwise the showtag=1 parameter
                    // is appended to the URL as it stands before it is parsed for a jump.
                    if (!TextUtils.isEmpty(mAlbumDetailBean.getCategoryUrl())) {
                        UmengEvent.onEvent(AlbumDetailActivity.this, ActionEvent.CLICK_CATEGORY_LABELS); //url请求 加标记
                        JumpUtil.jumpByParseUrl(AlbumDetailActivity.this, mAlbumDetailBean.getCategoryUrl() + "&showtag=1");
                    }
                }
            });
        } else {
            llCategory.setVisibility(View.GONE);
        }
        // Sets both the button look and isCollection, which operationSub reads to choose between
        // subscribing and cancelling.
        if (mAlbumDetailBean.isSubscribe()) {
            llSubscribe.setBackgroundResource(R.drawable.shape_corner_album_not_subscribe);
            tvSubscribe.setText(getString(R.string.subscribed));
            isCollection = true;
        } else {
            llSubscribe.setBackgroundResource(R.drawable.selector_album_subscrition);
            tvSubscribe.setText(getString(R.string.subscription));
            isCollection = false;
        }

        //包月用户和全购买 默认可以播放
        if (mAlbumDetailBean.getPayType() == 2) {
            boolean boolean1 = PreferenceUtil.getBoolean(this, "isGoldMember", false);
            if (!mAlbumDetailBean.isFullBuy() && !boolean1) {
                llWholeBuy.setVisibility(View.VISIBLE);
                rlLayout.setVisibility(View.GONE);
            } else {
                rlLayout.setVisibility(View.VISIBLE);
                llWholeBuy.setVisibility(View.GONE);
            }
        }
        addElectronicView();

        // The fragments may not exist yet when the response arrives. If the third page is missing,
        // the push is retried once after 200 ms, and any page still missing then is skipped by the
        // instanceof checks in initFragmentData.
        if ((pagerItemAdapter.getCount() >= 3
                && pagerItemAdapter.getPage(2) != null)) {
            initFragmentData();
        } else {
            RunOnUiThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    initFragmentData();
                }
            }, 200);
        }
    }

    public void initFragmentData() {
        Fragment page;
        // Each page is matched by type rather than index, and a null page fails every instanceof
        // and is skipped. The catalog fragment also gets mPlaceId and the shared loading view.
        for (int i = 0; i < pagerItemAdapter.getCount(); i++) {
            page = pagerItemAdapter.getPage(i);
            if (page instanceof IntroductionFragment) {
                IntroductionFragment introductionFragment = (IntroductionFragment) page;
                introductionFragment.setAlbumDetailBean(mAlbumDetailBean);
            } else if (page instanceof CatelogFragment) {
                CatelogFragment catelogFragment = (CatelogFragment) page;
                catelogFragment.initData(mAlbumDetailBean, mPlaceId, mLoadingView);
            } else if (page instanceof RecommendFragment) {
                RecommendFragment recommendFragment = (RecommendFragment) page;
                recommendFragment.setAlbumDetailBean(mAlbumDetailBean);
            }
        }
    }

    /**
     * 订阅操作
     */
    private void operationSub() {
        // The button is disabled until the request answers, so repeated taps cannot send
        // overlapping toggles; both callbacks turn it back on.
        llSubscribe.setClickable(false);
        if (isCollection) {
            UmengEvent.onEvent(this, ActionEvent.ALBUM_DETAIL_CANCLE_SUBSCRIBE);
        } else {
            UmengEvent.onEvent(this, ActionEvent.ALBUM_DETAIL_SUBSCRIBE);
        }
        // The access id picks the operation from the current state: one value when already
        // subscribed, the other when not.
        int accessId = isCollection ? 12016 : 12008;
        new OperationSubRequest(accessId, mBookId, mPlaceId).request(
                new DefaultHttpListener<ResponseObjects.OperaionSubResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.OperaionSubResponseObject result) {
                        llSubscribe.setClickable(true);
                        // The cached detail record for this book, if there is one, is rewritten
                        // with the new subscription state so the local copy matches.
                        DetailBean bean = DbBusiness.getInstance().getDetailObject(mBookId);
                        if (bean != null) {
                            bean.setSubscribe(!isCollection);
                            DbBusiness.getInstance().insertDetailObject(mBookId, bean);
                        }
                        // The button is not changed here. The posted event comes back to
                        // onSubscriptionssEvent on this activity, which sets the look and
                        // isCollection. Both the cache and the event use !isCollection, the state
                        // from before that update.
                        EventBus.getDefault().post(new SubscriptionssEvent(!isCollection, mBookId));
                        if (result != null && !TextUtils.isEmpty(result.getDescription())) {
                            Toast.makeText(AlbumDetailActivity.this, result.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ResponseThrowable error) {
                        llSubscribe.setClickable(true);
                        if (error != null && !TextUtils.isEmpty(error.message)) {
                            Toast.makeText(AlbumDetailActivity.this, error.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 动态添加电子书
     */
    private void addElectronicView() {
        // Returns if the container has not been found or no detail has loaded.
        if (llElectronicBooks == null || mAlbumDetailBean == null) {
            return;
        }
        // Old rows are removed first so a repeated load, such as after retry, does not add them
        // twice.
        llElectronicBooks.removeAllViews();
        // A null or empty outLink list hides the whole section.
        if (mAlbumDetailBean.getOutLink() == null || mAlbumDetailBean.getOutLink().size() <= 0) {
            llElectronicBooks.setVisibility(View.GONE);
            return;
        }
        llElectronicBooks.setVisibility(View.VISIBLE);
        for (int i = 0; i < mAlbumDetailBean.getOutLink().size(); i++) {
            final OutLinkBean outLinkBean = mAlbumDetailBean.getOutLink().get(i);
            // Inflated with no parent and added below; each row's views are found inside its own
            // inflated view.
            View view = getLayoutInflater().inflate(R.layout.album_electronic_book, null);
            LinearLayout llElectronicBook = (LinearLayout) view.findViewById(R.id.ll_electronic_book);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            GlideImageLoader.getInstance().loadImage(this,ivIcon, outLinkBean.getImg(), R.drawable.icon_electronic_books);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(outLinkBean.getTitle());
            TextView tvReadBook = (TextView) view.findViewById(R.id.tv_read_book);
            tvReadBook.setVisibility(outLinkBean.isHasLinkBook() ? View.VISIBLE : View.GONE);

            TextView tvButtomLine = (TextView) view.findViewById(R.id.tv_buttom_line);
            // Divider rules: only the first row shows a top line, and the bottom line is hidden
            // only on the third row. With two links both bottom lines show; with three, the third
            // row has none.
            tvButtomLine.setVisibility((i + 1) == 3 ? View.GONE : View.VISIBLE);
            TextView tvTopLine = (TextView) view.findViewById(R.id.tv_top_line);
            tvTopLine.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            llElectronicBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL's voice type only chooses which analytics event is logged (one for
                    // 13, another for 1, none otherwise); the jump happens for every type.
                    int voiceType = JumpUtil.getVoiceType(outLinkBean.getUrl());
                    if (voiceType == 13) {
                        UmengEvent.onEvent(AlbumDetailActivity.this, ActionEvent.ALBUM_DETAIL_JUMP_BOOKSTORE);
                    } else if (voiceType == 1) {
                        UmengEvent.onEvent(AlbumDetailActivity.this, ActionEvent.DETAIL_JUMP_WEB);
                    }
                    JumpUtil.jumpByParseUrl(AlbumDetailActivity.this, outLinkBean.getUrl());
                }
            });
            llElectronicBooks.addView(view);
        }
    }

    /**
     * 获取分享数据
     */
    public void getShareData() {
        // Nothing happens before the detail loads, so the share icon does nothing until then.
        if (mAlbumDetailBean != null) {
            ShareBean shareBean = new ShareBean();
            shareBean.setBookName(mAlbumDetailBean.getBookName());
            shareBean.setIntroduction(mAlbumDetailBean.getDesc());
            shareBean.setShareUrl(mAlbumDetailBean.getShareUrl());
            shareBean.setCover(mAlbumDetailBean.getCover());
            // The share pay type is always 1 here, whatever the album's own payType.
            shareBean.setPayType(1);
            shareBean.setSmallShareUrl(mAlbumDetailBean.getSmallShareUrl());
            openShare(shareBean);
        }
    }

    private void openShare(ShareBean shareBean) {
        // This guard is kept in step by onShareDialogShowEvent, so a second share dialog is not
        // opened on top of an open one.
        if (isShareDialogShow) {
            return;
        }
        // Created on the first share and reused, which lets onResume dismiss its dialog.
        if (umengShareManager == null) {
            umengShareManager = new UmengShareManager(this);
        }
        UmengEvent.onEvent(this, ActionEvent.DETAIL_SHARE);
        // The listener only reports the outcome with a toast; a cancel also logs an analytics
        // event.
        umengShareManager.setShareData(shareBean).setShareListener(new UmengShareInterface() {
            @Override
            public void onSuccess() {
                Toast.makeText(AlbumDetailActivity.this, getResources().getString(R.string.share_success),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(AlbumDetailActivity.this, getResources().getString(R.string.share_fail),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                UmengEvent.onEvent(AlbumDetailActivity.this, ActionEvent.DETAIL_SHARE_CANCEL);
                Toast.makeText(AlbumDetailActivity.this, getResources().getString(R.string.share_cancle),
                        Toast.LENGTH_LONG).show();
            }
        }).showDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_subscribe://订阅
                operationSub();
                break;
            case R.id.ll_batch_download://批量下载
                // The analytics event is logged even when the tap does nothing because the detail
                // has not loaded.
                UmengEvent.onEvent(this, ActionEvent.ALBUM_DETAIL_BATCH_DOWNLOAD);
                if (mAlbumDetailBean != null) {//防空指针异常
                    Intent intent = new Intent(this, BatchDownloadActivity.class);
                    intent.putExtra("BOOK_ID", mBookId);
                    intent.putExtra("PLACEID", mPlaceId);
                    intent.putExtra("pageSize", mAlbumDetailBean.getPageSize());
                    intent.putExtra("recordCount", mAlbumDetailBean.getRecordCount());
                    startActivity(intent);
                }
                break;
            case R.id.iv_book://封面大图
                // Before the detail loads there is no cover, so the tap does nothing.
                if (mAlbumDetailBean != null) {
                    Intent intent = new Intent(this, PictureActivity.class);
                    intent.putExtra(PictureActivity.URL, mAlbumDetailBean.getCover());
                    startActivity(intent);
                }
                break;
            case R.id.ll_free_auditions:
                // Both purchase-area taps are forwarded to the catalog fragment at index 1. If
                // that page does not exist yet, the tap is dropped.
                if (pagerItemAdapter.getCount() >= 2) {
                    Fragment page = pagerItemAdapter.getPage(1);
                    if (page instanceof CatelogFragment) {
                        CatelogFragment catelogFragment = (CatelogFragment) page;
                        catelogFragment.freeAuditions();
                    }
                }
                break;
            case R.id.ll_shopping:
                if (pagerItemAdapter.getCount() >= 2) {
                    Fragment page = pagerItemAdapter.getPage(1);
                    if (page instanceof CatelogFragment) {
                        CatelogFragment catelogFragment = (CatelogFragment) page;
                        catelogFragment.wholeBuy();
                    }
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionssEvent(SubscriptionssEvent event) {
        // An event for another book leaves this screen as it is.
        if (event != null && !TextUtils.equals(event.getBookId(), mBookId)) {
            return;
        }
        // Any event for this book sets the button and isCollection to the reported state,
        // including events this activity posted from operationSub.
        if (event != null && !event.isSubscribe()) {
            llSubscribe.setBackgroundResource(R.drawable.selector_album_subscrition);
            tvSubscribe.setText(getString(R.string.subscription));
            isCollection = false;
        } else {
            llSubscribe.setBackgroundResource(R.drawable.shape_corner_album_not_subscribe);
            tvSubscribe.setText(getString(R.string.subscribed));
            isCollection = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucessEvent(BuySucessEvent event) {
        // Only a payType 2 purchase of this same book swaps the whole-buy bar back for rlLayout;
        // nothing here reverses it.
        if (event != null && TextUtils.equals(event.bookId, mBookId) && event.bookPayType == 2) {
            rlLayout.setVisibility(View.VISIBLE);
            llWholeBuy.setVisibility(View.GONE);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShowEvent(ShareDialogShowEvent event) {
        // A null event leaves the flag as it was.
        if (event != null) {
            if (event.isShow()) {
                isShareDialogShow = true;
            } else {
                isShareDialogShow = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any share dialog left open is dismissed when the activity returns to the foreground.
        if (umengShareManager != null) {
            umengShareManager.dialogDismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards results to the share SDK so share flows that went through another activity
            // can report back; errors are printed and ignored.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup runs here only when finishing, so it happens before the next screen resumes
        // rather than at the later onDestroy.
        if (isFinishing()) {
            if (commonPlayCover != null) {
                commonPlayCover.onRecovery();
            }
            // The voice view is released under the adapter's class name, not this activity's.
            VoiceManager.getInstance().releaseView(AlbumDetailAdapter.class.getName());
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // The isRegistered check stops a second unregister after onPause has already done it while
        // finishing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
