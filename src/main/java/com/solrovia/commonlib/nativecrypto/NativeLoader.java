package com.solrovia.commonlib.nativecrypto;

public class NativeLoader {

    static {
        // A load failure is swallowed. Native calls then throw later, and safeA and safeB return
        // null.
        try {
            System.loadLibrary("bb");
        } catch (Throwable e) {
        }
    }

    // Calling this forces the static initializer above to load the native library.
    public static void init() {
    }
}
