/*
 * Read-only book record with getters only; GetBookResponse extends it unchanged, so both answers
 * share these fields and a missing field reads as 0 or null.
 */
package com.evveza.adreader.bean.book;

/**
 * A book as the shelf's book request answers it: the fields the shelf keeps, and the chapter to
 * read from as a numeric string (curReadChapterId).
 */
public class BookDetail {
    private int bookId;
    private String bookName;
    private String bookCover;
    private String author;
    private String copyrightName;
    private String source;
    private String tips;
    /**
     * Kept as a String, so a caller that needs a number parses it and must handle null or
     * non-numeric values, which Integer.parseInt rejects with an exception.
     */
    private String curReadChapterId;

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

    public String getCurReadChapterId() {
        return curReadChapterId;
    }
}
