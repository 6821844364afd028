/*
 * Carries a section id and a mutable start offset: built with the number of books first shown,
 * then moved to each batch answer's start.
 */
package com.evveza.adreader.bean.bookstore;

/**
 * The "change a batch" line under a section: the next batch of section id starts at start.
 */
public class BookStoreRankBottom {
    private int id;
    private int start;

    public BookStoreRankBottom(int id, int start) {
        this.id = id;
        this.start = start;
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
