/*
 * Read-only holder of one batch's chapter entries and the count that remains, exposed through
 * getters only.
 */
package com.evveza.adreader.bean.chapter;

import java.util.List;

/**
 * A batch of downloadable chapters and how many chapters of the book remain after it.
 */
public class ChapterBatchInfo {
    private List<ChapterInfo> list;
    private int remain;

    public List<ChapterInfo> getList() {
        return list;
    }

    public int getRemain() {
        return remain;
    }
}
