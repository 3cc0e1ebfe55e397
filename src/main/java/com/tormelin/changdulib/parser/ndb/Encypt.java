/*
 * XORs byte buffers with an int key, preferring a native routine from a bundled shared library and
 * falling back to a Java version. loadLibrary copies the library from the app's assets into its
 * files directory and loads it. check then compares the native and Java results on a sample buffer
 * to tell whether the native call works. encypt tries the native call on every request.
 */
package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.util.Log;

import com.tormelin.changdulib.readfile.BitConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Encypt {
    private static final String LIB_FILE_NAME = "encypt.so";
    /**
     * Resolves to "[Encypt]" through CommonUtils.getTag.
     */
    private static final String TAG = CommonUtils.getTag(Encypt.class);

    public Encypt() {
    }

    public static byte[] encypt(byte[] buffer, int key) {
        return encypt(buffer, key, buffer == null ? 0 : buffer.length);
    }

    public static byte[] encypt(byte[] buffer, int key, int count) {
        if (key == 0 || buffer == null || count == 0) {
            return buffer;
        }

        // Any Throwable from the native call, such as an unloaded library, switches to xorLocal,
        // which processes the first count bytes of the buffer.
        try {
            return xor(buffer, count, key);
        } catch (Throwable e) {
            return xorLocal(buffer, key, count);
        }
    }

    public static void loadLibrary(Context context) {
        try {
            loadLibrary2(context);
        } catch (Throwable e) {
            Log.e(TAG, "fail to load encypt library.", e);
        }
    }

    /**
     * Takes count before key, in the opposite order from xorLocal.
     */
    private static native byte[] xor(byte[] buffer, int count, int key);

    private static void loadLibrary2(Context context) throws IOException {
        // Returns at once when an already loaded library passes check.
        if (check()) return;

        File outputDir = context.getFilesDir();
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        String destinationFileName = outputDir.getAbsolutePath() + File.separator + LIB_FILE_NAME;
        File destinationFile = new File(destinationFileName);
        // A copy left in the files directory is tried first; if it fails check, the asset copy
        // below overwrites it.
        if (destinationFile.exists()) {
            load(destinationFileName);
            if (check()) return;
        }

        String libAssetsPath = "jni" + File.separator + LIB_FILE_NAME;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getAssets().open(libAssetsPath);
            output = new FileOutputStream(destinationFile);
            CommonUtils.transfer(input, output);
            // check is not run again after this load, and load only logs failures, so encypt still
            // relies on its fallback whenever the native call throws.
            load(destinationFileName);
            Log.i(TAG, "[loadLibrary]" + destinationFileName);
        } finally {
            if (input != null) {
                input.close();
            }

            if (output != null) {
                output.close();
            }
        }
    }

    private static void load(String destinationFileName) {
        try {
            // Errors are logged rather than thrown, so loadLibrary2 can go on to copy the library
            // from assets.
            System.load(destinationFileName);
        } catch (Throwable e) {
            Log.e(TAG, "[load]", e);
        }
    }

    private static boolean check() {
        int n = 12345678;
        byte[] buffer = BitConverter.getBytes(n);
        int key = 987654;
        try {
            // The native result must match xorLocal byte for byte for the library to count as
            // working; any throw means it does not.
            byte[] xor = xor(buffer, buffer.length, key);
            byte[] local = xorLocal(buffer, key, buffer.length);
            return equals(xor, local);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Works in place on whole 4-byte groups of the first count bytes, applying the key bytes in
     * reverse of BitConverter.getBytes order. The last count % 4 bytes are left as is; for example,
     * a count of 10 changes bytes 0 to 7 only.
     */
    private static byte[] xorLocal(byte[] buffer, int key, int count) {
        byte[] keys = BitConverter.getBytes(key);
        int size = Math.min(count, buffer.length);
        int limit = size - size % 4;
        // Applying this twice with the same key and count restores the buffer, since XOR undoes
        // itself.
        for (int i = 0; i < limit; i += 4) {
            buffer[i] ^= keys[3];
            buffer[i + 1] ^= keys[2];
            buffer[i + 2] ^= keys[1];
            buffer[i + 3] ^= keys[0];
        }
        return buffer;
    }

    private static boolean equals(byte[] first, byte[] second) {
        // Arrays of different length never match; otherwise every byte must be equal.
        if (first.length != second.length)
            return false;
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i])
                return false;
        }
        return true;
    }
}
