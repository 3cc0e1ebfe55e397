/*
 * Backs the search result list with one row per book. SearchActivity calls clear before a new
 * query, setSearchResult with the first page and addSearchResult with later pages, and each call
 * refreshes the whole list. A row shows the name, HTML intro, chapter and play counts and a cover.
 * A tap opens either a URL or an album detail, depending on whether the book is a read book.
 */
package com.taldatec.changduvoice.search;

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

import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.BooksBean;
import com.taldatec.changduvoice.search.bean.SearchResult;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by setSearchResult, appended to by addSearchResult and emptied in place by clear.
     */
    private List<BooksBean> mSearchList = new ArrayList<>();
    private Context mContext;

    public SearchAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null result keeps the current rows, while a result with null books shows an empty list;
     * both cases still refresh.
     */
    public void setSearchResult(SearchResult searchResult) {
        if (searchResult != null) {
            mSearchList = searchResult.getBooks() != null ? searchResult.getBooks() : new ArrayList<BooksBean>();
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages add nothing but still trigger a refresh.
     */
    public void addSearchResult(SearchResult searchResult) {
        if (searchResult != null && searchResult.getBooks() != null && searchResult.getBooks().size() != 0) {
            mSearchList.addAll(searchResult.getBooks());
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_list, parent, false));
    }

    /**
     * Positions map one-to-one onto mSearchList; the cast holds because onCreateViewHolder only
     * creates SearchViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SearchViewHolder) holder).bindHolder(mSearchList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSearchList.size();
    }

    public void clear() {
        mSearchList.clear();
        notifyDataSetChanged();
    }


    class SearchViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llSearch;
        ImageView ivBook;
        TextView tvName;
        TextView tvDescribe;
        TextView tvCollection;
        TextView tvPlayCount;
        ImageView icBookType;

        public SearchViewHolder(View itemView) {
            super(itemView);
            llSearch = (LinearLayout) itemView.findViewById(R.id.ll_search);
            ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
            tvCollection = (TextView) itemView.findViewById(R.id.tv_collection);
            tvPlayCount = (TextView) itemView.findViewById(R.id.tv_play_count);
            icBookType = (ImageView) itemView.findViewById(R.id.icon_booktype);
        }

        /**
         * Sets every view on each bind because holders are reused. An empty intro clears the text,
         * an empty image URL falls back to default_list, and the play count and type icon
         * visibilities are set in both branches.
         */
        public void bindHolder(final BooksBean booksBean) {
            tvName.setText(booksBean.getName());
            if (!TextUtils.isEmpty(booksBean.getIntro())) {
                tvDescribe.setText(Html.fromHtml(booksBean.getIntro()));
            } else {
                tvDescribe.setText("");
            }
            String track = mContext.getResources().getString(R.string.collection);
            // The collection and play_count strings are format patterns filled with the chapter
            // and play numbers.
            tvCollection.setText(String.format(track, booksBean.getChapterNum()));
            String playCount = mContext.getResources().getString(R.string.play_count);
            tvPlayCount.setText(String.format(playCount, booksBean.getPlayNum()));
            String img = booksBean.getImg();
            if (!TextUtils.isEmpty(img)) {
                GlideImageLoader.getInstance().loadImage(mContext, ivBook, booksBean.getImg(), R.drawable.default_list);
            } else {
                ivBook.setImageResource(R.drawable.default_list);
            }
            llSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read books open through their URL; other books open album detail by book id
                    // and place id.
                    if (booksBean.isReadBook()) {
                        JumpUtil.jumpByParseUrl(mContext, booksBean.getUrl());
                    } else {
                        JumpUtil.startAlbumDetail(mContext, booksBean.getBookId(), booksBean.getPlaceId());
                    }
                }
            });
            if (booksBean.isReadBook()) {
                tvPlayCount.setVisibility(View.GONE);
                icBookType.setVisibility(View.VISIBLE);
            } else {
                tvPlayCount.setVisibility(View.VISIBLE);
                icBookType.setVisibility(View.GONE);
            }
        }
    }
}
