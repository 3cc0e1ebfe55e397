/*
 * Shows recommended books in a RecyclerView, each row with a cover, a name and an extra message
 * line. The caller supplies the list through setData and must trigger the refresh itself. Binding
 * skips out-of-range or null entries. Tapping a cover dispatches the book's online-read link
 * through NdActionExecutor, using the adapter's context as an Activity.
 */
package com.taldatec.changduvoice.bookstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.zone.ndaction.NdActionExecutor;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.bean.RecommendBookBean;

import java.util.List;

public class GridBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<RecommendBookBean> mBeanList;

    public GridBookAdapter(Context mContext, LayoutInflater inflater) {
        this.mContext = mContext;
        this.mInflater = inflater;
    }

    /**
     * Only the reference is stored. A null list makes getItemCount return 0.
     */
    public void setData(List<RecommendBookBean> beanList) {
        this.mBeanList = beanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recommend_book_item,null);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows whose position falls outside the list, or whose entry is null, are left unbound.
        if (holder == null || mBeanList == null || position >= mBeanList.size()) return;
        if (mBeanList.get(position) == null) return;
        if(holder instanceof BookViewHolder) {
            ((BookViewHolder)holder).bindHolder(mBeanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mBeanList == null ? 0 : mBeanList.size();
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView bookCoverImage;
        TextView bookNameTv;
        TextView extMsgTv;

        public BookViewHolder(View itemView) {
            super(itemView);
            bookCoverImage = (ImageView) itemView.findViewById(R.id.book_cover);
            bookNameTv = (TextView) itemView.findViewById(R.id.tv_book_name);
            extMsgTv = (TextView) itemView.findViewById(R.id.tv_extMsg);
        }

        public void bindHolder(final RecommendBookBean bean) {
            bookNameTv.setText(bean.bookName);
            extMsgTv.setText(bean.extMsg);
            // The listener is set again on every bind so that it captures the current bean.
            // Without this, a recycled holder would open the book it showed before.
            bookCoverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NdActionExecutor.createNdActionExecutor((Activity)mContext)
                            .dispatch(null, bean.readOnlineHref, null, null, true);
                }
            });
            // Cover loading goes through the shared GlideImageLoader, with R.drawable.default_list
            // passed along with the image URL.
            GlideImageLoader.getInstance().loadImage(mContext, bookCoverImage, bean.imgUrl, R.drawable.default_list);
        }
    }
}
