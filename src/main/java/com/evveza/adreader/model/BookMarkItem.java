/*
 * Holds one bookmark as plain data that callers fill through setters; only the chapter index and
 * display offset can be read back.
 */
package com.evveza.adreader.model;

import java.util.Date;

/**
 * A bookmark: the place in a book (chapter index and display offset within it), the names shown
 * in the list, the reading progress and when it was made.
 */
public class BookMarkItem {
    private String chapterName;
    private String markName;
    private int chapterIndex;
    /**
     * The caller supplies the progress, and no range is checked here.
     */
    private int progress;
    private int displayOffset;
    /**
     * This stays null until setCreateTime is called; nothing here stamps the time on its own.
     */
    private Date createTime;

    /**
     * Every field starts as null or zero, so a caller must set the chapter index and offset before
     * the position means anything.
     */
    public BookMarkItem() {
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
