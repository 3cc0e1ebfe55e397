/*
 * Shows one category of radio stations as a paged list and, for the provincial category, lets the
 * user switch province. init runs in a fixed order: initData reads the saved province and the
 * category arguments, initView resolves the province code and sets up the list, initListener wires
 * load-more, retry and the city button, and getRadios fetches page 1. Both fetch paths send
 * buildParams through XmlyBusiness and share mPage, which getRadios resets to 1 and getMoreRadios
 * advances. A province chosen elsewhere arrives as a SelectProvinceEvent, which saves it and, for
 * the provincial category, reloads from page 1.
 */
package com.taldatec.changduvoice.ximalaya.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.eventbus.SelectProvinceEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.location.LocalBusiness;
import com.taldatec.changduvoice.location.ProvinceDict;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyIDataCallBack;
import com.taldatec.changduvoice.ximalaya.activity.CitysActivity;
import com.taldatec.changduvoice.ximalaya.adapter.RadiosAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TypeListFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llLocal;
    private TextView tvLocal;
    private TextView tvSelectCity;
    private XRecyclerView recyclerView;
    private LoadingView mLoadingView;
    private LinearLayoutManager linearLayoutManager;
    private String mRadioType;
    private String mTypeName;
    private RadiosAdapter radiosAdapter;
    private int mPage = 1;
    private Context mContext;
    private ProvinceDict mProvinceDict;
    /**
     * Sent as province_code; set only in initView for the provincial category or by a
     * SelectProvinceEvent.
     */
    private String mProvinceCode;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_radios;
    }

    @Override
    public void init(View contentView) {
        mContext = getContext();
        initData();
        initView();
        initListener();
        getRadios();
    }

    /**
     * 获取上一界面传递的值
     */
    private void initData() {
        String provinceName = PreferenceUtil.getString(mContext, "province");
        // Looks up the code for the province name saved in preferences; the result may be null,
        // which initView handles.
        mProvinceDict = LocalBusiness.getInstance(mContext).getProvinceCode(provinceName);
        mRadioType = getArguments().getString("radioType");
        mTypeName = getArguments().getString("typeName");
    }

    private void initView() {
        // Registered here and unregistered in onDestroy, so province events reach the fragment for
        // as long as it exists.
        EventBus.getDefault().register(this);
        llLocal = mContentView.findViewById(R.id.ll_local);
        tvLocal = mContentView.findViewById(R.id.tv_local);
        if (TextUtils.equals(mRadioType, TypeFragment.PROVINCE_PLATFORM)) {
            llLocal.setVisibility(View.VISIBLE);
            // Falls back to DEFAULT_PROVINCE_CODE with the Beijing label when no saved province
            // resolves to a non-empty code.
            if (mProvinceDict != null && !TextUtils.isEmpty(mProvinceDict.code)) {
                mProvinceCode = mProvinceDict.code;
                tvLocal.setText(mProvinceDict.province);
            } else {
                mProvinceCode = TypeFragment.DEFAULT_PROVINCE_CODE;
                tvLocal.setText(getString(R.string.beijing));
            }
        } else {
            llLocal.setVisibility(View.GONE);
        }
        tvSelectCity = mContentView.findViewById(R.id.tv_select_city);
        mLoadingView = mContentView.findViewById(R.id.loading_view);
        recyclerView = mContentView.findViewById(R.id.recycler_view);
        // With pull-to-refresh off, the list itself triggers requests only through load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        radiosAdapter = new RadiosAdapter(mContext, mTypeName, getString(R.string.lmly_type));
        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(radiosAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        tvSelectCity.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreRadios();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getRadios();
            }
        });
    }

    /**
     * 配置请求参数
     *
     * @return 请求参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> param = new HashMap<>();
        param.put("radio_type", mRadioType);
        // province_code is sent only for the province type. For other types mProvinceCode stays
        // null.
        if (TextUtils.equals(mRadioType, TypeFragment.PROVINCE_PLATFORM)) {
            param.put("province_code", mProvinceCode);
        }
        // Example: provincial category on page 2 with the default province gives radio_type "2",
        // province_code "110000", page "2".
        param.put("page", String.valueOf(mPage));
        return param;
    }

    /**
     * 获取电台分类数据
     */
    public void getRadios() {
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        // mPage is reset before buildParams runs, so this request always asks for page 1.
        mPage = 1;
        XmlyBusiness.getInstance().getRadios(buildParams(), new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse response) {
                // A response that is not a RadioList is ignored, leaving the loading view in its
                // loading state.
                if (response instanceof RadioList) {
                    RadioList radioList = (RadioList) response;
                    if (radioList != null && radioList.getRadios() != null && radioList.getRadios().size() > 0) {
                        radiosAdapter.addAll(radioList.getRadios());
                        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                        recyclerView.loadMoreComplete();
                        // Marks the end of the list when page 1 is already the last, e.g.
                        // getTotalPage() of 1; the second argument is true here because mPage is
                        // 1.
                        if (radioList.getTotalPage() == mPage) {
                            recyclerView.setNoMore(true,mPage == 1);
                        }
                    } else {
                        // An empty or missing station list shows the empty state instead of the
                        // list.
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * 加载更多
     */
    private void getMoreRadios() {
        // Incremented before buildParams so the request asks for the next page; after page 1 this
        // sends page 2.
        mPage++;
        XmlyBusiness.getInstance().getRadios(buildParams(), new XmlyIDataCallBack() {

            @Override
            public void onSuccess(@Nullable XimalayaResponse response) {
                if (response instanceof RadioList) {
                    RadioList radioList = (RadioList) response;
                    if (radioList != null && radioList.getRadios() != null && radioList.getRadios().size() > 0) {
                        // Appends to the stations already shown, whereas getRadios uses addAll.
                        radiosAdapter.addMore(radioList.getRadios());
                        recyclerView.loadMoreComplete();
                        // Stops further load-more once the page just loaded equals the reported
                        // total, e.g. page 3 of 3.
                        if (radioList.getTotalPage() == mPage) {
                            recyclerView.setNoMore(true,mPage == 1);
                        }
                    } else {
                        // An empty page also ends loading, without moving mPage back.
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Lets load-more be triggered again for the same page.
                mPage--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_city:  // 切换城市
                Intent intent = new Intent(mContext, CitysActivity.class);
                // Passes the currently shown province label to the city picker; the choice comes
                // back as a SelectProvinceEvent, not as an activity result.
                intent.putExtra("provinceName", (CharSequence) tvLocal.getText());
                startActivity(intent);
                break;
        }
    }


    /**
     * Runs on the main thread because it updates views. Every registered list page receives the
     * event and saves the province, label and code, but only the provincial category reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectProvinceResult(SelectProvinceEvent event) {
        if (event != null) {
            PreferenceUtil.putString(mContext, "province", event.getProvinceName());
            tvLocal.setText(event.getProvinceName());
            mProvinceCode = String.valueOf(event.getProvinceCode());
            if (TextUtils.equals(mRadioType, TypeFragment.PROVINCE_PLATFORM)) {
                // Clears the end-of-list flag so load-more works again for the new province's
                // list.
                recyclerView.setNoMore(false);
                getRadios();// 切换城市, 更新数据
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
