/*
 * Shows the radio stations of one category, fetched page by page through XmlyBusiness. The
 * category id and name come from the fragment arguments. init builds the list and starts the
 * first-page request, the loading view's retry repeats that request, and the list's load-more
 * callback fetches the following pages. Both requests build their parameters from the shared
 * mPage, so the first-page call resets it to 1 and the load-more call advances it.
 */
package com.taldatec.changduvoice.ximalaya.fragment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyIDataCallBack;
import com.taldatec.changduvoice.ximalaya.adapter.RadiosAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类下电台列表界面
 * 使用统一控件列表
 */

public class CategoryListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The page last requested, counting from 1; buildParams sends it, and it is compared with the
     * response's total page count to stop loading more.
     */
    private int mPage = 1;//页数
    private Context mContext;
    private String mCategoryId;//分类id
    private String mCategoryName;//分类名字
    private RadiosAdapter radiosAdapter;
    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_radios_category_list;
    }

    @Override
    public void init(View view) {
        mContext = getContext();
        initData();
        initView();
        initListener();
        getRadiosByCategory();
    }

    private void initData() {
        // ContentFragment puts both keys when it builds each page, and it passes the id as a
        // string.
        mCategoryId = getArguments().getString("categoryId");
        mCategoryName = getArguments().getString("categoryName");
    }

    private void initView() {
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        // Only load-more paging is used, which is why onRefresh below does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        radiosAdapter = new RadiosAdapter(mContext,mCategoryName,getString(R.string.lmly_content));
        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(radiosAdapter);
    }

    private void initListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreRadiosByCategory();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getRadiosByCategory();
            }
        });
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("radio_category_id", mCategoryId);
        params.put("page", String.valueOf(mPage));
        return params;
    }

    /**
     * 根据分类ID获取电台
     */
    public void getRadiosByCategory() {
        // Resetting to page 1 makes a retry after an error or an empty result start over rather
        // than continue.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        mPage = 1;
        XmlyBusiness.getInstance().getRadiosByCategory(buildParams(), new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse ximalayaResponse) {
                if (ximalayaResponse instanceof RadioListByCategory) {
                    RadioListByCategory radioListByCategory = (RadioListByCategory) ximalayaResponse;
                    if (radioListByCategory != null && radioListByCategory.getRadios() != null && radioListByCategory.getRadios().size() > 0) {
                        // The first page fills the adapter through addAll, while later pages use
                        // addMore.
                        radiosAdapter.addAll(radioListByCategory.getRadios());

                        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                        recyclerView.loadMoreComplete();
                        // When the first page is already the last, for example with a total of 1
                        // page, the list is marked as having no more, with the second flag true
                        // because this is page 1.
                        if (radioListByCategory.getTotalPage() == mPage) {
                            recyclerView.setNoMore(true, mPage == 1 ? true : false);
                        }
                    } else {
                        // A category with no stations shows the empty state instead of the list.
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                // A failed first page shows the network error state, whose retry calls this method
                // again.
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * 根据分类ID获取电台
     * 加载更多
     */
    private void getMoreRadiosByCategory() {
        // The page is advanced before the request, so buildParams sends the next page. onError
        // steps it back.
        mPage++;
        XmlyBusiness.getInstance().getRadiosByCategory(buildParams(), new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse ximalayaResponse) {
                if (ximalayaResponse instanceof RadioListByCategory) {
                    RadioListByCategory radioListByCategory = (RadioListByCategory) ximalayaResponse;
                    if (radioListByCategory != null && radioListByCategory.getRadios() != null && radioListByCategory.getRadios().size() > 0) {
                        radiosAdapter.addMore(radioListByCategory.getRadios());
                        recyclerView.loadMoreComplete();
                        // With 3 total pages, page 3 arriving here stops further load-more calls,
                        // while page 2 does not.
                        if (radioListByCategory.getTotalPage() == mPage) {
                            recyclerView.setNoMore(true, mPage == 1 ? true : false);
                        }
                    } else {
                        // An empty later page also ends paging, even if the total page count said
                        // more pages remained.
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Undoes the advance made before the request: if page 2 fails, mPage goes back to
                // 1 and the next load-more asks for page 2 again.
                mPage--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
