package com.tormelin.download;

import android.os.Parcelable;

/** A download item as handed to DownloadService.addTask; DownloadData is the one kind there is. */
public interface IDownloadData extends Parcelable {
}
