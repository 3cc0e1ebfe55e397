/*
 * Holds a process-wide static registry that links download listeners to download keys and
 * remembers which activity class registered each one, so that an activity's listeners can be
 * dropped together. addDownloadListener writes the listener map and the per-class record at the
 * same time. clearListenerRecord (everything for a class) and clearSingleListenerRecord (one key)
 * undo both. stateChange stores a new state in the database, then notifies the key's current
 * listeners on the UI thread. executeDownloadBtn toggles a download through DownloadManager
 * according to its state.
 */
package com.taldatec.net.core.download;

import android.text.TextUtils;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.net.utils.DownloadUiThreadUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadCallBackBinder {
    /**
     * Maps each download key to its listeners, keyed by tag; adding a second listener with the
     * same key and tag replaces the first one.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, DownloadListener>> downloadListenersMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, DownloadListener>>();
    /**
     * Maps an activity class name to its key→tag pairs. Only one tag per key is kept, so if a
     * class registers tags a and b under one key, clearing that class removes only b's listener.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> listenerRecordMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
    private static CopyOnWriteArraySet<String> clearTags = new CopyOnWriteArraySet<>();

    public static <T extends BaseActivity> void addDownloadListener(String key, String tag, Class<T> clazz, DownloadListener listener) {
        ConcurrentHashMap<String, DownloadListener> listeners;
        if (downloadListenersMap.containsKey(key)) {
            listeners = downloadListenersMap.get(key);
        } else {
            listeners = new ConcurrentHashMap<>();
            downloadListenersMap.put(key, listeners);
        }
        // This line overwrites any listener already stored under this tag for the key.
        listeners.put(tag, listener);

        saveListenerRecord(clazz, key, tag);
    }

    private static <T extends BaseActivity> void saveListenerRecord(Class<T> clazz, String key, String tag) {
        ConcurrentHashMap<String, String> listenerRecord;
        if (listenerRecordMap.containsKey(clazz.getName())) {
            listenerRecord = listenerRecordMap.get(clazz.getName());
        } else {
            listenerRecord = new ConcurrentHashMap<>();
            listenerRecordMap.put(clazz.getName(), listenerRecord);
        }
        listenerRecord.put(key, tag);

        // The class name is added even when it is already present, because the set ignores
        // duplicates.
        clearTags.add(clazz.getName());
    }

    public static <T extends BaseActivity> void clearListenerRecord(Class<T> clazz) {
        if (listenerRecordMap.containsKey(clazz.getName())) {
            ConcurrentHashMap<String, String> listenerRecord = listenerRecordMap.get(clazz.getName());
            if (listenerRecord != null) {
                Set<Map.Entry<String, String>> entries = listenerRecord.entrySet();

                // Each recorded key loses its tag's listener, and a key whose map becomes empty is
                // dropped, so getDownloadListenerList then returns null for it.
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    String tag = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(tag)) {
                        ConcurrentHashMap<String, DownloadListener> listeners = downloadListenersMap.get(key);
                        if (listeners != null) {
                            listeners.remove(tag);

                            if (listeners.size() == 0) {
                                downloadListenersMap.remove(key);
                            }
                        }
                    }
                }
            }
            listenerRecordMap.remove(clazz.getName());
        }
        // The class name is removed even when the class had no record.
        clearTags.remove(clazz.getName());
    }

    /**
     * Unlike clearListenerRecord, this method removes the record entry by downloadKey alone,
     * whatever tag it holds. The class record and its clearTags entry go away only when this
     * removal leaves the record empty.
     */
    public static <T extends BaseActivity> void clearSingleListenerRecord(String downloadKey, String tag, Class<T> clazz) {
        if (downloadListenersMap.containsKey(downloadKey)) {
            ConcurrentHashMap<String, DownloadListener> listeners = downloadListenersMap.get(downloadKey);
            if (listeners != null) {
                listeners.remove(tag);

                if (listeners.size() == 0) {
                    downloadListenersMap.remove(downloadKey);
                }
            }
        }

        if (listenerRecordMap.containsKey(clazz.getName())) {
            ConcurrentHashMap<String, String> listenerRecord = listenerRecordMap.get(clazz.getName());
            if (listenerRecord != null) {
                listenerRecord.remove(downloadKey);
                if (listenerRecord.size() == 0) {
                    listenerRecordMap.remove(clazz.getName());

                    clearTags.remove(clazz.getName());
                }
            }
        }
    }

    /**
     * Returns the live values view of the key's map, so the view shows later adds and removes. It
     * returns null, not an empty collection, when the key has no listeners, so callers must check
     * for null.
     */
    public static Collection<DownloadListener> getDownloadListenerList(String key) {
        if (downloadListenersMap == null) {
            return null;
        }
        ConcurrentHashMap<String, DownloadListener> listeners = null;
        if (downloadListenersMap.containsKey(key)) {
            listeners = downloadListenersMap.get(key);
        }
        if (listeners != null) {
            return listeners.values();
        }
        return null;

    }

    /**
     * The state is set and saved on the calling thread. The listeners are looked up only when the
     * posted runnable runs, so a listener removed before then is not called.
     */
    public static void stateChange(final DownloadInfo downInfo, final DownState state) {
        if (downInfo == null) {
            return;
        }
        downInfo.setState(state);
        CommonDbBusiness.getInstance().insertOrReplaceDownloadInfo(downInfo);
        DownloadUiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collection<DownloadListener> list = DownloadCallBackBinder.getDownloadListenerList(downInfo.getKey());
                if (list != null) {
                    for (DownloadListener l : list) {
                        if (l != null) {
                            l.onStateChange(state);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据下载信息的状态，执行不同的按钮事件（暂停下载，响应用户操作）
     */
    public static void executeDownloadBtn(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        DownState downState = downloadInfo.getState();
        // A null state makes the enum switch throw NullPointerException; states other than the
        // four listed do nothing.
        switch (downState) {
            // A queued or running download is paused. A paused or failed one is started again
            // without force, so startDownload keeps the stored read length if the temp file still
            // exists.
            case WAIT:
            case DOWN:
                DownloadManager.getInstance().stopDownload(downloadInfo);
                break;
            case PAUSE:
            case ERROR:
                DownloadManager.getInstance().startDownload(downloadInfo);
                break;
        }
    }
}
