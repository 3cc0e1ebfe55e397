/*
 * Base RecyclerView holder for home-page cards: it stores the view type, lets subclasses find
 * their views in init, fill them in setContentCard and free them in release.
 */
package com.taldatec.changduvoice.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldatec.changduvoice.card.bean.CardListData;

public abstract class BaseCardHolder extends RecyclerView.ViewHolder {


    int mViewType;

    public BaseCardHolder(View itemView, int viewType) {
        super(itemView);
        this.mViewType = viewType;
        // init runs inside the superclass constructor chain, before any subclass field
        // initializers, so such fields are not yet set when init sees them.
        this.init(itemView);
    }

    /**
     * 返回viewType
     */
    public int getViewType() {
        return mViewType;
    }

    /**
     * 初始化view组件
     */
    public abstract void init(View itemView);


    /**
     * 设置卡片数据
     */
    public abstract void setContentCard(Context context, CardListData cardListData, int index);

    /**
     * 资源回收
     */
    public abstract void release();
}
