/*
 * Base view holder for chat cards: the constructor passes the item view to initView, and bindView
 * then fills it from a ChatRecord.
 */
package com.taldatec.changduvoice.message.chatcard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldatec.changduvoice.db.ChatRecord;

public abstract class BaseChatCard extends RecyclerView.ViewHolder {

    public BaseChatCard(View itemView){
        super(itemView);
        // Runs before any subclass constructor body, so initView cannot use fields that body sets,
        // such as a stored Context.
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void bindView(ChatRecord record, boolean isNeedDisplayTime);
}
