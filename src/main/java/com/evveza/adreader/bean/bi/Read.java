/*
 * Adds a chapter count, a last-chapter flag and a word count to what BookBase carries, through
 * plain accessors with no checks.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.BookBase;

/**
 * 阅读
 */
public class Read extends BookBase {
    /**
     * 章节数
     */
    private int chapterCount;
    /**
     * 是否最后一章
     */
    private boolean isLastChapter;
    /**
     * 字数
     */
    private int words;

    public int getChapterCount() {
        return chapterCount;
    }

    public int getWords() {
        return words;
    }

    public boolean isLastChapter() {
        return isLastChapter;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    /**
     * The field carries an is prefix but the setter does not, so setLastChapter writes
     * isLastChapter.
     */
    public void setLastChapter(boolean lastChapter) {
        isLastChapter = lastChapter;
    }

    public void setWords(int words) {
        this.words = words;
    }
}
