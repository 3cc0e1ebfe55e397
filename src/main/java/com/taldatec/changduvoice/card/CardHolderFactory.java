/*
 * Maps card view types to concrete holders for the home card list; CardsAdapter calls createHolder
 * from onCreateViewHolder and bindViewHolder from onBindViewHolder. Each handled CardType code
 * goes to that holder's static factory. Any other code, including CARD_TYPE_EMPTY and
 * CARD_TYPE_FOOT, gets an EmptyHolder inflated from card_empty. The only state is the lazily
 * created singleton.
 */
package com.taldatec.changduvoice.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.card.holder.BannerHolder;
import com.taldatec.changduvoice.card.holder.BookListHolder;
import com.taldatec.changduvoice.card.holder.CategoriesHolder;
import com.taldatec.changduvoice.card.holder.EmptyHolder;
import com.taldatec.changduvoice.card.holder.RecommendHolder;
import com.taldatec.changduvoice.card.holder.TimeFreeHolder;
import com.taldatec.changduvoice.card.holder.TwoPicHolder;

/**
 * 首页卡片holder生成工厂
 */
public class CardHolderFactory {

    private static volatile CardHolderFactory instance;

    public static CardHolderFactory getInstance() {
        // Double-checked locking: volatile makes a thread that sees a non-null instance also see
        // it fully built, and the inner check stops two threads that both passed the outer one
        // from creating two instances.
        if (instance == null) {
            synchronized (CardHolderFactory.class) {
                if (instance == null) {
                    instance = new CardHolderFactory();
                }
            }
        }
        return instance;
    }


    /**
     * The adapter argument is not read here. The result is never null, because the default branch
     * always builds a holder.
     */
    public BaseCardHolder createHolder(Context context, CardsAdapter adapter, ViewGroup parent, int viewType) {
        BaseCardHolder commonHolder = null;
        switch (viewType) {
            case CardType.CARD_TYPE_BANNER:
                commonHolder = BannerHolder.createCardHolder(context, parent, viewType);
                break;
            case CardType.CARD_TYPE_CATEGORIES:
                commonHolder = CategoriesHolder.createCardHolder(context, parent, viewType);
                break;
            case CardType.CARD_TYPE_TWO_PIC:
                commonHolder = TwoPicHolder.createCardHolder(context, parent, viewType);
                break;
            case CardType.CARD_TYPE_BOOK_LIST:
                commonHolder = BookListHolder.createCardHolder(context, parent, viewType);
                break;
            case CardType.CARD_TYPE_TIME_FREE:
                commonHolder = TimeFreeHolder.createCardHolder(context, parent, viewType);
                break;
            case CardType.CARD_TYPE_RECOMMEND:
                commonHolder = RecommendHolder.createCardHolder(context, parent, viewType);
                break;
            case CardType.CARD_TYPE_EMPTY:
            default:
                View emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.card_empty, parent, false);
                commonHolder = new EmptyHolder(emptyView, viewType);
                break;
        }
        return commonHolder;
    }

    /**
     * The cast expects every holder to have come from createHolder; any other ViewHolder type
     * throws ClassCastException. index is the offset in the card's Data of this row's first item,
     * from CardsAdapter.getCardIndex.
     */
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder, CardListData cardListData, int index) {
        ((BaseCardHolder) holder).setContentCard(context, cardListData, index);
    }
}
