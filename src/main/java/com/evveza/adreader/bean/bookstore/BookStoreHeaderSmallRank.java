/*
 * Read-only tab record: an id used to load books and the name shown on the tab.
 */
package com.evveza.adreader.bean.bookstore;

/**
 * One tab above a section's books; choosing it loads the books of the rank or section id.
 */
public class BookStoreHeaderSmallRank {
    private int id;
    private String displayName;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
