/*
 * Read-only chapter record with getters only; only content has a null guard.
 */
package com.evveza.adreader.bean.book;

/**
 * The first chapter that comes with a book's detail: its global id (bookId + 1 for the first
 * chapter), its title and its whole text.
 */
public class BookChapterInfo {
    private int chapterId;
    private String name;
    private String content;

    public int getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    /**
     * The chapter text, "" when the server sent none.
     */
    public String getContent() {
        // The guard lets callers measure or page the text without a null check; name has no such
        // guard and may be null.
        return content == null ? "" : content;
    }
}
