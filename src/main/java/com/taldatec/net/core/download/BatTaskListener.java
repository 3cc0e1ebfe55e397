/*
 * The batch methods call onStart, then onError on failure, then onFinish, all on their worker
 * thread.
 */
package com.taldatec.net.core.download;

import android.support.annotation.WorkerThread;

public interface BatTaskListener {
    @WorkerThread
    void onStart() ;
    @WorkerThread
    void onError(Throwable ex) ;
    @WorkerThread
    void onFinish();
}
