/*
 * Builds a recommendation page of books and attaches it to a container inside a given root layout.
 * initView inflates the page and fills a three-column grid of RecommendBookBean items through
 * GridBookAdapter. It spaces the cells with GridSpaceItemDecoration and adds the page to the
 * container with id recomend_container. Each call inflates and adds another page. The read-more
 * button opens BookstoreActivity and finishes the current screen, so the context passed in must be
 * an Activity.
 */
package com.taldatec.changduvoice.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.ScreenUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.adapter.GridBookAdapter;
import com.taldatec.changduvoice.bookstore.bean.ReadRecommendAdBean;
import com.taldatec.changduvoice.bookstore.bean.RecommendBookBean;

import java.util.List;

public class RecommendPagerBusiness {


    private Context mContext;
    private LayoutInflater mInflater;
    private RelativeLayout rootLayout;
    //添加的父view
    private RelativeLayout container;
    /**
     * item布局view
     */
    private View mContentView;
    private RelativeLayout last_page_ad;
    private ImageView ad_bg;
    private LinearLayout readMoreLayout;
    private TextView tvCover;
    private RecyclerView mRecyclerView;

    /**
     * rootLayout is kept only so initView can find the container view in it later.
     */
    public RecommendPagerBusiness(Context context, RelativeLayout rootLayout) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.rootLayout = rootLayout;
    }

    /**
     * 初始化view
     */
    public void initView(List<RecommendBookBean> bookBeans, boolean firstIn) {
        // Inflated without a parent, so full-size layout params are set on it explicitly before it
        // is added.
        mContentView = mInflater.inflate(R.layout.read_recommend_page, null);
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.read_book_recyclerview);
        last_page_ad = (RelativeLayout) mContentView.findViewById(R.id.last_page_ad);
        ad_bg = (ImageView) mContentView.findViewById(R.id.ad_bg);
        readMoreLayout = (LinearLayout) mContentView.findViewById(R.id.read_more);
        tvCover = (TextView) mContentView.findViewById(R.id.tv_cover);
        // The cover text is hidden on the first entry and shown on later ones.
        tvCover.setVisibility(firstIn ? View.GONE : View.VISIBLE);
        readMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current Activity is finished right after this, so the bookstore replaces it
                // rather than opening on top of it.
                mContext.startActivity(new Intent(mContext,BookstoreActivity.class));
                ((Activity) mContext).finish();
            }
        });

        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(manager);
        GridBookAdapter adapter = new GridBookAdapter(mContext, mInflater);
        adapter.setData(bookBeans);
        mRecyclerView.setAdapter(adapter);
        // Cells get the 20dp passed here as top spacing, and a fixed 19dp on each side from the
        // decoration itself.
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(3,ScreenUtil.dip2px(mContext,20)));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(layoutParams);
        container = (RelativeLayout) rootLayout.findViewById(R.id.recomend_container);
        container.addView(mContentView);
    }

    private void setGameView(ReadRecommendAdBean bookBeans) {

    }

    private void setAdView(ReadRecommendAdBean bookBeans) {
    }

    class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;

        public GridSpaceItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same offsets whatever its column: the given spacing on top and
            // 19dp, converted to pixels, on the left and right.
            outRect.top=spacing;
            outRect.left =ScreenUtil.dip2px(mContext,19);
            outRect.right =ScreenUtil.dip2px(mContext,19);
        }
    }
}
