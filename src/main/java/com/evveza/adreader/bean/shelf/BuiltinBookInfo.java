/*
 * Read-only holder of one server-placed book: its shelf display fields, an int fullFlag, its
 * chapter ids as text and the flag that opens it at once; nothing can be changed after parsing.
 */
package com.evveza.adreader.bean.shelf;

/**
 * A book the server puts on the shelf by itself: a built-in (new-user) book or a pushed one.
 * Chapter ids come as strings; curReadChapterId is empty when the book starts at its first
 * chapter.
 */
public class BuiltinBookInfo {
    private int bookId;
    private String bookName;
    private String bookCover;
    private String author;
    private String copyrightName;
    private String source;
    private String tips;
    private int chapterCount;
    private int fullFlag;
    /**
     * Ids are strings here, so a caller must parse them before comparing with int chapter ids such
     * as ChapterInfo's chapterID.
     */
    private String firstChapterId;
    /**
     * When empty, reading begins at firstChapterId instead.
     */
    private String curReadChapterId;
    /**
     * 1 when the shelf should open this book in the reader at once.
     */
    private int dftOpen;

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getAuthor() {
        return author;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public String getSource() {
        return source;
    }

    public String getTips() {
        return tips;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public String getCurReadChapterId() {
        return curReadChapterId;
    }

    public int getDftOpen() {
        return dftOpen;
    }
}
