/*
 * Binds book entries to rows of a RecyclerView list. The owning screen fills mBooksBeanList
 * through addAll for a first page and addMore for later pages. Each row is a BookHolder whose
 * bindHolder copies one BooksBean into its views and opens the book's URL through JumpUtil when
 * the row is tapped.
 */
package com.taldatec.changduvoice.classify.twoclassify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.BooksBean;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通的二次分类
 */

public class TwoClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for every row. Only addAll and addMore change it, and getItemCount reads its
     * size.
     */
    private List<BooksBean> mBooksBeanList = new ArrayList<>();
    private Context mContext;

    public TwoClassifyAdapter(Context context) {

        this.mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same row layout, so viewType is ignored.
        return new BookHolder(LayoutInflater.from(mContext).inflate(R.layout.item_two_clasify, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BookHolder.
        BookHolder bookHolder = (BookHolder) holder;
        bookHolder.bindHolder(position);
    }


    /**
     * Replaces the contents with the new page. A null or empty list is ignored, so the old rows
     * stay on screen.
     */
    public void addAll(List<BooksBean> booksBeans) {
        if (booksBeans != null && booksBeans.size() > 0) {
            this.mBooksBeanList.clear();
            notifyDataSetChanged();
            this.mBooksBeanList.addAll(booksBeans);
            notifyDataSetChanged();
        }
    }


    /**
     * Appends a later page after the current rows; null or empty input changes nothing. The whole
     * list is redrawn, not just the added range.
     */
    public void addMore(List<BooksBean> booksBeans) {
        if (booksBeans != null && booksBeans.size() > 0) {
            this.mBooksBeanList.addAll(booksBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mBooksBeanList.size();
    }


    /**
     * Looks up the row's views once per inflated row, so bindHolder only has to set data.
     */
    class BookHolder extends RecyclerView.ViewHolder {
        //书

        private LinearLayout llBook;
        private ImageView ivBook;
        private TextView tvName;
        private TextView tvHot;
        private TextView tvCategory;
        private TextView tvAuthor;
        private TextView tvAnchor;
        private TextView tvDescribe;
        private ImageView icBookType;

        public BookHolder(View itemView) {
            super(itemView);
            llBook = itemView.findViewById(R.id.ll_book);
            ivBook = itemView.findViewById(R.id.iv_book);
            tvName = itemView.findViewById(R.id.tv_name);
            tvHot = itemView.findViewById(R.id.tv_hot);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvAnchor =  itemView.findViewById(R.id.tv_anchor);
            tvDescribe = itemView.findViewById(R.id.tv_describe);
            icBookType =itemView. findViewById(R.id.icon_booktype);
        }

        public void bindHolder(int position) {
            // Reads from the adapter list by position. A null entry leaves the recycled row
            // showing whatever it displayed before.
            final BooksBean booksBean = mBooksBeanList.get(position);
            if (booksBean != null) {
                GlideImageLoader.getInstance().loadImage(mContext, ivBook, booksBean.getImg(), R.drawable.default_list);

//显示书名
                tvName.setText(booksBean.getName());
//显示播放次数
                if (!TextUtils.isEmpty(booksBean.getPlayNum())) {
                    tvHot.setVisibility(View.VISIBLE);
                    tvHot.setText(booksBean.getPlayNum());
                } else {
                    tvHot.setVisibility(View.GONE);
                }
//显示分类
                if (!TextUtils.isEmpty(booksBean.getCategory())) {
                    tvCategory.setVisibility(View.VISIBLE);
                    tvCategory.setText(booksBean.getCategory());
                } else {
                    tvCategory.setVisibility(View.GONE);
                }
//显示作者
                tvAuthor.setText(StringUtil.nullToString(booksBean.getAuthor()));
//显示主播
                if (!TextUtils.isEmpty(booksBean.getAnchor())) {
                    tvAnchor.setText(StringUtil.nullToString(booksBean.getAnchor()));
                    tvAnchor.setVisibility(View.VISIBLE);
                } else {
                    tvAnchor.setVisibility(View.GONE);
                }
//显示简介:经html格式化的简介
                Spanned spanned = Html.fromHtml(StringUtil.nullToString(booksBean.getIntro()));
                tvDescribe.setText(spanned);

//显示图书纸书
                if (booksBean.isReadBook()) {
                    icBookType.setVisibility(View.VISIBLE);
                }else
                {
                    icBookType.setVisibility(View.GONE);
                }

                // A new listener is set on each bind and captures this row's book, so a recycled
                // row opens the current book's URL.
                llBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        JumpUtil.jumpByParseUrl(mContext, booksBean.getUrl());
                    }
                });
            }
        }
    }

}
