/*
 * Placeholder card holder that binds nothing: init, setContentCard and release all leave the item
 * view exactly as it was passed in.
 */
package com.taldatec.changduvoice.card.holder;

import android.content.Context;
import android.view.View;

import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.CardListData;

public class EmptyHolder extends BaseCardHolder {

    public EmptyHolder(View itemView, int type) {
        super(itemView, type);
    }

    @Override
    public void init(View itemView) {
    }

    public void setContentCard(Context context, CardListData card, int position) {

    }

    @Override
    public void release() {
    }

}
