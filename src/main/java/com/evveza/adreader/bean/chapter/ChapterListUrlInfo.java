/*
 * Read-only holder of the chapter list answer; isLatest, chapterUrl and isAll together decide
 * whether to fetch at all and whether the fetched list replaces the held one or extends it.
 */
package com.evveza.adreader.bean.chapter;

/**
 * The answer to the chapter list request: the list's version and where to fetch the list.
 */
public class ChapterListUrlInfo {
    private int chapterVersion;
    /**
     * An int flag like ChapterInfo's isFee, not a boolean.
     */
    private int isFee;
    /**
     * True when the list the app holds is the newest; nothing needs fetching then.
     */
    private boolean isLatest;
    private String chapterUrl;
    /**
     * 1 when chapterUrl gives the whole list, otherwise only the chapters after the one asked.
     */
    private int isAll;

    public int getChapterVersion() {
        return chapterVersion;
    }

    public int getIsFee() {
        return isFee;
    }

    public boolean isLatest() {
        return isLatest;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public int getIsAll() {
        return isAll;
    }
}
