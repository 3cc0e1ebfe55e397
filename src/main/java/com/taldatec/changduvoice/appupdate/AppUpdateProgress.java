/*
 * Shows a download progress notification for an app update, built from a Notify bean on a custom
 * layout with a 0–100 bar and a percent label. start shows the title, updateProgress moves the
 * bar, and finish cancels the notification and opens the system installer for the downloaded file,
 * falling back to failure, which swaps the title for a failure message. Each of these edits the
 * shared remote views, reattaches them as the notification content and re-posts through notify.
 */
package com.taldatec.changduvoice.appupdate;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solrovia.commonlib.utils.PackageUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.notifymanage.AbsNotifyManage;
import com.taldatec.changduvoice.notifymanage.Notify;

import java.io.File;

public class AppUpdateProgress extends AbsNotifyManage<Notify> {
	@SuppressWarnings("unused")
	private static final String TAG = "AppUpdateProgress";
	public static final int PROGRESS_MAX = 100;

	public AppUpdateProgress(Context context, Notify bean) {
		super(context, bean);
	}
	
	/**
	 * With a null bean no views are built and null is returned; otherwise the bar starts at 0 and
	 * the label reads 0%.
	 */
	@Override
	public RemoteViews createRemoteViews(Context context,
			Notify bean) {
		RemoteViews views = null;
		if (bean != null) {
			views = new RemoteViews(context.getPackageName(), R.layout.appupdate_notify_progress);
			views.setTextViewText(R.id.appupdate_notify_title,
					StringUtil.nullToString(bean.title));
			views.setProgressBar(R.id.appupdate_notify_progress, PROGRESS_MAX, 0, false);
			views.setTextViewText(R.id.appupdate_notify_percent, "0%");
		}
		return views;
	}

	/**
	 * Expects progress between 0 and PROGRESS_MAX; for 42 the bar sits at 42 of 100 and the label
	 * reads 42%.
	 */
	public void updateProgress(Context context, int progress) {
		mRemotesViews.setProgressBar(R.id.appupdate_notify_progress, PROGRESS_MAX,
				progress, false);
		mRemotesViews.setTextViewText(R.id.appupdate_notify_percent,
				String.valueOf(progress) + "%");
		mNotification.contentView = mRemotesViews;
		notify(context);
	}

	public void start(Context context) {
		if (mBean != null) {
			mRemotesViews.setTextViewText(R.id.appupdate_notify_title,
					StringUtil.nullToString(mBean.title));
			mNotification.contentView = mRemotesViews;
			notify(context);
		}
	}

	/**
	 * Removes the progress notification, then hands the downloaded file to the system installer.
	 * Any exception, including a null mBean, is caught and reported through the failure
	 * notification, so this never throws.
	 */
	public void finish(Context context) {
		try {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(mBean.notifyId);
			}
			PackageUtil.installPackageBySystem(context, new File(mBean.filepath));
		} catch (Exception e) {
			failure(context);
		}
	}

	public void failure(Context context) {
		if (mBean != null) {
			mRemotesViews.setTextViewText(R.id.appupdate_notify_title,
					context.getString(R.string.appupdate_download_notify_failure));
			mNotification.contentView = mRemotesViews;
			notify(context);
		}
	}

	@Override
	public Intent createIntent(Context context, Notify bean) {
		// No intent is attached to this notification.
		return null;
	}

}
