/*
 * Read-only channel entry of the store list; the id, the name and the two int flags come from the
 * JSON with getters only and are 0 or null when absent.
 */
package com.evveza.adreader.bean.bookstore;

/**
 * One channel of the book store as the main store list gives it: choice 1 marks the channel shown
 * first, feedPage 1 says the channel ends in a feed that pages on.
 */
public class BookStoreInfoDataBean {
    private int id;
    private String name;
    private int choice;
    private int feedPage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChoice() {
        return choice;
    }

    public int getFeedPage() {
        return feedPage;
    }
}
