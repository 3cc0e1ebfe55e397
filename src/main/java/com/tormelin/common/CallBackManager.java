/*
 * Keeps one process-wide map from string codes to listeners, so one component can register a
 * listener under a code and another can later fire it with a Bundle. Firing a code runs its
 * listener, and the returned value decides whether the registration is removed or left for further
 * calls. Because the map is a WeakHashMap, an entry lasts only while its key String object is
 * strongly reachable elsewhere.
 */
package com.tormelin.common;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.WeakHashMap;

public class CallBackManager {
    private static volatile CallBackManager callBackManager;
    /**
     * 消息回调接口
     */
    public interface CallBacklistener {
        Object callBack(Bundle bundle);

    }

    public static final String CODE_ON_CALLBACK = "CODE_ON_CALLBACK";
    private WeakHashMap<String, CallBacklistener> callMap;

    private CallBackManager() {
        callMap = new WeakHashMap<String, CallBacklistener>();
    }

    public static CallBackManager getInstance() {

        // This is double-checked locking: the unsynchronized check skips the lock once the
        // instance exists, and the volatile field keeps other threads from seeing a half-built
        // instance.
        if (callBackManager == null) {
            synchronized (CallBackManager.class) {
                if (callBackManager == null)
                    callBackManager = new CallBackManager();
            }
        }

        return callBackManager;

    }

    /**
     * 调用消息回调方法
     * 
     * @param msgCode
     *            关键字
     * @param bundle
     *            请求参数,回调时原样返回
     * @return 回调结果 如果结果为false,消息将不被删除,可以多次
     */
    public Object onCallBack(String msgCode, Bundle bundle) {

        if (!TextUtils.isEmpty(msgCode)) {

            CallBacklistener callBacklistener = callMap.get(msgCode);
            if (callBacklistener != null) {
                
                Object result = callBacklistener.callBack(bundle);
                
                // A null or non-Boolean result also removes the listener, so only Boolean false
                // keeps it registered, and the result is returned either way. An empty code or a
                // missing listener yields null.
                if (result != null && result instanceof Boolean) {
                    boolean flag = (Boolean) result;
                    if (flag) {
                        callMap.remove(msgCode);
                    }

                } else {
                    callMap.remove(msgCode);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * 添加消息回调
     * 
     * @param msgCode
     *            关键字
     * @param callBacklistener
     *            回调方法
     */
    public void setOnCallBacklistener(String msgCode, CallBacklistener callBacklistener) {
        if (!TextUtils.isEmpty(msgCode)) {

            // Registering again under the same code replaces the earlier listener.
            callMap.put(msgCode, callBacklistener);

        }

    }

    /**
     * 删除消息回调
     * 
     * @param msgCode
     *            关键字
     */
    public void removeCallBack(String msgCode) {
        if (!TextUtils.isEmpty(msgCode) && callMap != null) {
            if (callMap.containsKey(msgCode)) {
                callMap.remove(msgCode);
            }
           
        }

    }
}
