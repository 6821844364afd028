/*
 * Read-only layout of one channel; each part is a list that stays null when the answer leaves it
 * out, so a caller builds the page from the parts that are present, in order.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/**
 * What one channel shows, top to bottom: banner, menu row, sections of books, special blocks;
 * the feed module feedModuleId follows when feedPage is 1.
 */
public class BookStoreChannelBean {
    /**
     * An int flag; feedModuleId matters only when this is 1.
     */
    private int feedPage;
    private int feedModuleId;
    private List<BookStoreBanner> banners;
    private List<BookStoreMenu> menus;
    private List<BookStoreRank> sections;
    private List<BookStoreSpecial> specials;

    public int getFeedPage() {
        return feedPage;
    }

    public int getFeedModuleId() {
        return feedModuleId;
    }

    public List<BookStoreBanner> getBanners() {
        return banners;
    }

    public List<BookStoreMenu> getMenus() {
        return menus;
    }

    public List<BookStoreRank> getSections() {
        return sections;
    }

    public List<BookStoreSpecial> getSpecials() {
        return specials;
    }
}
