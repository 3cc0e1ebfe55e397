/*
 * Shows recommended books as rows with a cover, name, introduction, chapter count and play count,
 * and opens a book's detail page when its row is tapped. addAll replaces the list and triggers a
 * redraw. Each bound row then reads its bean by position from that list.
 */
package com.taldatec.changduvoice.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.RecommendResult.RecommendBean;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<RecommendBean> mRecommendList = new ArrayList<>();
    public RecommendAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, because RecyclerView
        // attaches the row itself.
        return new RecommendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recommend_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
        recommendViewHolder.bindHolder(position);
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay in place rather than being
     * cleared.
     */
    public void addAll(List<RecommendBean> recommendBeans){
        if (recommendBeans!=null && recommendBeans.size()>0){
            mRecommendList.clear();
            notifyDataSetChanged();
            mRecommendList.addAll(recommendBeans);
            notifyDataSetChanged();
        }
    }




    @Override
    public int getItemCount() {
        return mRecommendList.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout llRecommend;
        private ImageView ivBook;
        private TextView tvName,tvDescribe,tvCollection,tvPlayCount;
        public RecommendViewHolder(View itemView) {
            super(itemView);
            llRecommend = (LinearLayout) itemView.findViewById(R.id.ll_recommend);
            ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
            tvCollection = (TextView) itemView.findViewById(R.id.tv_collection);
            tvPlayCount = (TextView) itemView.findViewById(R.id.tv_play_count);
        }

        public void bindHolder(int index){
            final RecommendBean recommendBean = mRecommendList.get(index);

            // For a null entry, binding is skipped and the row's views keep whatever they last
            // showed.
            if (recommendBean!=null){
                // With an empty cover no image load is started, and the default cover is shown
                // instead.
                if (!TextUtils.isEmpty(recommendBean.getCover())){
                    GlideImageLoader.getInstance().loadImage(mContext, ivBook, recommendBean.getCover(), R.drawable.default_list);
                } else {
                    ivBook.setImageResource(R.drawable.default_list);
                }

                tvName.setText(recommendBean.getBookName());

                // The introduction is parsed as HTML. When it is empty the text is set to "", so a
                // reused row drops the previous book's description.
                if (!TextUtils.isEmpty(recommendBean.getIntroduction())){
                    tvDescribe.setText(Html.fromHtml(recommendBean.getIntroduction()));
                } else {
                    tvDescribe.setText("");
                }

                // The collection and play_count resources are format patterns; the chapter number
                // and play number are filled into them with String.format.
                String collection = mContext.getResources().getString(R.string.collection);
                tvCollection.setText(String.format(collection,recommendBean.getChapterNum()));

                String playCounts = mContext.getResources().getString(R.string.play_count);
                tvPlayCount.setText(String.format(playCounts,recommendBean.getPalyNum()));

                // The listener captures this row's bean, so a tap logs a recommendation event and
                // opens the detail page with that book's id and place id.
                llRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mContext, ActionEvent.DETAIL_RECOMMEND);
                        JumpUtil.startBookDetail(mContext,recommendBean.getBookId(),recommendBean.getPlaceId());
                    }
                });
            }
        }
    }
}
