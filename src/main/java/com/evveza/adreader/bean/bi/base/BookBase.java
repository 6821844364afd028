/*
 * Adds book, chapter and source to the user fields; fill does not touch them, so they can be set
 * before or after it, and bookId and chapterId stay 0 when never set.
 */
package com.evveza.adreader.bean.bi.base;

/**
 * 用户统计字段加所读的书（书ID、章节ID、书源）
 */
public class BookBase extends UserBase {
    private int bookId;
    private int chapterId;
    private String source;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
