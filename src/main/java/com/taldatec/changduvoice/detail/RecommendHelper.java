/*
 * Fills the recommendation strip in a book-detail header view. of() binds the header, builds a
 * horizontal list with its adapter and at once requests recommendations for the stored book id.
 * The network callback either shows the strip and hands the first result's items to the adapter,
 * or hides the strip when the data is empty or the request fails. Because the request is sent
 * during of(), setBookid must be called first; it returns this so the two calls can be chained.
 * While the list scrolls, the activity is told whether the list is back at its start.
 */
package com.taldatec.changduvoice.detail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.RecommendResult;
import com.taldatec.changduvoice.detail.request.RecommendRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 书籍详情推荐助手
 */
public class RecommendHelper {
    /**
     * Header view passed to of(); every child view here is looked up inside it.
     */
    private View mHeadView;
    private BaseActivity mActivity;
    private LinearLayout llRecommend;
    private RecyclerView recommendRecyclerview;
    private RecommendAdapter recommendAdapter;
    private CustomLinearLayoutManager linearLayoutManager;
    /**
     * Book id sent with the recommendation request; it stays null until setBookid is called.
     */
    private String mBookid;

    public RecommendHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Returns early when the view or the activity is null, so no request is made and the view
     * fields stay null.
     */
    public void of(View view) {
        if (view == null || mActivity == null) {
            return;
        }
        mHeadView = view;
        initView();
    }

    private void initView() {
        llRecommend = (LinearLayout) mHeadView.findViewById(R.id.ll_recommend);
        recommendRecyclerview = (RecyclerView) mHeadView.findViewById(R.id.recommend_recyclerview);
        linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecyclerview.setLayoutManager(linearLayoutManager);

        recommendAdapter = new RecommendAdapter(mActivity);
        recommendRecyclerview.setAdapter(recommendAdapter);

        // The request is sent before the scroll listener is attached; its response may arrive
        // later and fills the adapter set just above.
        getRecommendData();

        recommendRecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Returns -1 when no item is fully visible, so the activity then gets false; it
                // gets true only while item 0 is completely shown, for example before any
                // scrolling or after scrolling back to the start.
                int firstItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                mActivity.setScrollFinish(firstItemPosition == 0);
            }
        });
    }

    private void getRecommendData() {
        RecommendRequest request = new RecommendRequest(mBookid);
        request.request(new DefaultHttpListener<ResponseObjects.RecommendResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.RecommendResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    // Only the first result in the response is used, and its recommendation list
                    // alone decides whether the strip is shown.
                    RecommendResult result = responseObject.getResponseObject().get(0);
                    if (result != null && result.getRecoms() != null && result.getRecoms().size() != 0) {
                        llRecommend.setVisibility(View.VISIBLE);
                        recommendAdapter.addAll(result.getRecoms());
                    } else {
                        llRecommend.setVisibility(View.GONE);
                    }
                } else {
                    llRecommend.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                llRecommend.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * RecommendHelper(activity).setBookid(id).of(view).
     */
    public RecommendHelper setBookid(String bookid) {
        mBookid = bookid;
        return this;
    }

    class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<RecommendResult.RecommendBean> mRecommendList = new ArrayList<>();

        public RecommendAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_detail_recommend, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            viewHolder.bindHolder(position);
        }

        class RecommendViewHolder extends RecyclerView.ViewHolder {
            ImageView ivBook;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
            }

            public void bindHolder(int position) {
                final RecommendResult.RecommendBean recommendBean = mRecommendList.get(position);
                if (recommendBean != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBook.getLayoutParams();
                    // The last item gets a 13dp right margin and every other item 19dp; with five
                    // items, positions 0 to 3 get 19dp and position 4 gets 13dp.
                    params.setMargins(0, 0, ScreenUtil.dip2px(position == getItemCount() - 1 ? 13 : 19), 0);
                    ivBook.setLayoutParams(params);
                    GlideImageLoader.getInstance().loadImage(mContext, ivBook, recommendBean.getCover(), R.drawable.default_list);
                    ivBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the recommend click event, then opens the detail page of the
                            // tapped book with its book id and place id.
                            UmengEvent.onEvent(mContext, ActionEvent.DETAIL_RECOMMEND);
                            JumpUtil.startBookDetail(mActivity, recommendBean.getBookId(), recommendBean.getPlaceId());
                        }
                    });
                }
            }
        }

        /**
         * A null or empty list is ignored and the current items stay; otherwise the old items are
         * replaced, not appended to.
         */
        public void addAll(List<RecommendResult.RecommendBean> list) {
            if (list != null && list.size() > 0) {
                mRecommendList.clear();
                notifyDataSetChanged();
                mRecommendList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return mRecommendList.size();
        }
    }
}
