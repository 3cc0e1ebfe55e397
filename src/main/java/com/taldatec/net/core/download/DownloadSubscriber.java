package com.taldatec.net.core.download;

import com.solrovia.commonlib.eventbus.DownloadSucess;
import com.taldatec.net.core.exception.ErrorCode;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.net.utils.DownloadFileUtils;
import com.taldatec.net.utils.DownloadUiThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collection;

import io.reactivex.subscribers.DisposableSubscriber;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

/**
 * Receives one download's response body on the download pool and writes it to the temp file from
 * readLength on, then moves the temp file to savePath. State changes are stored and told to the
 * listeners of the info's key; the slot in DownloadManager is freed when the download ends.
 */
public class DownloadSubscriber extends DisposableSubscriber<ResponseBody> {
    private final DownloadInfo info;
    private volatile boolean started;

    public DownloadSubscriber(DownloadInfo info) {
        this.info = info;
    }

    public String getUrl() {
        return info.getUrl();
    }

    public String getRange() {
        return "bytes=" + info.getReadLength() + "-";
    }

    /**
     * Marks a queued download as waiting, unless it has already started.
     */
    public synchronized void initState() {
        if (!started && !isDisposed()) {
            DownloadCallBackBinder.stateChange(info, DownState.WAIT);
        }
    }

    public synchronized void pause() {
        dispose();
        DownloadCallBackBinder.stateChange(info, DownState.PAUSE);
    }

    @Override
    protected void onStart() {
        synchronized (this) {
            started = true;
            DownloadCallBackBinder.stateChange(info, DownState.DOWN);
        }
        DownloadUiThreadUtils.runOnUiThread(tellListeners(new Tell() {
            @Override
            public void to(DownloadListener l) {
                l.onStarted();
            }
        }));
        super.onStart();
    }

    @Override
    public void onNext(ResponseBody body) {
        File temp;
        try {
            temp = DownloadFileUtils.getTempFile(info);
        } catch (FileNotFoundException e) {
            closeQuietly(body);
            onError(new ResponseThrowable(e, ErrorCode.DOWNLOAD_TEMP_FILE_NOT_EXIST));
            return;
        }
        long readLength = info.getReadLength();
        if (readLength > 0 && !temp.exists()) {
            closeQuietly(body);
            onError(new ResponseThrowable(new FileNotFoundException(temp.getPath()), ErrorCode.DOWNLOAD_TEMP_FILE_NOT_EXIST));
            return;
        }
        long contentLength = body.contentLength();
        final long fileSize = contentLength >= 0 ? readLength + contentLength : 0;
        if (fileSize > 0) {
            info.setFileSize(fileSize);
            notifyFileSize(fileSize);
        }

        InputStream in = null;
        RandomAccessFile out = null;
        try {
            File dir = temp.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = body.byteStream();
            out = new RandomAccessFile(temp, "rw");
            out.seek(readLength);
            byte[] buffer = new byte[8192];
            int len;
            while (!isDisposed() && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                readLength += len;
                info.setReadLength(readLength);
                notifyProgress(readLength, fileSize);
            }
        } catch (Throwable e) {
            if (!isDisposed()) {
                onError(e);
            }
            return;
        } finally {
            closeQuietly(in, out, body);
        }
        if (isDisposed()) {
            // Paused: the read length is kept for the next range request.
            return;
        }
        File target = new File(info.getSavePath());
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            onError(new ResponseThrowable(new FileNotFoundException(target.getPath()), ErrorCode.UNKNOWN));
            return;
        }
        info.setFileSize(readLength);
        DownloadCallBackBinder.stateChange(info, DownState.FINISH);
        DownloadManager.getInstance().remove(info);
        final String savePath = info.getSavePath();
        DownloadUiThreadUtils.runOnUiThread(tellListeners(new Tell() {
            @Override
            public void to(DownloadListener l) {
                l.onProgressChange(100);
                l.onSuccess(savePath);
            }
        }));
        DownloadUiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DownloadSucess());
            }
        });
        dispose();
    }

    @Override
    public void onError(final Throwable t) {
        if (isDisposed()) {
            return;
        }
        dispose();
        DownloadCallBackBinder.stateChange(info, DownState.ERROR);
        DownloadManager.getInstance().remove(info);
        DownloadUiThreadUtils.runOnUiThread(tellListeners(new Tell() {
            @Override
            public void to(DownloadListener l) {
                if (t instanceof ResponseThrowable) {
                    l.onError((ResponseThrowable) t);
                } else {
                    l.onError(t);
                }
            }
        }));
    }

    @Override
    public void onComplete() {
    }

    private void notifyFileSize(final long size) {
        DownloadUiThreadUtils.runOnUiThread(tellListeners(new Tell() {
            @Override
            public void to(DownloadListener l) {
                l.onGetFileSize(size);
            }
        }));
    }

    private void notifyProgress(long read, long total) {
        if (total <= 0) {
            return;
        }
        final double percent = read * 100.0 / total;
        DownloadUiThreadUtils.runOnWeakUiThread(info.getKey(), tellListeners(new Tell() {
            @Override
            public void to(DownloadListener l) {
                l.onProgressChange(percent);
            }
        }));
    }

    /** What is told to one listener. */
    private interface Tell {
        void to(DownloadListener l);
    }

    /** A runnable that tells each listener of the info's key. */
    private Runnable tellListeners(final Tell tell) {
        return new Runnable() {
            @Override
            public void run() {
                Collection<DownloadListener> list = DownloadCallBackBinder.getDownloadListenerList(info.getKey());
                if (list != null) {
                    for (DownloadListener l : list) {
                        if (l != null) {
                            tell.to(l);
                        }
                    }
                }
            }
        };
    }

    private static void closeQuietly(java.io.Closeable... closeables) {
        for (java.io.Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
