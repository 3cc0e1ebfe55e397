/*
 * safeA and safeB call the native methods a and b and return their result, or null if they throw
 * any Throwable, such as UnsatisfiedLinkError when the native library did not load. Both are
 * static synchronized on this class, so no two wrapper calls run at once.
 */
package com.solrovia.commonlib.nativecrypto;

import android.content.Context;

// Class and native method names are bound by JNI and must not change.
public class a {
    public static synchronized byte[] safeA(byte[] src, int id,
                                            Context context) {
        byte[] ret = null;
        try {
            ret = a(src, id, context);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static synchronized byte[] safeB(byte[] src, int id,
                                            Context context) {
        byte[] ret = null;
        try {
            ret = b(src, id, context);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static native byte[] a(byte[] src, int id, Context context);

    public static native byte[] b(byte[] src, int id, Context context);
}
