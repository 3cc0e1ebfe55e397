/*
 * Shows one book's detail page: a header built by BookstoreDetailHeader above a list filled by
 * BookstoreDetailAdapter. Both are fed from one BookstoreDetailRequest for the book and place ids
 * read from the launching Intent. As the header scrolls away, the title bar background fades in,
 * using the header height measured after layout. When the status bar text colour could be changed,
 * the status bar tint fades in with it. The share icon builds a ShareBean from the loaded detail
 * and opens a share dialog; an EventBus flag blocks a second dialog while one is showing. Coming
 * back through onRestart reloads the detail without the loading screen.
 */
package com.taldatec.changduvoice.bookstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ShareDialogShowEvent;
import com.solrovia.commonlib.utils.TiniManagerUtils;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.solrovia.commonlib.widget.SystemBarTintManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.bridge.umengshare.ShareBean;
import com.taldatec.bridge.umengshare.UmengShareInterface;
import com.taldatec.bridge.umengshare.UmengShareManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.BookstoreDetailHeader;
import com.taldatec.changduvoice.bookstore.adapter.BookstoreDetailAdapter;
import com.taldatec.changduvoice.bookstore.bean.BookstoreDetailBean;
import com.taldatec.changduvoice.bookstore.request.BookstoreDetailRequest;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookstoreDetailActivity extends BaseActivity {
    /**
     * RecyclerView 布局区
     */
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private BookstoreDetailAdapter bookstoreDetailAdapter;
    private LoadingView mLoadingView;
    private BookstoreDetailHeader bookstoreDetailHeader;
    private BookstoreDetailBean bookstoreDetailBean;
    /**
     * header 布局
     */
    private RelativeLayout header_layout;
    private TextView title_layout_bg;
    /**
     * recyclerHeader的高度
     */
    private int mRecyclerHeaderHeight;
    /**
     * 状态栏的高度
     */
    private int mStatusBarHeight;

    /**
     * 书的id
     */
    private String mBookId;

    /**
     * 沉浸式控制
     */
    private SystemBarTintManager tintManager;
    /**
     * True when the status bar text colour was switched in onCreate; it turns full screen off and
     * enables the white status bar tint and its fading.
     */
    private boolean isChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the setting is already in place when the base class's
        // creation runs.
        setUseTiniManagerUtils(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookstore_detail);
        TiniManagerUtils.setStatusBarTextColor(this);
        isChange = TiniManagerUtils.setStatusBarTextColor(this, true);
        //只有需要改变才改变
        if (isChange) {
            setFullScreenEnable(false);
        }
        // The ids are read first because initView passes mBookId to the adapter and requestDetail
        // uses both ids.
        handleIntent(getIntent());
        initView();
        initListener();
        requestDetail(true);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Missing extras leave the book id null and the place id 0.
            mBookId = intent.getStringExtra("BOOK_ID");
            mPlaceId = intent.getIntExtra("PLACEID", 0);
        }
    }

    private void initView() {

        CommonTitleBar.setTitle(this, R.string.bookstore_detail_title, true, R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareData();
            }
        });
        // Paired with the unregister in onPause when the activity is finishing, or in
        // onDestroy otherwise.
        EventBus.getDefault().register(this);
        tintManager = new SystemBarTintManager(this);
        mStatusBarHeight = Utility.getStatusBarHeight(this);
        header_layout = (RelativeLayout) findViewById(R.id.header_layout);
        title_layout_bg = (TextView) findViewById(R.id.header_layout_bg);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        //不需要下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        linearLayoutManager = new CustomLinearLayoutManager(BookstoreDetailActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        bookstoreDetailAdapter = new BookstoreDetailAdapter(BookstoreDetailActivity.this, mBookId);
        recyclerView.setAdapter(bookstoreDetailAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //headView
        bookstoreDetailHeader = new BookstoreDetailHeader(BookstoreDetailActivity.this, mStatusBarHeight, header_layout, isChange);
        // The header view may be null; the list then has no header, and the measured header height
        // stays 0.
        if (bookstoreDetailHeader.getHeadView() != null) {
            recyclerView.addHeaderView(bookstoreDetailHeader.getHeadView());
        }
        if (isChange) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.android_white);
        }
        //延时获取measuredHeight
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the first layout pass, when the header has a real height; until then
                // mRecyclerHeaderHeight is 0.
                if (bookstoreDetailHeader.getHeadView() != null) {
                    mRecyclerHeaderHeight = bookstoreDetailHeader.getHeadView().getHeight();
                }
                // The title background, and the status bar tint when enabled, start fully
                // transparent at the top of the page.
                title_layout_bg.setAlpha(0);
                if (isChange) {
                    tintManager.setStatusBarAlpha(0);
                }
            }
        });
    }

    private void initListener() {
        // Load-more is marked as finished and the footer is replaced with an empty layout, so no
        // footer content shows.
        recyclerView.setNoMore(true, true);
        recyclerView.setFootView(new LinearLayout(this));
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                requestDetail(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The fade is recomputed on every scroll step.
                setTitleAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    private void setTitleAlpha() {
        // Uses the height measured in the posted runnable; once the scroll distance reaches it,
        // alpha stays 1.
        int headerHeight = mRecyclerHeaderHeight;
        float alpha = 1;
        int disY = getScollYHeight(headerHeight);
        if (disY < headerHeight) {
            // Example: with a 600px header scrolled by 200px, alpha is 200 / 600, about 0.33; at
            // 600px or more, alpha stays 1.
            alpha = disY / (headerHeight * 1.0f);
        }
        title_layout_bg.setAlpha(alpha);
        if (isChange) {
            tintManager.setStatusBarAlpha(alpha);
        }
    }

    private int getScollYHeight(int headerHeight) {
        int scrollY = 0;
        CustomLinearLayoutManager linearLayoutManager = ((CustomLinearLayoutManager) recyclerView.getLayoutManager());
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        // Past position 1 the header counts as fully scrolled off, so the full header height is
        // returned and the title becomes opaque.
        if (firstVisiblePosition > 1) {
            return headerHeight;
        } else {
            View firstItem = linearLayoutManager.findViewByPosition(firstVisiblePosition);
            // Example: first visible position 1, item height 600 and top -200 give scrollY = 600 +
            // 200 = 800, and 800 - 600 = 200px scrolled.
            scrollY = firstVisiblePosition * firstItem.getHeight() - firstItem.getTop();
            return scrollY - firstItem.getHeight();
        }
    }

    private void requestDetail(final boolean isFirst) {
        // Only the first load covers the page with the loading view; reloads from onRestart update
        // behind the content already shown.
        if (isFirst) {
            mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        }
        new BookstoreDetailRequest(mBookId, mPlaceId).request(new DefaultHttpListener<ResponseObjects.BookstoreDetailResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.BookstoreDetailResponseObject object) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(object)) {
                    // Only the first element is used; it is kept for sharing and passed to both
                    // the header and the list.
                    bookstoreDetailBean = object.getResponseObject().get(0);
                    bookstoreDetailHeader.setDetailData(bookstoreDetailBean, mBookId);
                    bookstoreDetailAdapter.setData(bookstoreDetailBean);

                } else {
                    // An empty reply on a reload keeps the earlier content; only the first load
                    // shows the empty state.
                    if (isFirst) {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // Any failure, on the first load or a reload, replaces the page with the network
                // error view, whose retry calls requestDetail(true).
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    public void getShareData() {
        // Until the detail has loaded there is nothing to share, so tapping the share icon does
        // nothing.
        if (bookstoreDetailBean != null) {
            ShareBean shareBean = new ShareBean();
            shareBean.setBookName(bookstoreDetailBean.getName());
            shareBean.setIntroduction(bookstoreDetailBean.getIntroduction());
            shareBean.setShareUrl(bookstoreDetailBean.getShareUrl());
            shareBean.setCover(bookstoreDetailBean.getCover());
            shareBean.setPayType(1);
            shareBean.setFormSoure(1);
            openShare(shareBean);
        }
    }

    private void openShare(ShareBean shareBean) {
        // The flag is set from ShareDialogShowEvent, so a tap while a share dialog is open is
        // ignored.
        if (isShareDialogShow) {
            return;
        }
        // Created on the first share and reused after that.
        if (umengShareManager == null)
            umengShareManager = new UmengShareManager(this);
        UmengEvent.onEvent(this, ActionEvent.DETAIL_SHARE);
        umengShareManager.setShareData(shareBean).setShareListener(new UmengShareInterface() {
            @Override
            public void onSuccess() {
                Toast.makeText(BookstoreDetailActivity.this, getResources().getString(R.string.share_success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(BookstoreDetailActivity.this, getResources().getString(R.string.share_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                UmengEvent.onEvent(BookstoreDetailActivity.this, ActionEvent.DETAIL_SHARE_CANCEL);
                Toast.makeText(BookstoreDetailActivity.this, getResources().getString(R.string.share_cancle), Toast.LENGTH_LONG).show();
            }
        }).showDialog();
    }

    private UmengShareManager umengShareManager;

    @Override
    public void onResume() {
        super.onResume();
        // Closes any share dialog still open when the user comes back to this screen.
        if (umengShareManager != null) {
            umengShareManager.dialogDismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes the result on to the Umeng share SDK; any exception it throws is only
            // printed, so it does not propagate out of this callback.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int mPlaceId;

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads without the loading screen when the activity restarts from the stopped state.
        requestDetail(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShowEvent(ShareDialogShowEvent event) {
        // A null event is ignored; otherwise the flag follows the event's show state. It is
        // delivered on the main thread, the same thread openShare reads it on.
        if (event != null) {
            if (event.isShow()) {
                isShareDialogShow = true;
            } else {
                isShareDialogShow = false;
            }
        }
    }

    private boolean isShareDialogShow = false;

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here when finishing stops events from reaching an activity that is on its
        // way out.
        if (isFinishing()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause may already have unregistered, so this only unregisters if the activity is still
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (bookstoreDetailHeader != null) {
            // Passes the teardown on to the header.
            bookstoreDetailHeader.onDestroy();
        }
    }

}
