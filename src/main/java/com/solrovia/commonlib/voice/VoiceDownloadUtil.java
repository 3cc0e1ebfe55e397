/*
 * Turns a book id and a voice id into the bookId_voiceId key that names a downloaded voice file,
 * and splits such a key back into its two parts. The same key is appended to
 * SystemConst.VOICE_DOWNLOAD_DIR to find the file, check that it exists, or give its file URI.
 */
package com.solrovia.commonlib.voice;

import android.net.Uri;
import android.text.TextUtils;

import com.solrovia.commonlib.utils.SystemConst;

import java.io.File;
import java.text.MessageFormat;

public class VoiceDownloadUtil {

    /**
     * MessageFormat fills the placeholders in order, e.g. book "12" and voice "7" give "12_7".
     */
    private static final String PATTERN = "{0}_{1}";

    public static String getDownloadKey(String bookId, String voiceId) {
        return MessageFormat.format(PATTERN, bookId, voiceId);
    }

    /**
     * 通过downloadKey来获取bookId和voiceId
     */
    public static String[] getVoiceId(String downloadKey) {
        if (!TextUtils.isEmpty(downloadKey)) {
            // Only a result of exactly two parts is accepted, so an id that contains an
            // underscore, or a null or empty key, yields null.
            String[] parts = downloadKey.split("_");
            if (parts != null && parts.length == 2) {
                return parts;
            }
        }
        return null;
    }

    public static String getDownloadPath(String bookId, String voiceId) {
        // The key is appended to the directory string with no separator added, so
        // VOICE_DOWNLOAD_DIR must end with one.
        return SystemConst.VOICE_DOWNLOAD_DIR + MessageFormat.format(PATTERN, bookId, voiceId);
    }

    public static boolean isDownloaded(String bookId, String voiceId) {
        String path = getDownloadPath(bookId, voiceId);
        File file = new File(path);
        return file.exists();
    }

    /**
     * 获取已下载文件Uri
     */
    public static String getDownloadFileUri(String bookId, String voiceId) {
        String path = getDownloadPath(bookId, voiceId);
        File file = new File(path);
        return Uri.fromFile(file).toString();
    }

}
