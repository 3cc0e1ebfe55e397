/*
 * Derives local file names and temp paths for downloads and formats byte counts for display.
 */
package com.taldatec.net.utils;

import android.text.TextUtils;

import com.solrovia.commonlib.utils.SystemConst;
import com.taldatec.net.core.download.DownloadInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;

public class DownloadFileUtils {

    public static File getTempFile(DownloadInfo item) throws FileNotFoundException {
        // Both checks throw FileNotFoundException, so callers treat a missing entry or name like a
        // missing file.
        if (item == null) {
            throw new FileNotFoundException("DownloadInfo is null");
        }
        String realName = getFileName(item);
        if (TextUtils.isEmpty(realName)) {
            throw new FileNotFoundException("DownloadInfo fileName is null");
        }
        // DOWNLOAD_DIR is concatenated with no separator added, so it must already end in one; a
        // file named a.apk maps to a.apk.tmp there.
        return new File(SystemConst.DOWNLOAD_DIR + realName + ".tmp");
    }

    public static String getFileName(DownloadInfo item) {
        // Uses the stored file name, else the last segment of the save path; item must be
        // non-null.
        String realName = item.getFileName();
        if (TextUtils.isEmpty(realName)) {
            realName = new File(item.getSavePath()).getName();
        }
        return realName;
    }

    /**
     * 将文件的byte转为其他单位
     */
    public static String getMemorySizeString(long size) {
        // Divides by 1024 until below 1024, rounding half up to two places: 1536 gives 1.50K,
        // 5242880 gives 5.00M, 512 bytes still reads 0.50K, and anything past the G range stays in
        // T.
        float fileSize = size / 1024.0f;
        if (fileSize < 1024) {
            BigDecimal temp = new BigDecimal(fileSize);
            return temp.setScale(2, BigDecimal.ROUND_HALF_UP) + "K";
        }
        fileSize = fileSize / 1024.0f;
        if (fileSize < 1024) {
            BigDecimal temp = new BigDecimal(fileSize);
            return temp.setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
        }
        fileSize = fileSize / 1024.0f;
        if (fileSize < 1024) {
            BigDecimal temp = new BigDecimal(fileSize);
            return temp.setScale(2, BigDecimal.ROUND_HALF_UP) + "G";
        }
        fileSize = fileSize / 1024.0f;
        BigDecimal temp = new BigDecimal(fileSize);
        return temp.setScale(2, BigDecimal.ROUND_HALF_UP) + "T";
    }

}
