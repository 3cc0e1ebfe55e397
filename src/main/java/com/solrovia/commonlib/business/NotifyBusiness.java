/*
 * Posts a notification from CommonLib.mCtx that is dismissed on tap; the tap opens the intent the
 * CommonLib callback builds for a target string, marked with FORM_NOTIFY.
 */
package com.solrovia.commonlib.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;

public class NotifyBusiness {

    public final static String FORM_NOTIFY = "FORM_NOTIFY";

    /**
     * id is both the notification id and the PendingIntent request code. Posting again with the
     * same id therefore replaces the shown notification and, through FLAG_UPDATE_CURRENT, the
     * extras of its pending intent. If building throws, the error is printed and nothing is
     * posted.
     */
    public static void showNotify(int id, String title, String contentText, String tickerText, String target) {
        NotificationManager manager = (NotificationManager) CommonLib.mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CommonLib.mCtx);
        Notification notification = null;
        try {
            notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setContentIntent(getContentIntent(id, target))
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setAutoCancel(true).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notification != null) {
            manager.notify(id, notification);
        }
    }

    /**
     * Returns null when no callback is set, so the notification is then posted without a content
     * intent; the callback's getJumpIntent must not return null.
     */
    private static PendingIntent getContentIntent(int id, String target) {
        PendingIntent content = null;
        if (CommonLib.callBack != null) {
            Intent intent = CommonLib.callBack.getJumpIntent(CommonLib.mCtx, target);
            intent.putExtra(FORM_NOTIFY, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            content = PendingIntent.getActivity(CommonLib.mCtx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return content;
    }
}
