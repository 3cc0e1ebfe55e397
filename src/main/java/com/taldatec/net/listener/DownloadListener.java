/*
 * Callback base for file downloads, all marked for the UI thread; only progress, success and the
 * typed error must be implemented, the rest default to no-ops.
 */
package com.taldatec.net.listener;

import android.support.annotation.UiThread;

import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.exception.ErrorHandle;
import com.taldatec.net.core.exception.ResponseThrowable;

public abstract class DownloadListener {
    @UiThread
    public void onGetFileSize(long size) {
    }

    @UiThread
    public void onStarted() {
    }

    @UiThread
    public abstract void onProgressChange(double percent);

    @UiThread
    public void onStateChange(DownState state) {
    }

    @UiThread
    public abstract void onSuccess(String savePath);

    @UiThread
    public void onCancelled() {
    }

    @UiThread
    public abstract void onError(ResponseThrowable e);

    @UiThread
    public void onError(Throwable e) {
       // Converts any Throwable with ErrorHandle and forwards the result to the abstract onError
       // overload.
       ResponseThrowable ex = ErrorHandle.handleException(e);
        onError(ex);
    }

}
