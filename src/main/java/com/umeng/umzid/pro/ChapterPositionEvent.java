/*
 * Immutable carrier whose three final fields are set once by the constructor and read directly by
 * subscribers.
 */
package com.umeng.umzid.pro;

/**
 * Posted on EventBus when a new chapter list moved the book's reading position: the reader opens
 * chapterId at offset (-1: at the chapter's end).
 */
public class ChapterPositionEvent {
    public final int bookId;
    public final int chapterId;
    public final int offset;

    public ChapterPositionEvent(int bookId, int chapterId, int offset) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.offset = offset;
    }
}
