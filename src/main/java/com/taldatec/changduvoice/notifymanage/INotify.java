/*
 * Declares the two things a notification manager supplies for a bean: its content view and its tap
 * action.
 */
package com.taldatec.changduvoice.notifymanage;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public interface INotify<T extends Notify> {

    RemoteViews getRemoteView(Context context, T bean);

    PendingIntent getPendingIntent(Context context, T bean);

}
