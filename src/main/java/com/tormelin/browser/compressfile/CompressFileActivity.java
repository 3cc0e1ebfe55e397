package com.tormelin.browser.compressfile;

/**
 * Holds only this constant. The class has no behavior of its own.
 */
public class CompressFileActivity {
    public static final int REQUEST_LABEL = 1000;
}
