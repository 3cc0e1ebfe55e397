/*
 * Lists books recommended for an album. init sets up a vertical list backed by a RecommendAdapter;
 * setAlbumDetailBean then takes the book id and requests recommendations, and the items of the
 * first result are added to the adapter. Failed or empty requests leave the list as it is.
 */
package com.taldatec.changduvoice.album.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.adapter.RecommendAdapter;
import com.taldatec.changduvoice.album.bean.AlbumDetailBean;
import com.taldatec.changduvoice.detail.bean.RecommendResult;
import com.taldatec.changduvoice.detail.request.RecommendRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

/**
 * 推荐界面
 */
public class RecommendFragment extends BaseFragment {

    private RecyclerView recommendRecyclerview;
    private CustomLinearLayoutManager linearLayoutManager;
    /**
     * Book id from the last accepted album bean; getRecommendData sends it with each request.
     */
    private String mBookid;
    private RecommendAdapter recommendAdapter;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void init(View view) {
        recommendRecyclerview = (RecyclerView) mContentView.findViewById(R.id.recommend_recyclerview);
        linearLayoutManager = new CustomLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recommendRecyclerview.setLayoutManager(linearLayoutManager);
        recommendAdapter = new RecommendAdapter(getContext());
        recommendRecyclerview.setAdapter(recommendAdapter);

    }

    public void setAlbumDetailBean(AlbumDetailBean albumDetailBean) {
        // A null bean or an empty book id sends no request, so the list stays unchanged.
        if (albumDetailBean != null && !TextUtils.isEmpty(albumDetailBean.getBookId())) {
            mBookid = albumDetailBean.getBookId();
            getRecommendData();
        }
    }

    private void getRecommendData() {
        RecommendRequest recommendRequest = new RecommendRequest(mBookid);
        recommendRequest.request(new DefaultHttpListener<ResponseObjects.RecommendResponseObject>() {

            @Override
            public void onResponse(ResponseObjects.RecommendResponseObject responseObject) {
                // An empty response returns without touching the adapter.
                if (ResponseObjectUtil.isEmpty(responseObject)) {
                    return;
                }
                // Only the first result in the response is used, and its list is added only when
                // it is non-null and non-empty.
                RecommendResult recommendResult = responseObject.getResponseObject().get(0);
                if (recommendResult != null && recommendResult.getRecoms() != null && recommendResult.getRecoms().size() != 0) {
                    recommendAdapter.addAll(recommendResult.getRecoms());
                }
            }

            // Errors are dropped silently, and the list keeps whatever it already showed.
            @Override
            public void onError(ResponseThrowable error) {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
