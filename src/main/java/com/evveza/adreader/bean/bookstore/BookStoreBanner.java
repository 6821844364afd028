/*
 * Read-only record of one banner picture; all fields come from the JSON and have getters only.
 */
package com.evveza.adreader.bean.bookstore;

/**
 * One picture of a channel's banner: it opens the book bookId, or jumpUrl when it names no book.
 */
public class BookStoreBanner {
    private int id;
    /**
     * An int, so an answer without bookId gives 0 here.
     */
    private int bookId;
    private String imageUrl;
    private String jumpUrl;
    private String displayName;

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getDisplayName() {
        return displayName;
    }
}
