/*
 * Syncs chat messages from the server into the local ChatRecord table. pullChatData first reads
 * the newest stored timestamp for the signed-in user through lastChatTs. It sends that value as
 * ts, converts each returned MessageRecord into an unread ChatRecord, and posts one event when at
 * least one was stored. toMillis turns server times into the milliseconds kept in ChatRecord.ts,
 * so lastChatTs and formatTime both work on those same millisecond values.
 */
package com.taldatec.changduvoice.message;

import com.solrovia.commonlib.eventbus.ChatDataChangeEvent;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.db.gen.ChatRecordDao;
import com.taldatec.changduvoice.message.bean.MessageListBean;
import com.taldatec.changduvoice.message.bean.MessageRecord;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.data.constants.ActionConstants;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.requestor.DefaultGetRequestor;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Pulls the chat messages that arrived since the last pull into the local ChatRecord table, and
 * formats chat times.
 */
public class ChatBusiness {

    /**
     * Asks the server for the user's new chat messages (those after the newest one stored),
     * stores them unread and posts ChatDataChangeEvent(1) when any arrived.
     */
    public static void pullChatData() {
        // Without a signed-in user there is no MyUid to store records under, so no request is
        // made.
        final UserData userData = DbBusiness.getInstance().getUserData();
        if (userData == null) {
            return;
        }
        // Read before the request so ts names the newest message already stored. With an empty
        // table or a query error it is 0.
        final long since = lastChatTs(userData);
        new DefaultGetRequestor<ResponseObjects.MessageChatResponseObject>() {
            @Override
            public int getActionId() {
                return ActionConstants.ACTION_XIAOAN_CHAT;
            }

            @Override
            public LinkedHashMap<String, String> getCustomRequestParams() {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                // The value is in milliseconds, because every stored Ts came from toMillis.
                params.put("ts", String.valueOf(since));
                return params;
            }
        }.request(new DefaultHttpListener<ResponseObjects.MessageChatResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MessageChatResponseObject response) {
                if (ResponseObjectUtil.isEmpty(response)) {
                    return;
                }
                // Only the first element of the response list is read. Its message list holds the
                // new messages.
                MessageListBean bean = response.getResponseObject().get(0);
                if (bean == null || bean.getMsgList() == null || bean.getMsgList().isEmpty()) {
                    return;
                }
                for (MessageRecord message : bean.getMsgList()) {
                    ChatRecord record = new ChatRecord();
                    record.setMyUid(userData.getUserId());
                    record.setFriendUid(message.getUid());
                    record.setFriendNick(message.getNickName());
                    record.setFriendHeadUrl(message.getHeadUrl());
                    record.setMessageType(message.getMsgType());
                    record.setContent(message.getContent());
                    record.setPicture(message.getPicture());
                    record.setLinkUrl(message.getLinkUrl());
                    record.setBookPic(message.getBookPic());
                    record.setBookName(message.getBookName());
                    record.setAuthorName(message.getAuthorName());
                    // Prefers the formatted ts string and uses ts2 only when the string is null or
                    // unreadable.
                    record.setTs(toMillis(message.getTs(), message.getTs2()));
                    record.setRead(false);
                    DbBusiness.getInstance().insertChatRecord(record);
                }
                // Posted once per batch, not per message, and only after all records are inserted.
                EventBus.getDefault().post(new ChatDataChangeEvent(1));
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
            }
        });
    }

    /** Time of the newest stored message of the user, 0 when there is none. */
    private static long lastChatTs(UserData userData) {
        try {
            // Newest first, limited to one row, for the current user's records only.
            List<ChatRecord> newest = DbBusiness.getInstance().getDaoSession().getChatRecordDao().queryBuilder()
                    .where(ChatRecordDao.Properties.MyUid.eq(userData.getUserId()))
                    .orderDesc(ChatRecordDao.Properties.Ts).limit(1).list();
            return newest.isEmpty() ? 0 : newest.get(0).getTs();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The server's time of a message in milliseconds: ts as "yyyy-MM-dd HH:mm:ss", or ts2 (Unix
     * seconds) when ts can't be read.
     */
    public static long toMillis(String ts, long ts2) {
        if (ts != null) {
            try {
                // A new formatter per call means no SimpleDateFormat instance is shared between
                // threads. The string is parsed in the device's default time zone.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(ts).getTime();
            } catch (ParseException e) {
                // falls back to ts2
            }
        }
        // Seconds to milliseconds. For example, ts2 = 90 gives 90000. A null or unparseable ts
        // with ts2 = 0 gives 0.
        return ts2 * 1000;
    }

    /** "HH:mm" for today's messages, "MM-dd HH:mm" for this year's, else "yyyy-MM-dd HH:mm". */
    public static String formatTime(long ts) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ts);
        String pattern = "yyyy-MM-dd HH:mm";
        // The year is compared first because DAY_OF_YEAR repeats each year; the same day number
        // last year falls through to the full pattern.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }
}
