/*
 * Runs downloads as a singleton with at most two active at a time. Each start builds a
 * DownloadSubscriber, stores it in subMap and the DownloadInfo in downloadInfos under the info's
 * key, saves the info, and puts the subscriber in the waiting queue. checkDownload moves one
 * waiting subscriber into the two-slot downloading queue and hands it to RetrofitClient. Stopping
 * or removing a download takes its subscriber out of both queues and both maps, then calls
 * checkDownload so that the next waiting download can start. Batch operations run on a new thread
 * and report through BatTaskListener.
 */
package com.taldatec.net.core.download;

import android.text.TextUtils;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.utils.LogUtil;
import com.taldatec.net.core.RetrofitClient;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.net.utils.DownloadFileUtils;
import com.taldatec.net.utils.DownloadUiThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载任务管理器
 */
public class DownloadManager {
    /**
     * This queue has a fixed capacity of 2, and add throws IllegalStateException when it is full,
     * so only checkDownload adds to it, after checking its size.
     */
    private BlockingQueue<DownloadSubscriber> downloadingQueue;
    /**
     * An unbounded FIFO queue of subscribers waiting for a free download slot.
     */
    private BlockingQueue<DownloadSubscriber> waitingQueue;
    private ConcurrentHashMap<String, DownloadInfo> downloadInfos;
    /**
     * A key present here means the download is queued or running; startDownload uses this map to
     * ignore a duplicate start.
     */
    private ConcurrentHashMap<String, DownloadSubscriber> subMap;
    private static volatile DownloadManager INSTANCE;

    /**
     * Uses double-checked locking on a volatile field, so at most one instance is created and
     * other threads see it fully built.
     */
    public static DownloadManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadManager();
                }
            }
        }
        return INSTANCE;
    }

    private DownloadManager() {
        downloadingQueue = new ArrayBlockingQueue<DownloadSubscriber>(2);
        waitingQueue = new LinkedBlockingQueue<DownloadSubscriber>();
        downloadInfos = new ConcurrentHashMap<>();
        subMap = new ConcurrentHashMap<>();
    }


    /**
     * These overloads build a DownloadInfo from the arguments, then call the synchronized
     * startDownload, with force false unless it is passed.
     */
    public void startDownload(final String url, String savePath) {
        DownloadInfo downloadInfo = new DownloadInfo(url, savePath);
        startDownload(downloadInfo, false);
    }

    public void startDownload(final String url, String savePath, String fileName) {
        startDownload(url, savePath, fileName, false);
    }

    public void startDownload(final String url, String savePath, String fileName, boolean force) {
        DownloadInfo downloadInfo = new DownloadInfo(url, savePath, fileName);
        startDownload(downloadInfo, force);
    }

    public void startDownload(final String url, String savePath, String fileName, String downloadKey) {
        startDownload(url, savePath, fileName, downloadKey, false);
    }

    public void startDownload(final String url, String savePath, String fileName, String downloadKey, boolean force) {
        DownloadInfo downloadInfo = new DownloadInfo(url, savePath, fileName, downloadKey);
        startDownload(downloadInfo, force);
    }


    public void startDownload(final DownloadInfo info) {
        startDownload(info, false);
    }

    public synchronized void startDownload(DownloadInfo info, boolean force) {
        // A second start for a key that is already queued or running returns silently, even with
        // force set, so the download has to be stopped or removed first.
        if (info == null || subMap.get(info.getKey()) != null) {
            return;
        }
        if (TextUtils.isEmpty(info.getUrl()) || TextUtils.isEmpty(info.getSavePath())) {
            LogUtil.e("url or savepath is null");
            return;
        }
        // force restarts from byte 0. Otherwise the stored record for the key replaces info, and
        // its read length is kept only if the temp file still exists.
        if (force) {
            info.setReadLength(0L);
        } else {
            // When the database already holds this key, the stored record replaces info
            // completely, so the url and save path passed by the caller are not used.
            DownloadInfo storedInfo = CommonDbBusiness.getInstance().getDownloadInfo(info.getKey());
            if (storedInfo != null) {
                info = storedInfo;
            }
            File file = null;
            // A FileNotFoundException is only printed and then handled like a missing temp file,
            // which resets the read length to 0.
            try {
                file = DownloadFileUtils.getTempFile(info);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (file == null || !file.exists()) {
                info.setReadLength(0L);
            }
        }
        // The maps and the database row are written before the subscriber is queued. The key
        // counts as active from here, and checkDownload may start the request before initState
        // runs.
        DownloadSubscriber subscriber = new DownloadSubscriber(info);
        downloadInfos.put(info.getKey(), info);
        subMap.put(info.getKey(), subscriber);
        CommonDbBusiness.getInstance().insertOrReplaceDownloadInfo(info);
        waitingQueue.add(subscriber);
        checkDownload();
        subscriber.initState();
    }

    /**
     * Starts at most one waiting subscriber per call. For example, with two downloads running, a
     * third start only waits in the queue; when one of the two is stopped, stopDownload's
     * checkDownload call starts it.
     */
    public synchronized void checkDownload() {
        if (downloadingQueue.size() < 2) {
            DownloadSubscriber subscriber = waitingQueue.poll();
            if (subscriber != null) {
                downloadingQueue.add(subscriber);
                String range = subscriber.getRange();
                RetrofitClient.getInstance().download(range, subscriber.getUrl(), subscriber);
            }
        }
    }

    /**
     * Starts again, without force, each download record that the database lists as downloading.
     * Keys already active are skipped by startDownload. A null list ends the task with onFinish
     * alone, and an exception triggers onError followed by onFinish.
     */
    public void startAllDownload(final BatTaskListener onBatTaskListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                onBatTaskListener.onStart();
                try {
                    List<VoiceDownloadRecord> voiceDownloadingRecordList = CommonDbBusiness.getInstance().getVoiceDownloadingRecordList();
                    if (voiceDownloadingRecordList == null) {
                        onBatTaskListener.onFinish();
                        return;
                    }
                    for (VoiceDownloadRecord record : voiceDownloadingRecordList) {
                        DownloadInfo downloadInfo = record.getDownloadInfo();
                        if (downloadInfo != null) {
                            startDownload(downloadInfo);
                        }
                    }
                } catch (Throwable ex) {
                    onBatTaskListener.onError(ex);
                }
                onBatTaskListener.onFinish();
            }
        }.start();

    }

    /**
     * Removes the info from downloadInfos in every case. Only a key that is in subMap is paused,
     * taken out of both queues, reported as cancelled and followed by checkDownload.
     */
    public void stopDownload(final DownloadInfo info) {
        if (info == null) {
            return;
        }
        downloadInfos.remove(info.getKey());
        if (subMap.containsKey(info.getKey())) {
            DownloadSubscriber subscriber = subMap.get(info.getKey());
            subscriber.pause();
            waitingQueue.remove(subscriber);
            downloadingQueue.remove(subscriber);
            DownloadUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Listeners are looked up when this runnable runs on the UI thread, after
                    // subMap has already dropped the key.
                    notifyCancel(info);
                }
            });
            subMap.remove(info.getKey());
            checkDownload();
        }
    }

    private void notifyCancel(final DownloadInfo info) {
        Collection<DownloadListener> list = DownloadCallBackBinder.getDownloadListenerList(info.getKey());
        if (list != null) {
            for (DownloadListener l : list) {
                if (l != null) {
                    l.onCancelled();
                }
            }
        }
    }

    /**
     * An empty key, or a key that is not in downloadInfos (already stopped or never started), does
     * nothing.
     */
    public void stopDownload(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (downloadInfos.containsKey(key)) {
            DownloadInfo info = downloadInfos.get(key);
            stopDownload(info);
        }
    }

    public void stopAllDownload(final BatTaskListener onBatTaskListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                onBatTaskListener.onStart();

                try {
                    // ConcurrentHashMap iterators tolerate the removals that stopDownload makes
                    // during the loop. The maps are cleared afterwards to drop any entries added
                    // in the meantime.
                    for (Map.Entry<String, DownloadInfo> entry : downloadInfos.entrySet()) {
                        DownloadInfo downInfo = entry.getValue();
                        stopDownload(downInfo);
                    }
                    subMap.clear();
                    downloadInfos.clear();
                } catch (Throwable ex) {
                    onBatTaskListener.onError(ex);
                }
                onBatTaskListener.onFinish();
            }
        }.start();
    }

    public ConcurrentHashMap<String, DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }

    /**
     * Dequeues and forgets a download like stopDownload does, but without pausing it, notifying
     * listeners or touching the database. The info must not be null.
     */
    public void remove(DownloadInfo info) {
        DownloadSubscriber subscriber = subMap.get(info.getKey());
        if (subscriber != null) {
            waitingQueue.remove(subscriber);
            downloadingQueue.remove(subscriber);
        }
        subMap.remove(info.getKey());
        downloadInfos.remove(info.getKey());
        checkDownload();
    }

    /**
     * For each non-null book, deletes every downloaded voice record (database row and file). It
     * then reloads the book's voice list and deletes the book record only when no voices remain.
     * The try surrounds the whole loop, so one failure skips the remaining books.
     */
    public void deleteDownloadedBookList(final List<BookDownloadRecord> list, final BatTaskListener onBatTaskListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                onBatTaskListener.onStart();
                try {
                    if (list != null) {
                        for (BookDownloadRecord book : list) {
                            if (book == null) {
                                continue;
                            }
                            List<VoiceDownloadRecord> voiceDownloadedList = book.getVoiceDownloadedList();
                            for (VoiceDownloadRecord voice : voiceDownloadedList) {
                                deleteVoiceDownloadRecord(voice);
                            }

                            book.resetVoiceList();
                            List<VoiceDownloadRecord> voiceList = book.getVoiceList();
                            if (voiceList == null || voiceList.size() == 0) {
                                CommonDbBusiness.getInstance().deleteBookDownloadRecord(book.getId());
                            }
                        }
                    }
                } catch (Throwable ex) {
                    onBatTaskListener.onError(ex);
                }
                onBatTaskListener.onFinish();
            }
        }.start();
    }

    /**
     * 删除下载记录，会删除数据库中记录及文件
     */
    public void deleteVoiceDownloadRecord(VoiceDownloadRecord downloadRecord) {
        // A null record is ignored. Otherwise the download is stopped and its info row and file
        // are deleted before the voice record itself is deleted by key.
        if (downloadRecord != null) {
            DownloadInfo downloadInfo = downloadRecord.getDownloadInfo();
            deleteDownloadInfo(downloadInfo);
            // A refresh failure is only printed, so the voice record is still deleted.
            try {
                downloadRecord.refresh();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            CommonDbBusiness.getInstance().deleteVoiceDownloadRecord(downloadRecord.getKey());
        }
    }

    public void deleteVoiceDownloadRecordList(final List<VoiceDownloadRecord> downloadRecordList, final BatTaskListener onBatTaskListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                onBatTaskListener.onStart();

                try {
                    // A null list throws inside the try and is reported through onError, followed
                    // by onFinish.
                    for (VoiceDownloadRecord record : downloadRecordList) {
                        DownloadManager.getInstance().deleteVoiceDownloadRecord(record);
                    }
                } catch (Throwable ex) {
                    onBatTaskListener.onError(ex);
                }
                onBatTaskListener.onFinish();
            }
        }.start();
    }

    /**
     * Stops the download first, so that it is paused and dequeued before its database row and the
     * file at savePath are removed. The result of file.delete is ignored.
     */
    public void deleteDownloadInfo(DownloadInfo info) {
        if (info != null) {
            stopDownload(info);
            CommonDbBusiness.getInstance().deleteDownloadInfo(info.getKey());
            String savePath = info.getSavePath();
            if (!TextUtils.isEmpty(savePath)) {
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
