/*
 * Posts work to the main thread and throttles repeated UI refreshes. runOnWeakUiThread keeps only
 * the newest Runnable per tag and starts a handler loop that runs the pending ones, then repeats
 * every 500 ms until a tick finds nothing queued. init must run on the main thread first, since
 * the handler binds to the creating thread's Looper.
 */
package com.taldatec.net.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * application 仅初始化一次，管理runOnWeakUiThread，防止重复刷新
 */

public class DownloadUiThreadUtils {

    //runOnUiThread Handler
    private static Handler runOnUiThreadHandler;
    //frontUi for runOnWeakUiThread
    private static boolean uiHandlerRun;
    //刷新UI时Runable集合，刷新后清空
    static ConcurrentHashMap<String, Runnable> weakUiMap = new ConcurrentHashMap<>();

    //主线程初始化一次即可
    public static void init() {
        runOnUiThreadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        refreshWeakUi();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    //于UI thread运行
    public static void runOnUiThread(Runnable runnable) {
        try {
            if (runOnUiThreadHandler != null) {
                runOnUiThreadHandler.post(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void runOnWeakUiThread(String tag, Runnable runnable) {
        try {
            // A later call with the same tag replaces a Runnable not yet run, so only the latest
            // update for that tag runs.
            weakUiMap.put(tag,runnable);
            if (uiHandlerRun)
                return;
            uiHandlerRun = true;
            runOnUiThreadHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 刷新
    private static void refreshWeakUi() {
        // Checking emptiness and clearing the flag under the same class lock as runOnWeakUiThread
        // means a concurrent put is either seen here or restarts the loop itself.
        synchronized (DownloadUiThreadUtils.class) {
            if (weakUiMap.size() == 0) {
                uiHandlerRun = false;
                return;
            }
        }
        Set<String> keyList = weakUiMap.keySet();
        for (String tag : keyList) {
            // remove returns null if the entry was already taken, so each Runnable runs at most
            // once.
            Runnable runnable = weakUiMap.remove(tag);
            if (runnable != null)
                runnable.run();
        }
        runOnUiThreadHandler.sendEmptyMessageDelayed(0, 500);
    }
}
