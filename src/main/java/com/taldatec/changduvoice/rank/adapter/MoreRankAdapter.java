/*
 * Shows a ranked list of books in a RecyclerView, one item_rank row per BooksBean, with a medal
 * image on the first three positions. Callers fill the list through addAll, which replaces the
 * rows, or addMore, which appends them; both ignore null or empty input. Each bind wires two click
 * paths: the category label logs a Umeng event and opens the category URL with showtag=1 added,
 * and the whole row logs an event carrying the rank type name and then opens the album detail for
 * the book. There is a single view type, so every holder is cast to BookHolder.
 */
package com.taldatec.changduvoice.rank.adapter;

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

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.BooksBean;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing rows; an adapter position is an index into this list, and that same index decides
     * which medal a row gets.
     */
    private List<BooksBean> mBooksBeanList = new ArrayList<>();
    private Context mContext;

    /**
     * Sent as the "rankTypeName" parameter of the row-click event, so the event records which
     * ranking the tap came from.
     */
    private String mRankTypeName;

    public MoreRankAdapter(Context context, String rankTypeName) {
        this.mRankTypeName = rankTypeName;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BookHolder) holder).bindHolder(position);
    }

    /**
     * Replaces the whole list. Null or empty input returns early, which leaves the rows already
     * shown in place instead of clearing them.
     */
    public void addAll(List<BooksBean> newList) {
        if (newList != null && newList.size() > 0) {
            mBooksBeanList.clear();
            notifyDataSetChanged();
            mBooksBeanList.addAll(newList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a further page after the existing rows. Indexes keep counting from the end of the
     * list, so appended rows never get a medal.
     */
    public void addMore(List<BooksBean> newList) {
        if (newList != null && newList.size() > 0) {
            mBooksBeanList.addAll(newList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mBooksBeanList.size();
    }

    class BookHolder extends RecyclerView.ViewHolder {
        private LinearLayout llBook;
        private ImageView icBookType;
        private ImageView ivBook;
        private ImageView ivRank;
        private TextView tvName;
        private TextView tvHot;
        private TextView tvCategory;
        private TextView tvAuthor;
        private TextView tvDescribe;
        private TextView tvAnchor;

        public BookHolder(View itemView) {
            super(itemView);
            llBook = (LinearLayout) itemView.findViewById(R.id.ll_book);
            ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
            ivRank = (ImageView) itemView.findViewById(R.id.iv_rank);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvHot = (TextView) itemView.findViewById(R.id.tv_hot);
            tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvAnchor = (TextView) itemView.findViewById(R.id.tv_anchor);
            tvDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
            icBookType = (ImageView) itemView.findViewById(R.id.icon_booktype);
        }

        /**
         * Each optional view has its visibility set in both branches because holders are recycled.
         * Otherwise a view hidden for one book would stay hidden when the holder is reused for
         * another. A null bean skips all of this, so the holder keeps whatever the previous row
         * showed.
         */
        public void bindHolder(int positon) {
            final BooksBean booksBean = mBooksBeanList.get(positon);
            if (booksBean != null) {
                GlideImageLoader.getInstance().loadImage(mContext, ivBook, booksBean.getImg(), R.drawable.default_list);
                ivRank.setVisibility(View.VISIBLE);
                // Only indexes 0, 1 and 2 get a medal image. Index 3 and beyond fall to default
                // and hide the medal that the line above just made visible.
                switch (positon) {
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
                tvName.setText(StringUtil.nullToString(booksBean.getName()));

                if (!TextUtils.isEmpty(booksBean.getPlayNum())) {
                    tvHot.setVisibility(View.VISIBLE);
                    tvHot.setText(booksBean.getPlayNum());
                } else {
                    tvHot.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(booksBean.getCategory())) {
                    tvCategory.setVisibility(View.VISIBLE);
                    tvCategory.setText(booksBean.getCategory());
                    // The listener captures this row's booksBean and is replaced on every bind, so
                    // a recycled holder never opens the previous book's category. If categoryUrl
                    // is empty, the click does nothing.
                    tvCategory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(booksBean.getCategoryUrl())) {
                                UmengEvent.onEvent(mContext, ActionEvent.CLICK_CATEGORY_LABELS);
                                // The suffix begins with "&", so it joins an existing query. For
                                // example, "…?id=5" becomes "…?id=5&showtag=1".
                                JumpUtil.jumpByParseUrl(mContext, booksBean.getCategoryUrl() + "&showtag=1");
                            }
                        }
                    });
                } else {
                    tvCategory.setVisibility(View.GONE);
                }
                tvAuthor.setText(StringUtil.nullToString(booksBean.getAuthor()));
                if (!TextUtils.isEmpty(booksBean.getAnchor())) {
                    tvAnchor.setText(StringUtil.nullToString(booksBean.getAnchor()));
                    tvAnchor.setVisibility(View.VISIBLE);
                } else {
                    tvAnchor.setVisibility(View.GONE);
                }
                // The intro is parsed as HTML so its markup shows as styled text. nullToString
                // guards a null intro before parsing.
                Spanned intro = Html.fromHtml(StringUtil.nullToString(booksBean.getIntro()));
                tvDescribe.setText(intro);
                if (booksBean.isReadBook()) {
                    icBookType.setVisibility(View.VISIBLE);
                } else {
                    icBookType.setVisibility(View.GONE);
                }
                llBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh map is built on every click, holding only the rank type name,
                        // and then the detail screen is opened by book id and place id.
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("rankTypeName", mRankTypeName);
                        UmengEvent.onEvent(mContext, ActionEvent.LIST_LIST, param);

                        JumpUtil.startAlbumDetail(mContext,
                                booksBean.getBookId(),
                                booksBean.getPlaceId());
                    }
                });
            }
        }
    }
}
