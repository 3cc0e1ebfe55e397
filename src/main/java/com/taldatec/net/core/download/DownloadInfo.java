package com.taldatec.net.core.download;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One download: where it comes from, where it goes and how far it got. Stored by DownloadInfoDao,
 * keyed by key (the url unless a download key is given). A new download is in state WAIT.
 */
@Entity
public class DownloadInfo {
    @Id
    private String key;
    private String url;
    private String savePath;
    private String fileName;
    private long fileSize;
    private long readLength;
    private int stateInt;

    public DownloadInfo(String url, String savePath) {
        this(url, savePath, null, url);
    }

    public DownloadInfo(String url, String savePath, String fileName) {
        this(url, savePath, fileName, url);
    }

    public DownloadInfo(String url, String savePath, String fileName, String key) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.key = key == null ? url : key;
    }

    @Generated
    public DownloadInfo(String key, String url, String savePath, String fileName, long fileSize,
            long readLength, int stateInt) {
        this.key = key;
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.readLength = readLength;
        this.stateInt = stateInt;
    }

    @Generated
    public DownloadInfo() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public int getStateInt() {
        return stateInt;
    }

    public void setStateInt(int stateInt) {
        this.stateInt = stateInt;
    }

    public DownState getState() {
        return DownState.valueOf(stateInt);
    }

    public void setState(DownState state) {
        this.stateInt = state.getState();
    }
}
