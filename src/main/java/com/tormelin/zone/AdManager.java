/*
 * Keeps static state for updating an ad content package. parseAd reads a server response document,
 * stores its version and downloads the listed zip. downloadAd then clears the content folder,
 * unpacks the zip into it, records the version and update time in preferences and deletes the zip.
 * isStart is a start-once flag: notifyAdStart sets it and the download error paths clear it. One
 * named Timer at a time, created by updateDelay and dropped by cancelUpdate or destroy, calls
 * notifyAdStart after a one-day delay.
 */
package com.tormelin.zone;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.view.AdView;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.DomUtils;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.util.file.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdManager {
	private static Timer updateTimer;
	/**
	 * 24 h × 3600 s × 1000 ms = 86,400,000 ms, the wait before the timer task fires.
	 */
	private static long DELAY_TIME = 24 * 3600 * 1000;
	/**
	 * Set before the download starts, but saved as the ad version only after the unzip succeeds.
	 */
	private static String newVersion;
	private static boolean isStart = false;

	public synchronized static void notifyAdStart() {
		// Repeat calls are ignored while the flag is set; only the error paths below reset it.
		if (isStart)
			return;
		isStart = true;
	}

	public synchronized static void destroy() {
		cancelUpdate();
	}

	private static void parseAd(Document doc) {
		if (doc != null) {
			Element root = doc.getDocumentElement();
			String code = DomUtils.getElementText(root, "resultState/code");
			// Only a result code of exactly "0" starts a download; any other code, or a null
			// document, does nothing.
			if ("0".equals(code)) {

				newVersion = DomUtils.getElementText(root, "data/version");
				String path = DomUtils.getElementText(root, "data/files");
				DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(path, AdView.ZIP_PATH,
						new DownloadFactory.DownloadCallBack<Integer>() {
							@Override
							public void onFinish(Integer result, String fileName) {
								downloadAd(result);
							}

							@Override
							public void onError(int errorCode, Exception e) {
								isStart = false;
							}
						}, -1);
			}
		}
	}

	private static void downloadAd(int jpg) {
		// The callback result must be 0 to unpack; any other value skips the update and leaves
		// isStart as it is.
		if (jpg == 0) {
			try {

				// Picks a storage location for the content folder, falling back to the plain path,
				// and deletes it so old files do not mix with the new package.
				StorageTarget target = StorageUtils.buildStoragePath(AdView.CONTENT_PATH, 0L);
				String path = null;
				if (target.isEnoughToCreate()) {
					path = target.getEnoughPath();
				}
				if (path == null) {
					path = AdView.CONTENT_PATH;
				}
				FileUtil.deleteFile(new File(path));

				StorageTarget targetZip = StorageUtils.buildStoragePath(AdView.ZIP_PATH, 0L);
				String zipPath = null;
				if (targetZip.isEnoughToCreate()) {
					zipPath = targetZip.getEnoughPath();
				}
				if (zipPath == null) {
					zipPath = StorageUtils.getAbsolutePathIgnoreExist(AdView.ZIP_PATH);
				}
				// Closed in finally so the archive is released even if unzipAll throws; that
				// exception then reaches the outer catch and skips the version update.
				ZIPCompressFile zipCompressFile = new ZIPCompressFile(zipPath);
				try {
					zipCompressFile.unzipAll(AdView.CONTENT_PATH, true);
				} finally {
					zipCompressFile.close();
				}
				// Version and time are written only after a successful unzip, so a failure keeps
				// the previous version recorded.
				AdView.AdPreference.setAdVersion(ApplicationInit.baseContext, newVersion);
				AdView.AdPreference.setUpdateTime(ApplicationInit.baseContext, System.currentTimeMillis());
				new File(zipPath).delete();
			} catch (Exception e) {
				isStart = false;
				e.printStackTrace();
			}

		}
	}

	private synchronized static void updateDelay() {
		// Cancelling first keeps at most one timer alive, and each call restarts the full one-day
		// countdown.
		cancelUpdate();
		updateTimer = new Timer("ad_manager");
		updateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				AdManager.notifyAdStart();
			}
		}, DELAY_TIME);
	}

	public synchronized static void cancelUpdate() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

}
