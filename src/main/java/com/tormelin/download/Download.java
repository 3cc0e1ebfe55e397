/*
 * Fetches a file from a URL through ChangduClient into a ".temp" file, at a path that StorageUtils
 * resolves from save_path and filename. The temp file is then renamed to the final name or, on
 * request, a single-entry zip is unpacked. stopDownload clears a volatile flag that the copy loop
 * in startDownload checks, so another thread can abort a running download. deleteTempFile removes
 * a leftover temp file. startDownload may change filename, so getDownloadFilePath reflects the
 * final file only after it returns.
 */
package com.tormelin.download;

import android.content.Context;

import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.util.net.ChangduClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;

public class Download {
    // 下载地址
    private String url;
    private Context context;
    // 文件保存路径
    private String save_path;
    // 文件名称
    private String filename;
    // 下载标志 , true为正在下载 , false 为停止.
    private volatile boolean isDown = true;

    /**
     * 
     * 功能描述: <br>
     * 根据下载地址和保存地址进行初始化.
     * 
     * @param url
     * @param save_path
     */
    public Download(Context context, String url, String save_path,
            String filename) {
        this.context = context;
        this.url = url;
        this.save_path = save_path;
        this.filename = filename;
        isDown = true;
    }

    /**
     * 
     * 功能描述: <br>
     * 停止下载.
     * 
     */
    public void stopDownload() {
        // Only clears the flag. The copy loop notices it before its next read, and startDownload
        // then returns false, leaving the partial temp file behind.
        if (!isDown)
            return;
        isDown = false;
    }

    /**
     * 
     * 功能描述: <br>
     * 删除临时文件.
     * 
     */
    public void deleteTempFile() {
        // The temp file may exist on the extended (SD) target, the memory target or both, so each
        // existing copy is deleted.
        StorageTarget target = StorageUtils.buildStoragePath(save_path
                + "/" + filename + ".temp", 0L);
        if (target.isExtendTargetExist() || target.isMemoryTargetExist()) {
            if (target.isExtendTargetExist()) {
                File temp = new File(target.getExtendTargetPath());
                temp.delete();
            }
            if (target.isMemoryTargetExist()) {
                File temp = new File(target.getMemoryTargetPath());
                temp.delete();
            }
        }
    }

    /**
     * 
     * 功能描述: <br>
     * 获得下载文件的路径.
     * 
     * @return
     */
    public String getDownloadFilePath() {
        return save_path + "/" + filename;
    }

    /**
     * 
     * 功能描述: <br>
     * 开始下载.
     * 
     * @param unzipSingleEntry 是否将只含一个条目的压缩包解压
     * @return true下载成功,否则 false.
     */
    @SuppressWarnings("unchecked")
    public boolean startDownload(boolean unzipSingleEntry) {
        // When the save folder exists on neither target, it is created under both roots. mkdir
        // creates only the last path level.
        StorageTarget savefileroot = StorageUtils.buildStoragePath(save_path, 0L);
        if (!savefileroot.isExtendTargetExist()
                && !savefileroot.isMemoryTargetExist()) {
            File rootextendpath = new File(StorageUtils.SDCARD_BASEPATH
                    + StorageUtils.getShelfRootPath() + "/" + save_path);
            rootextendpath.mkdir();

            File rootinnerpath = new File(StorageUtils.MEMORY_BASEPATH
                    + StorageUtils.getMemoryRootPath() + "/" + save_path);
            rootinnerpath.mkdir();
        }

        String fname = filename;
        // A ".txt" variant is checked first. For example, filename "book.zip" becomes "book.txt",
        // and if that file exists on either target, filename switches to it and true is returned
        // with no network access. replace changes every ".zip" in the name, not only a suffix.
        fname = fname.replace(".zip", ".txt");

        StorageTarget target = StorageUtils.buildStoragePath(save_path
                + "/" + fname, 0L);
        if (target.isExtendTargetExist() || target.isMemoryTargetExist()) {
            this.filename = fname;
            return true;
        }

        InputStream inputstream = null;
        FileOutputStream fos = null;
        File savefile = null;
        File savedir = null;
        File destfile = null;
        try {
            // 连接地址.
            inputstream = ChangduClient.getBook(context, url);
            if (inputstream == null)
                return false;
            // Both the temp and the final path are resolved with the stream's available() count as
            // the second argument.
            String tempFilePath = StorageUtils.getAbsolutePath(save_path
                    + "/" + filename + ".temp", inputstream.available());
            savefile = new File(tempFilePath);
            if (!savefile.exists()) {
                savedir = savefile.getParentFile();
                savedir.mkdirs();
            }
            String destFilePath = StorageUtils.getAbsolutePath(save_path
                    + "/" + filename, inputstream.available());
            destfile = new File(destFilePath);
            // 将连接文件写入到本地文件中.
            fos = new FileOutputStream(savefile);
            byte[] buff = new byte[1024];
            int len = 0;
            // isDown is checked before every read, so a stop takes effect within one 1024-byte
            // chunk.
            while ((isDown) && (len = inputstream.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();

            inputstream.close();
            fos.close();

            // A stopped download returns false and keeps the partial temp file for deleteTempFile.
            if (!isDown)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            try { if (inputstream != null) inputstream.close(); } catch (Exception e1) { }
            try { if (fos != null) fos.close(); } catch (Exception e1) { }
            return false;
        }

        if ((savefile != null) && (savefile.exists())) {
            if (unzipSingleEntry) {
                ZIPCompressFile zipfile = null;
                try {
                    zipfile = new ZIPCompressFile(savefile.getAbsolutePath());
                    Enumeration enume = zipfile.entries();
                    int count = 0;
                    ZipEntry entry = null;
                    // The loop counts the entries and leaves entry pointing at the last one. With
                    // exactly one entry, that entry is the only one.
                    while (enume.hasMoreElements()) {
                        count++;
                        entry = (ZipEntry) enume.nextElement();
                    }

                    // An archive with zero or several entries is kept as is and renamed to the
                    // original filename.
                    if (count == 0 || count > 1) {
                        zipfile.close();
                        savefile.renameTo(destfile);
                        return true;
                    }

                    String zipname = entry.getName();
                    // The base name up to and including its last dot is combined with the entry's
                    // extension. For example, "book.zip" with entry "ch1.txt" gives "book.txt". If
                    // filename has no dot, lastIndexOf gives -1, the prefix is empty and the
                    // result is just "txt".
                    fname = filename.substring(0, filename.lastIndexOf('.') + 1) + zipname.substring(zipname.lastIndexOf('.') + 1);

                    // Updating filename makes getDownloadFilePath point at the extracted file.
                    filename = fname;
                    inputstream = zipfile.getInputStream(entry);
                    String extractedFilePath = StorageUtils.getAbsolutePath(save_path
                            + "/" + fname, inputstream.available());
                    File extractedFile = new File(extractedFilePath);
                    File dir = extractedFile.getParentFile();
                    if (!extractedFile.exists()) {
                        dir.mkdirs();
                    }

                    fos = new FileOutputStream(extractedFile);

                    // UTF-8 BOM
                    fos.write(239);
                    fos.write(187);
                    fos.write(191);
                    // This copy does not check isDown, so stopDownload cannot interrupt
                    // extraction.
                    byte[] buff = new byte[512];
                    int len = 0;
                    while ((len = inputstream.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    inputstream.close();
                    fos.close();

                    inputstream.close();
                    zipfile.close();
                    // The archive is deleted only after extraction has finished. On any failure
                    // the temp archive stays on disk.
                    savefile.delete();
                } catch (Exception e) {
                    try { if (inputstream != null) inputstream.close(); } catch (Exception e1) { }
                    try { if (fos != null) fos.close(); } catch (Exception e1) { }
                    try { if (zipfile != null) zipfile.close(); } catch (Exception e1) { }
                    isDown = false;
                    return false;
                }
                // Both exits of the unzip branch leave isDown false. A later startDownload on this
                // object therefore copies nothing and returns false, unless the ".txt" existence
                // check returns first.
                isDown = false;
                return true;
            } else {
                // Without unzipping, the downloaded temp file simply becomes the file named by
                // filename.
                savefile.renameTo(destfile);
                return true;
            }
        }
        // Reached when the temp file is missing after the copy.
        return false;
    }

}
