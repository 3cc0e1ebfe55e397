/*
 * Reads RAR archives through RARFile and calls RARFile.getInstance on every call instead of
 * keeping one. The listing methods filter getArchivedFiles by the extension arrays in resources.
 * deCompressFile extracts one entry into space that StorageUtils picks under /temp/, and unRar
 * extracts into a path the caller gives. The static helpers compute per-archive cache paths under
 * /temp/rar_cache. Failures are printed and turned into null or false rather than thrown.
 */
package com.tormelin.browser.compressfile;

import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.unrar.RARFile;
import com.tormelin.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RARCompressFile extends CompressFile {

    public RARCompressFile(String absoluteFilePath) {
        super(absoluteFilePath);
    }

    @Override
    public ArrayList<String> getFileList() {
        // Stays null when the listing is null or empty or opening fails; an empty list means
        // entries exist but none is an image, text or HTML file.
        ArrayList<String> filesList = null;
        try {
            RARFile rarFile = RARFile.getInstance(absoluteFilePath);
            ArrayList<String> archivedFiles = rarFile.getArchivedFiles();
            if (archivedFiles!=null&&archivedFiles.size() > 0) {
                filesList = new ArrayList<String>();
                for (int i = 0; i < archivedFiles.size(); i++) {
                    if (Utils.checkEndsWithInStringArray(archivedFiles.get(i),
                            R.array.fileEndingImage)
                            || Utils.checkEndsWithInStringArray(
                                    archivedFiles.get(i),
                                    R.array.fileEndingText)
                            || Utils.checkEndsWithInStringArray(
                                    archivedFiles.get(i),
                                    R.array.fileEndingHTML)) {
                        filesList.add(archivedFiles.get(i));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return filesList;
    }

    @Override
    public ArrayList<String> getImageFileList() {
        ArrayList<String> filesList = null;

        try {
            RARFile rarFile = RARFile.getInstance(absoluteFilePath);
            ArrayList<String> archivedFiles = rarFile.getArchivedFiles();
            if (archivedFiles!=null&&archivedFiles.size() > 0) {
                filesList = new ArrayList<String>();
                for (int i = 0; i < archivedFiles.size(); i++) {
                    if (Utils.checkEndsWithInStringArray(archivedFiles.get(i),R.array.fileEndingImage)){
                        filesList.add(archivedFiles.get(i));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return filesList;
    }

    @Override
    public ArrayList<String> getAllFileList() {
        ArrayList<String> filesList = null;
        try {
            RARFile rarFile = RARFile.getInstance(absoluteFilePath);
            // Returns RARFile's list unfiltered, whatever the extensions.
            filesList = rarFile.getArchivedFiles();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return filesList;
    }

    public static String getRarCachePath(String srcFilePath) {
        // A null or empty source yields an empty string, not a path.
        if (TextUtils.isEmpty(srcFilePath)) {
            return "";
        }
        String cachePath;
        // If getRelativePath returns "/books/a.rar", the cache path becomes
        // "/temp/rar_cache/books/a.rar" before being made absolute.
        cachePath = "/temp/rar_cache" + StorageUtils.getRelativePath(srcFilePath);
        return StorageUtils.getAbsolutePathIgnoreExist(cachePath);
    }

    public static String getRarChapterCachePath(String srcFilePath, String chapterName) {
        // The chapter name becomes a child of the archive's cache path, for example
        // ".../rar_cache/books/a.rar/ch1.txt".
        return StorageUtils.getAbsolutePathIgnoreExist(getRarCachePath(srcFilePath) + '/' + chapterName);
    }

    /**
     * Returns true without extracting when destPath already exists and deleteOldFile is false;
     * with deleteOldFile true the old file is deleted and extracted again. It is synchronized on
     * this instance together with deCompressFile.
     */
    public synchronized boolean unRar(String entryName, String destPath, boolean deleteOldFile) {
        try {
            if (TextUtils.isEmpty(entryName) || TextUtils.isEmpty(destPath) ) {
                return false;
            }

            File desFile = new File(destPath);
            if (desFile.exists()) {
                if (!deleteOldFile)
                    return true;
                desFile.delete();
            } else {
                // Parent folders are made only for a new target, since an existing target already
                // has them.
                desFile.getParentFile().mkdirs();
            }

            RARFile rarFile = RARFile.getInstance(absoluteFilePath);
            rarFile.extractFile(entryName, destPath);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized String deCompressFile(String entryName, boolean deleteOldFile) {
        RARFile rarFile = null;
        String deCompressFilePath = null;
        try {
            rarFile = RARFile.getInstance(absoluteFilePath);
            // Entries with a ".." segment are refused before any path is built.
            if (hasParentSegment(entryName)) {
                return null;
            }
            // Backslashes in entry names become the platform separator, so dir\a.txt lands in a
            // subfolder under /temp/.
            StorageTarget st = StorageUtils.buildStoragePath("/temp/" + entryName.replace("\\", File.separator), 10);//预留空间
            if (st.isEnoughToCreate()) {
                deCompressFilePath = st.getEnoughPath();
            }
            // Null is returned when the storage check fails.
            if (deCompressFilePath == null) {
                return deCompressFilePath;
            }

            File desFile = new File(deCompressFilePath);
            // An already extracted file is reused unless deleteOldFile asks for a fresh copy.
            if (desFile.exists()) {
                if (!deleteOldFile)
                    return deCompressFilePath;
                desFile.delete();
            }
            if (!desFile.getParentFile().exists()) {
                desFile.getParentFile().mkdirs();
            }

            rarFile.extractFile(entryName, deCompressFilePath);
            return deCompressFilePath;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Splits on both slash kinds: "a/../b.txt" and "a\..\b.txt" each give a ".." part and return
     * true, while "a..b.txt" does not.
     */
    private static boolean hasParentSegment(String entryName) {
        for (String part : entryName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}
