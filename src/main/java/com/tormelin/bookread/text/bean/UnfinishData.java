/*
 * Pairs a history record with a file in one holder whose public fields start as null and are set
 * by the constructor.
 */
package com.tormelin.bookread.text.bean;

import com.tormelin.favorite.data.HistoryData;

import java.io.File;

public class UnfinishData {

    public HistoryData historyData = null;

    public File file = null;

    public UnfinishData(HistoryData historyData, File file) {
        this.historyData = historyData;
        this.file = file;
    }

}
