/*
 * Displays the book list for MoreActivity using two row layouts. The audio row shows chapter and
 * play counts. The reading row shows the author, a popularity text and optional top-three rank
 * badges. setSearchResult replaces the rows with the first page's items, and addMoreResult appends
 * later pages. getItemViewType picks a layout for each item from isReadBook, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder calls that holder's bindHolder. Tapping a row
 * opens the item's URL through JumpUtil.
 */
package com.taldatec.changduvoice.categories;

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
import com.taldatec.changduvoice.card.bean.BooksBean;
import com.taldatec.changduvoice.categories.bean.MoreResult;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多页面adapter
 */
public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept so that audio rows can add the list title to their click event.
     */
    private MoreResult mMoreResult;
    private Context mContext;
    /**
     * Starts empty. After setSearchResult it is the result's own items list, so addMoreResult
     * appends into that list.
     */
    private List<BooksBean> mMoreList = new ArrayList<BooksBean>();
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int TYPE_VOICE = 1;
    private final int TYPE_BOOKSTORE = 2;

    /**
     * Set once, in the constructor, from the type string.
     */
    private boolean showRankIcon = false;//是否显示排序标签

    public MoreAdapter(Context context, String type) {
        mContext = context;
        initData(type);
    }

    /**
     * 初始化一些数据
     */
    private void initData(String type) {
        // Rank badges are shown only when type equals "15". TextUtils.equals treats a null type as
        // not equal.
        if (TextUtils.equals(type, "15")) {
            showRankIcon = true;
        } else {
            showRankIcon = false;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than TYPE_BOOKSTORE gets the audio layout.
        switch (viewType) {
            case TYPE_BOOKSTORE:
                return new BookstoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.bookstore_item_more_list, viewGroup, false));
            case TYPE_VOICE:
            default:
                return new MoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_list, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class decides which bindHolder runs, and it matches the layout chosen in
        // onCreateViewHolder.
        if (viewHolder instanceof MoreViewHolder) {
            ((MoreViewHolder) viewHolder).bindHolder(position);
        } else if (viewHolder instanceof BookstoreViewHolder) {
            ((BookstoreViewHolder) viewHolder).bindHolder(position);
        }
    }

    /**
     * 设置查询数据
     *
     * @param searchResult
     */
    public void setSearchResult(MoreResult searchResult) {
        mMoreResult = searchResult;
        // A null result keeps the current list but still triggers a refresh.
        if (mMoreResult != null) {
            mMoreList = mMoreResult.getItems();
        }
        notifyDataSetChanged();
    }

    public void addMoreResult(MoreResult moreResult) {
        // A null or empty page leaves the list unchanged. The list is created here if
        // setSearchResult left it null, for example after a result whose items were null.
        if (moreResult != null && moreResult.getItems() != null && moreResult.getItems().size() != 0) {
            if (mMoreList == null) {
                mMoreList = new ArrayList<BooksBean>();
            }
            mMoreList.addAll(moreResult.getItems());
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // With no list, the adapter reports zero rows.
        if (mMoreList != null) {
            return mMoreList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item gets the audio layout, and that holder's bindHolder skips null items.
        if (mMoreList.get(position) != null) {
            if (mMoreList.get(position).isReadBook()) {
                return TYPE_BOOKSTORE;
            }
            return TYPE_VOICE;
        }
        return TYPE_VOICE;
    }


    private class MoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llMore;
        ImageView ivBook;
        TextView tvName;
        TextView tvDescribe;
        TextView tvCollection;
        TextView tvPlayCount;

        public MoreViewHolder(View view) {
            super(view);
            llMore = (LinearLayout) view.findViewById(R.id.ll_more);
            ivBook = (ImageView) view.findViewById(R.id.iv_book);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDescribe = (TextView) view.findViewById(R.id.tv_describe);
            tvCollection = (TextView) view.findViewById(R.id.tv_collection);
            tvPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
        }

        public void bindHolder(int i) {
            final BooksBean booksBean = mMoreList.get(i);
            if (booksBean != null) {
                // Uses the default_list placeholder when there is no image URL. The same drawable
                // is also passed to the loader.
                if (!TextUtils.isEmpty(booksBean.getImg())) {
                    GlideImageLoader.getInstance().loadImage(mContext, ivBook, booksBean.getImg(), R.drawable.default_list);
                } else {
                    ivBook.setImageResource(R.drawable.default_list);
                }
                tvName.setText(booksBean.getName());
                // The intro is rendered as HTML. An empty intro is cleared so that a recycled row
                // does not show stale text.
                if (!TextUtils.isEmpty(booksBean.getIntro())) {
                    tvDescribe.setText(Html.fromHtml(booksBean.getIntro()));
                } else {
                    tvDescribe.setText("");
                }
                // The collection and play_count resources are format patterns; the chapter count
                // and play count are substituted into them.
                String collection = mContext.getResources().getString(R.string.collection);
                tvCollection.setText(String.format(collection, booksBean.getChapterNum()));
                String playCount = mContext.getResources().getString(R.string.play_count);
                tvPlayCount.setText(String.format(playCount, booksBean.getPlayNum()));

                // The listener is reattached on every bind so that it uses this binding's item and
                // not an earlier one.
                llMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> map = new HashMap<>();
                        // The title is added only after setSearchResult has stored a non-null
                        // result.
                        if (mMoreResult != null) {
                            map.put("title", mMoreResult.getTitle());
                        }
                        UmengEvent.onEvent(mContext, ActionEvent.BOOK_LIST_CLICK_COUNT, map);
                        JumpUtil.jumpByParseUrl(mContext, booksBean.getUrl());
                    }
                });
            }
        }
    }

    private class BookstoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llMore;
        ImageView ivBook;
        TextView tvName;
        TextView tvDescribe;
        TextView tv_author;
        private ImageView iconBooktype;
        private ImageView ivRank;//标签图标
        private TextView tvHot;//热度


        public BookstoreViewHolder(View view) {
            super(view);
            llMore = (LinearLayout) view.findViewById(R.id.ll_more);
            ivBook = (ImageView) view.findViewById(R.id.iv_book);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDescribe = (TextView) view.findViewById(R.id.tv_describe);
            tv_author = (TextView) view.findViewById(R.id.tv_author);
            iconBooktype = (ImageView) view.findViewById(R.id.icon_booktype);
            ivRank = (ImageView) view.findViewById(R.id.iv_rank);
            tvHot = (TextView) view.findViewById(R.id.tv_hot);
            // Made visible once, when the holder is created. bindHolder never hides it.
            iconBooktype.setVisibility(View.VISIBLE);
        }

        public void bindHolder(final int i) {
            final BooksBean booksBean = mMoreList.get(i);
            if (booksBean != null) {
                if (!TextUtils.isEmpty(booksBean.getImg())) {
                    GlideImageLoader.getInstance().loadImage(mContext, ivBook, booksBean.getImg(), R.drawable.default_list);
                } else {
                    ivBook.setImageResource(R.drawable.default_list);
                }
                tvName.setText(booksBean.getName());
                tv_author.setText(booksBean.getAuthor());

                if (!TextUtils.isEmpty(booksBean.getIntro())) {
                    tvDescribe.setText(Html.fromHtml(booksBean.getIntro()));
                } else {
                    tvDescribe.setText("");
                }
                llMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtil.jumpByParseUrl(mContext, booksBean.getUrl());
                    }
                });
                // The popularity text shown is the item's play number.
                tvHot.setText(booksBean.getPlayNum());
                // The badge depends on the adapter position, not on the item's data. Positions 0,
                // 1 and 2 get the first, second and third icons, and every other position hides
                // the badge; for example, the fourth row (i = 3) shows none. Visibility is set on
                // every bind because holders are recycled.
                if (showRankIcon) {
                    ivRank.setVisibility(View.VISIBLE);
                    switch (i) {
                        case 0:
                            ivRank.setImageResource(R.drawable.icon_rank_one);
                            break;
                        case 1:
                            ivRank.setImageResource(R.drawable.icon_rank_two);
                            break;
                        case 2:
                            ivRank.setImageResource(R.drawable.icon_rank_three);
                            break;
                        default:
                            ivRank.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    ivRank.setVisibility(View.GONE);
                }
            }

        }
    }
}
