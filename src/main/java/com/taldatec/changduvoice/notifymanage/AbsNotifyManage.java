/*
 * Builds one status-bar notification from a Notify bean and posts it when asked. The constructor
 * stores the context and bean and calls init. init creates the Notification, sets its ticker and
 * flags, and fills its content intent and content view through the subclass hooks createIntent and
 * createRemoteViews. notify then posts that prepared notification under the bean's notifyId. A
 * null bean skips both steps and leaves the fields null.
 */
package com.taldatec.changduvoice.notifymanage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solrovia.commonlib.utils.StringUtil;

public abstract class AbsNotifyManage<T extends Notify> implements INotify<T> {

    protected Context mContext;

    protected T mBean;
    protected Notification mNotification;
    protected NotificationManager mNotificationManager;

    protected PendingIntent mPendingIntent;
    protected RemoteViews mRemotesViews;

    /**
     * Subclass hook for the notification's layout; called once from init through getRemoteView.
     */
    public abstract RemoteViews createRemoteViews(Context context, T bean);

    /**
     * Subclass hook for the tap target; it may return null, in which case an empty Intent is used.
     */
    public abstract Intent createIntent(Context context, T bean);

    public AbsNotifyManage(Context context, T bean) {
        mContext = context;
        mBean = bean;
        // init runs inside this constructor, so both create hooks run before any subclass field
        // initializer or constructor body; they must work only from the context and bean passed
        // in.
        init(mContext);
    }

    public void init(Context context) {
        if (mBean != null) {
            try {
                mNotificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Any exception while building is printed and swallowed, which can leave the
                // notification, intent or views unset.
                mNotification = new Notification(mBean.iconId, StringUtil.nullToString(mBean.tickerText), System.currentTimeMillis());
                mNotification.tickerText = mBean.tickerText;
                // FLAG_AUTO_CANCEL clears the notification once it is tapped.
                mNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                mNotification.ledOffMS = 0;
                mNotification.ledOnMS = 0;
                //创建默认PendingIntent
                mPendingIntent = getPendingIntent(context, mBean);
                // 创建RemotesViews
                mRemotesViews = getRemoteView(context, mBean);

                mNotification.contentView = mRemotesViews;
                mNotification.contentIntent = mPendingIntent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notify(Context context) {
        if (mBean != null) {
            try {
                // Posting again with the same notifyId replaces the earlier notification with that
                // id rather than adding another.
                mNotificationManager.notify(mBean.notifyId, mNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RemoteViews getRemoteView(Context context, T bean) {
        return createRemoteViews(context, bean);
    }

    @Override
    public PendingIntent getPendingIntent(Context context, T bean) {
        Intent intent = createIntent(context, bean);
        if (intent == null) {
            intent = new Intent();
        }
        // Marks every launch from this notification so the target can tell it came from one.
        intent.putExtra("isFromNotify", true);
        // 根据类型选择PendingIntent的类型
        if (bean.pendingIntentType == Notify.NOTITY_PENDINGINTENT_BROADCAST) {
            // The notifyId is the request code, so each notification keeps its own PendingIntent,
            // and FLAG_UPDATE_CURRENT only replaces the extras of the same notifyId.
            return PendingIntent.getBroadcast(context, bean.notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Any pendingIntentType other than broadcast, including unknown values, starts an
            // activity.
            return PendingIntent.getActivity(context, bean.notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public T getBean() {
        return mBean;
    }
}
