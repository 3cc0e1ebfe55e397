/*
 * Builds and posts the ongoing playback notification from a custom layout, filled with the current
 * track from VoiceManager. Its play/pause and close buttons send broadcasts to
 * VoiceNotificationReceiver, and tapping the body opens one of two activities depending on the
 * track's play type. The cover image is loaded after the notification is posted. Every call uses
 * NOTIFICATION_ID, so each show replaces the previous notification and close removes it.
 */
package com.solrovia.commonlib.voice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;
import com.solrovia.commonlib.utils.GlideImageLoader;

public class VoiceNotification {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile VoiceNotification instance;
    /**
     * Shared by notify, the image target and cancel; the image target needs the same id to update
     * the posted notification once the image arrives.
     */
    private static final int NOTIFICATION_ID = 99;
    private final int TYPE_PLAYING = 1;
    private final int TYPE_PAUSE = 2;

    private VoiceNotification() {

    }

    public static VoiceNotification getInstance() {
        if (instance == null) {
            synchronized (VoiceNotification.class) {
                if (instance == null) {
                    instance = new VoiceNotification();
                }
            }
        }
        return instance;
    }

    /**
     * Show notification
     */
    public void showPlayingNotification(String bitmapUrl) {
        showNotification(CommonLib.mCtx.getString(R.string.voice_notification_playing), TYPE_PLAYING, bitmapUrl);
    }

    public void showPauseNotification(String bitmapUrl) {
        showNotification(CommonLib.mCtx.getString(R.string.voice_notification_pause), TYPE_PAUSE, bitmapUrl);
    }

    /**
     * 显示
     */
    public void showNotification(String ticker, int type, String url) {
        NotificationManager notificationManager = (NotificationManager) CommonLib.mCtx.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The channel VoiceApp creates is named after the app's process, which is the package name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CommonLib.mCtx, CommonLib.mCtx.getPackageName());
        RemoteViews contentView = new RemoteViews(CommonLib.mCtx.getPackageName(), R.layout.voice_notification_layout);
        // With no current track, the book and voice names keep the layout's defaults.
        VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
        if (voiceData != null) {
            contentView.setTextViewText(R.id.book_name, voiceData.getBookName());
            contentView.setTextViewText(R.id.voice_name, voiceData.getVoice_name());
        }
        // Any type other than TYPE_PLAYING, including unknown values, shows the pause icon.
        if (type == TYPE_PLAYING) {
            contentView.setImageViewResource(R.id.voice_play, R.drawable.notification_play);
        } else {
            contentView.setImageViewResource(R.id.voice_play, R.drawable.notification_pause);
        }

        Intent deleteIntent = new Intent(VoiceNotificationReceiver.VOICE_ACTION);
        deleteIntent.setClass(CommonLib.mCtx, VoiceNotificationReceiver.class);
        deleteIntent.putExtra(VoiceNotificationReceiver.VOICE_ACTION_INTENT_TAG, VoiceNotificationReceiver.VOICE_ACTION_CLOSE);
        // Request codes 0, 1 and 2 keep the pending intents apart; the two broadcasts differ only
        // in an extra, which intent matching ignores, so with one shared code FLAG_UPDATE_CURRENT
        // would let the later extra overwrite the close action.
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(CommonLib.mCtx, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.close, pendingDeleteIntent);

        Intent playIntent = new Intent(VoiceNotificationReceiver.VOICE_ACTION);
        playIntent.setClass(CommonLib.mCtx, VoiceNotificationReceiver.class);
        playIntent.putExtra(VoiceNotificationReceiver.VOICE_ACTION_INTENT_TAG, VoiceNotificationReceiver.VOICE_ACTION_PLAY_PAUSE);
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(CommonLib.mCtx, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.voice_play, pendingPlayIntent);


        // Play type 0 opens the first named activity with the current book id; any other play
        // type, or no current track, opens the second one without a book id.
        if (voiceData != null && voiceData.getPlayType() == 0) {
            String voiceBookId = VoiceManager.getInstance().getVoiceBookId();
            ComponentName destComponent = new ComponentName(CommonLib.mCtx.getPackageName(), "com.taldatec.changduvoice.detail.DetailActivity");
            Intent notifyIntent = new Intent();
            notifyIntent.setComponent(destComponent);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifyIntent.putExtra("FORM_NOTIFY", true);
            notifyIntent.putExtra("BOOK_ID", voiceBookId);
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(CommonLib.mCtx, 2, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.notification_layout, notifyPendingIntent);
        } else {
            ComponentName destComponent = new ComponentName(CommonLib.mCtx.getPackageName(), "com.taldatec.changduvoice.ximalaya.activity.RadioActivity");
            Intent notifyIntent = new Intent();
            notifyIntent.setComponent(destComponent);
            notifyIntent.putExtra("FORM_NOTIFY", true);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(CommonLib.mCtx, 2, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.notification_layout, notifyPendingIntent);
        }



        // The default image stays in place when url is empty.
        contentView.setImageViewResource(R.id.icon, R.drawable.default_detail);

        Notification notification = null;

        // If building throws, the error is printed and nothing is posted or loaded.
        try {
            notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContent(contentView)
                    .setOngoing(true).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationTarget notificationTarget = null;
        if (notification != null) {
            notificationTarget = new NotificationTarget(CommonLib.mCtx, contentView, R.id.icon, notification, NOTIFICATION_ID);
            if (!TextUtils.isEmpty(url)) {
                // The load starts before notify; the target updates the notification under the
                // same id once the bitmap is ready.
                GlideImageLoader.getInstance().loadNotificationImage(CommonLib.mCtx, url, notificationTarget);
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Pauses only if playing, passing false for refreshNotification, then cancels by the shared
     * id; the pause is posted to the UI thread, so it may run after the cancel.
     */
    public void close() {
        if (VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().pause(false);
        }
        NotificationManager notificationManager = (NotificationManager) CommonLib.mCtx.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
