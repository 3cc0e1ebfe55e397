package com.solrovia.commonlib.nativecrypto;

import android.content.Context;

/**
 * The name the callers use for the native cipher: both calls hand on to {@link a}, so they
 * return null when the native library "bb" is not loaded.
 */
public class NativeCipher {

    public static byte[] safeA(byte[] src, int id, Context context) {
        return a.safeA(src, id, context);
    }

    public static byte[] safeB(byte[] src, int id, Context context) {
        return a.safeB(src, id, context);
    }
}
