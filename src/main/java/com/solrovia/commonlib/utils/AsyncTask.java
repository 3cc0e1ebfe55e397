package com.solrovia.commonlib.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs background work of the common library on a shared pool, after a delay in milliseconds.
 */
public class AsyncTask {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    public static void schedule(Runnable runnable, long delayMillis) {
        EXECUTOR.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
