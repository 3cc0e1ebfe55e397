/*
 * Result handler used by AsyncReader: subclasses must implement onSuccess and may override
 * onFailure, which only logs by default, and can carry a timeout value and a lazily created map of
 * named extras.
 */
package com.tormelin.changdulib.parser.ndb;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class Callback<T> {
    public abstract void onSuccess(T t);
    public void onFailure(){
        Log.e("[Callback]", "[onFailure]");
    }
    private long timeout;
    private Map<String, Object> extras;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public Object getExtra(String key) {
        if (extras == null)
            return null;
        return extras.get(key);
    }

    /**
     * Returns this so extras can be chained; a repeated key replaces its earlier value.
     */
    public Callback<T> addExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
        return this;
    }
}
