/*
 * Read-only holder of a batch download answer; type chooses whether gzipUrlList or batchInfo
 * carries the batch.
 */
package com.evveza.adreader.bean.chapter;

import java.util.List;

/**
 * The answer to a batch download: type 1 gives gzip archives of chapter files, any other type a
 * batch of chapters to fetch one by one.
 */
public class ChapterBatchDLRes {
    private int type;
    private List<String> gzipUrlList;
    private ChapterBatchInfo batchInfo;

    public int getType() {
        return type;
    }

    public List<String> getGzipUrlList() {
        return gzipUrlList;
    }

    public ChapterBatchInfo getBatchInfo() {
        return batchInfo;
    }
}
