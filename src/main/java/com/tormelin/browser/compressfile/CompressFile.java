/*
 * Base for archive readers: holds the archive path and a type tag that defaults to TYPE_OF_ZIP,
 * which CompressFileFactory overwrites after choosing a subclass; subclasses supply entry listing
 * and single-entry extraction.
 */
package com.tormelin.browser.compressfile;

import java.util.ArrayList;

public abstract class CompressFile {

    public final static int TYPE_OF_RAR = 1;
    public final static int TYPE_OF_ZIP = 2;

    protected int fileType = TYPE_OF_ZIP;
    protected String absoluteFilePath = null;

    public CompressFile(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return this.fileType;
    }

    public abstract ArrayList<String> getFileList();

    public abstract ArrayList<String> getImageFileList();

    /**
     * Returns null unless a subclass overrides it.
     */
    public ArrayList<String> getAllFileList() {
        return null;
    }

    public abstract String deCompressFile(String fileName, boolean deleteSrcFile);
}
