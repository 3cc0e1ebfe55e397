/*
 * Flattens a list of cards into RecyclerView rows: each CardListData takes getSize() rows, and a
 * row position is resolved by walking the cards and adding up their sizes. The view type of a row
 * is its card's style, and creation and binding go through CardHolderFactory. Binding passes the
 * owning card plus the offset of that row's first item. mSize caches the total row count and must
 * be recounted on every list change, which both setters do before notifying.
 */
package com.taldatec.changduvoice.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taldatec.changduvoice.card.bean.CardListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页卡片列表adapter
 */
public class CardsAdapter extends RecyclerView.Adapter<BaseCardHolder> {

    protected List<CardListData> mCardListDatas;//列表数据集合
    private Context mContext;
    /**
     * Sum of getSize() over all cards; getItemCount returns it, so it must match the current list.
     */
    protected int mSize;//列表view的总个数

    public CardsAdapter(Context mContext) {
        this.mContext = mContext;
        mCardListDatas = new ArrayList<CardListData>();
    }

    /**
     * 设置数据
     */
    public void setCardListDatas(List<CardListData> mCardListDatas) {
        // The given list is kept by reference, so later appends also go into the caller's list; a
        // null list throws here.
        this.mCardListDatas = mCardListDatas;
        mSize = 0;
        for (int index = 0; index < this.mCardListDatas.size(); index++) {
            CardListData data = this.mCardListDatas.get(index);
            mSize += data.getSize();
        }
        notifyDataSetChanged();
    }


    /**
     * 追加数据
     */
    public void addCardListDatas(ArrayList<CardListData> cardListDatas) {
        for (int index = 0; index < cardListDatas.size(); index++) {
            CardListData data = cardListDatas.get(index);
            mCardListDatas.add(data);
        }

        // Recounts every card rather than adding only the new sizes, then redraws the whole list.
        mSize = 0;
        for (int index = 0; index < mCardListDatas.size(); index++) {
            CardListData data = mCardListDatas.get(index);
            mSize += data.getSize();
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardHolderFactory.getInstance().createHolder(mContext, this, parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseCardHolder holder, int position) {
        CardHolderFactory.getInstance().bindViewHolder(mContext, holder, getCardListData(position), getCardIndex(position));
    }

    @Override
    public int getItemViewType(int index) {
        // Example: cards of sizes 1, 2 and 3. Index 2 skips the first card (Count becomes 1), is
        // below 1 + 2, and the inner loop reaches Count 2 at j = 1, so it returns the second
        // card's style. Indexes past the end give CARD_TYPE_EMPTY.
        int Count = 0;
        for (int i = 0; i < mCardListDatas.size(); i++) {
            CardListData data = mCardListDatas.get(i);
            if (index >= Count + data.getSize()) {//快速定位索引位置在哪个卡片上
                Count += data.getSize();
            } else {
                for (int j = 0; j < data.getSize(); j++) {//循环计算每个卡片加载的view数量
                    if (index == Count) {
                        return data.style;
                    }
                    Count++;
                }

            }
        }
        return CardType.CARD_TYPE_EMPTY;
    }

    @Override
    public int getItemCount() {
        return mSize;
    }


    /**
     * 通过索引获取CardListData
     * position       列表索引
     */
    public CardListData getCardListData(int position) {
        // Same walk as getItemViewType, but returns the card itself, or null when position is past
        // the total.
        int Count = 0;
        for (int i = 0; i < mCardListDatas.size(); i++) {
            CardListData data = mCardListDatas.get(i);
            if (position >= Count + data.getSize()) {//快速定位索引位置在哪个卡片上
                Count += data.getSize();
            } else {
                for (int j = 0; j < data.getSize(); j++) {//循环计算每个卡片加载的view数量
                    if (position == Count) {
                        return data;
                    }
                    Count++;
                }

            }
        }
        return null;
    }

    /**
     * 通过索引获取 索引在卡片的位置
     */
    public int getCardIndex(int position) {
        if (position >= mSize) {
            return -1;
        }
        int Count = 0;
        for (int i = 0; i < mCardListDatas.size(); i++) {
            CardListData data = mCardListDatas.get(i);
            if (data == null) {//避免出现异常
                continue;
            }
            // This check uses > where the other lookups use >=. A position equal to a card's end
            // therefore runs that card's inner loop without a match, which leaves Count at the
            // next card's start, and the next card then matches at j = 0.
            if (position > Count + data.getSize()) {//快速定位索引位置在哪个卡片上
                Count += data.getSize();
            } else {
                for (int j = 0; j < data.getSize(); j++) {//循环计算每个卡片的view数量
                    if (position == Count) {
                        // Turns a row into an item offset. Example: in a TIME_FREE card, with 3
                        // items per row, row j = 2 starts at item 6 of Data.
                        return j * data.getLineNum();
                    }
                    Count++;
                }

            }
        }
        return -1;
    }


}
