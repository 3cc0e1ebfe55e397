/*
 * Shows a book's chapter list in a RecyclerView, followed by one extra trailing row that opens the
 * full catalog. setData takes the chapters straight from a BookstoreDetailBean and refreshes the
 * list. getItemCount reports the chapter count plus one and records that total in mSize, which
 * isFinish reads to pick out the trailing row. The view holder binds either a chapter or null for
 * the trailing row. Its click handler logs an analytics event and hands either the chapter URL or
 * the detail bean's catalog URL to startRead, which dispatches it through NdActionExecutor.
 */
package com.taldatec.changduvoice.bookstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.zone.ndaction.NdActionExecutor;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.bean.BookstoreChapterBean;
import com.taldatec.changduvoice.bookstore.bean.BookstoreDetailBean;

import java.util.ArrayList;
import java.util.List;

public class BookstoreDetailAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * setData replaces this reference rather than copying into it. Because it starts empty, the
     * adapter shows only the trailing row before any data arrives.
     */
    private List<BookstoreChapterBean> mList = new ArrayList<>();
    private BookstoreDetailBean mBookstoreDetailBean;
    private String mBookId;
    /**
     * Holds the total row count from the most recent getItemCount call. It is -1 until then, so
     * isFinish matches no position before the first count.
     */
    private int mSize = -1;

    public BookstoreDetailAdapter(Context context, String bookId) {
        this.mContext = context;
        mBookId = bookId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHloder(LayoutInflater.from(mContext).inflate(R.layout.bookstore_chapter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHloder) {
            // The last position has no chapter behind it, so null is bound to switch the holder
            // into its "view all" layout.
            if (isFinish(position)) {
                ((ItemViewHloder) holder).bindView(null, position);
            } else {
                ((ItemViewHloder) holder).bindView(mList.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With 3 chapters this returns 4, and position 3 becomes the catalog row. An empty list
        // still yields 1.
        mSize = mList.size();
        mSize += 1;
        return mSize;
    }

    public List<BookstoreChapterBean> getmList() {
        return mList;
    }

    public void setData(BookstoreDetailBean bookstoreDetailBean) {
        this.mBookstoreDetailBean = bookstoreDetailBean;
        // The adapter keeps the bean's own list object, so later changes to that list appear after
        // the next refresh.
        mList = bookstoreDetailBean.getChapters();
        notifyDataSetChanged();
    }

    private class ItemViewHloder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView moreChapter;
        private TextView chapterName;
        private TextView freeTip;
        private TextView line;
        private RelativeLayout itemLayout;

        private BookstoreChapterBean mBean;
        private int mPosition;

        public ItemViewHloder(View itemView) {
            super(itemView);
            initView();
        }

        public void initView() {
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            chapterName = (TextView) itemView.findViewById(R.id.chapter_name);
            freeTip = (TextView) itemView.findViewById(R.id.free_tip);
            moreChapter = (TextView) itemView.findViewById(R.id.more_chapter);
            line = (TextView) itemView.findViewById(R.id.line);
            itemLayout.setOnClickListener(this);
        }

        public void bindView(BookstoreChapterBean bean, int position) {
            this.mBean = bean;
            this.mPosition = position;
            // A null bean marks the trailing catalog row. Each view's visibility is set in both
            // branches because holders are recycled between the two kinds of row.
            if (bean == null) {
                //查看全部
                moreChapter.setVisibility(View.VISIBLE);
                chapterName.setVisibility(View.GONE);
                freeTip.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                // Chapter names are parsed as HTML, so markup in a name is rendered rather than
                // shown as literal text.
                Spanned spanned = Html.fromHtml(bean.getName());
                chapterName.setText(spanned);
                moreChapter.setVisibility(View.GONE);
                chapterName.setVisibility(View.VISIBLE);
                freeTip.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_layout) {
                // Clicks do nothing until setData has supplied a detail bean, since the catalog
                // row needs its URL.
                if (mBookstoreDetailBean == null) return;
                // mPosition is the position captured at the last bind, and it is compared against
                // the count from the latest getItemCount call.
                if (isFinish(mPosition)) {
                    //查看全部目录
                    UmengEvent.onEvent(mContext, ActionEvent.BOOKSTORE_DETAIL_MORE_CHAPTERS);
                    startRead(mBookstoreDetailBean.getCatalogUrl());
                } else {
                    //点击章节
                    if (mBean != null) {
                        UmengEvent.onEvent(mContext, ActionEvent.BOOKSTORE_DETAIL_CLICK_CHAPTERS);
                        startRead(mBean.getUrl());
                    }
                }
            }
        }
    }

    /**
     * True only for the final row. It relies on mSize, so getItemCount must already have run for
     * the current data.
     */
    private boolean isFinish(int position) {
        return position == (mSize - 1);
    }

    /**
     * description：打开小说
     */
    public void startRead(String url) {
        // Null or empty URLs are ignored. The context is cast to Activity, and any exception from
        // the cast or from dispatch is caught and printed instead of propagating.
        try {
            if (!TextUtils.isEmpty(url)) {
                NdActionExecutor.createNdActionExecutor((Activity) mContext).dispatch(null, url, null, null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
