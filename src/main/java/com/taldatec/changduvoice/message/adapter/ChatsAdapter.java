/*
 * Displays the stored chat history with one friend and picks a card class for each message. The
 * constructor calls refresh, which reloads that friend's records from DbBusiness, marks them read
 * and posts a ChatDataChangeEvent on EventBus. getItemViewType supplies onCreateViewHolder with -1
 * for the user's own messages or with the record's message type. onBindViewHolder decides for each
 * row whether a time header is shown. addSingleChat appends one new record without reloading.
 */
package com.taldatec.changduvoice.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solrovia.commonlib.eventbus.ChatDataChangeEvent;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.message.chatcard.BaseChatCard;
import com.taldatec.changduvoice.message.chatcard.BookChatCard;
import com.taldatec.changduvoice.message.chatcard.FriendTextChatCard;
import com.taldatec.changduvoice.message.chatcard.MineTextChatCard;
import com.taldatec.changduvoice.message.chatcard.TextPictureChatCard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatsAdapter extends RecyclerView.Adapter<BaseChatCard> {
    private List<ChatRecord> mData = new ArrayList<>();
    private Context mContext;
    /**
     * Key used both to load this friend's records and to mark them read in DbBusiness.
     */
    private long mFriendUid;

    public ChatsAdapter(Context mContext, long friendUid) {
        this.mContext = mContext;
        this.mFriendUid = friendUid;
        refresh();
    }

    @Override
    public BaseChatCard onCreateViewHolder(ViewGroup parent, int viewType) {
    	BaseChatCard chatCard = null;
		// -1: own message, 2: book, 1: text with picture, otherwise friend text
		if (viewType == -1) {
			chatCard = MineTextChatCard.newInstance(mContext, parent);
		} else if (viewType == 2) {
			chatCard = BookChatCard.newInstance(mContext, parent);
		} else if (viewType == 1) {
			chatCard = TextPictureChatCard.newInstance(mContext, parent);
		}else {
			chatCard = FriendTextChatCard.newInstance(mContext, parent);
		}
        return chatCard;
    }

    @Override
    public void onBindViewHolder(BaseChatCard holder, int position) {
    	ChatRecord chatRecord = mData.get(position);  
    	
    	 boolean showTime = true;
         if (position != 0) {
             int prevIndex = position - 1;
             if (prevIndex >= 0) {
                 ChatRecord prevChatItem = mData.get(prevIndex);
                 // The time header shows on the first row and wherever a message comes 5 minutes
                 // (300000 ms) or more after the one above it; with timestamps 1000000 and 1200000
                 // the gap is 200000, so the second row hides its time.
                 if (chatRecord.getTs() - prevChatItem.getTs() < 60 * 5 * 1000) {
                     showTime = false;
                 }
             } else {
                 showTime = false;
             }
         }
         holder.bindView(mData.get(position), showTime);
    }

    @Override
    public int getItemViewType(int position) {
        // The own-message flag is checked first, so an own message always gets MineTextChatCard
        // whatever its message type is.
        if (mData.get(position).getMineMsg()) {
            return -1;
        } else {
        	return mData.get(position).getMessageType();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh() {
        // Clearing and notifying before the query empties the list on screen, and if the query
        // returns null the list stays empty.
        mData.clear();
        notifyDataSetChanged();
        List<ChatRecord> data = DbBusiness.getInstance().getChatRecordList(mFriendUid);
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
        // Marking read comes after loading, so the records just shown are the ones flagged, and
        // the event then lets listeners update.
        DbBusiness.getInstance().setRead(mFriendUid);
        EventBus.getDefault().post(new ChatDataChangeEvent(2));
    }

    public void addSingleChat(ChatRecord chat) {
        mData.add(chat);
        // Only the new last row is announced, and it binds its time header against the record that
        // was previously last.
        notifyItemInserted(mData.size() - 1);
    }

}
