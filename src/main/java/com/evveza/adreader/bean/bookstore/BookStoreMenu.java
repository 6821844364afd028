/*
 * Read-only menu entry with the label and icon URL shown for it; only id decides where it leads.
 */
package com.evveza.adreader.bean.bookstore;

/**
 * One entry of a channel's menu row; its id names the store page it opens.
 */
public class BookStoreMenu {
    private int id;
    private String displayName;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
