/*
 * Holds four integer values for one book (an id, an updated value, a del value and a full flag) as
 * plain fields with getters and setters and no checks.
 */
package com.evveza.adreader.bean.shelf;

public class BookState {

    private int bookId;
    private int updated;
    private int del;
    /**
     * Starts at 0 until setFullFlag is called.
     */
    private int fullFlag = 0;

    public int getBookId() {
        return bookId;
    }

    public int getDel() {
        return del;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public int getUpdated() {
        return updated;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }
}
