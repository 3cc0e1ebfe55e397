/*
 * Handles custom Umeng push messages by posting the work to the main thread. It parses the JSON
 * payload into a PushMessage, shows a notification from its fields, and then records the message
 * as clicked with UTrack. PushSDK attaches one instance after registration succeeds.
 */
package com.solrovia.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.business.NotifyBusiness;
import com.solrovia.commonlib.utils.LogUtil;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmengPushMessageHandler extends UmengMessageHandler {
    public static int appCount;
    private Handler handler;


    @Override
    public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
        // Created lazily on the first message and bound to the main looper, so parsing and showing
        // the notification run on the UI thread whichever thread delivers the message.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null message skips parsing, but the click tracking below still runs.
                if (uMessage != null) {
                    LogUtil.i("umeng message:" + uMessage.custom);
                    handleMessage(uMessage.custom);
                }
                UTrack.getInstance(CommonLib.mCtx).trackMsgClick(uMessage);
            }
        });
    }

    private void handleMessage(String message) {
        PushMessage pushMessage = JSON.parseObject(message, PushMessage.class);
        // A null parse result shows no notification.
        if (pushMessage != null) {
            NotifyBusiness.showNotify(pushMessage.getId(), pushMessage.getTitle(), pushMessage.getContent(), pushMessage.getTitle(), pushMessage.getUrl());
        }
    }

}
