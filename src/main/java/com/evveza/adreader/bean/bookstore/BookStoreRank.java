/*
 * Read-only section record; the two text getters replace null with an empty string, while the
 * lists and imageUrl come back null when the answer omits them.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/**
 * One section of a channel: a title, the books in list laid out by style, the colour of coloured
 * rows, an optional background picture, tabs that switch the books to another rank, "more"
 * (isMore 1) opening the ranking hdMoreId, and "change a batch" (isChange 1).
 */
public class BookStoreRank {
    private int id;
    private int style;
    private String displayName;
    private String subTitle;
    private String imageUrl;
    /**
     * color is an int as delivered; nothing here says whether it is an index or a packed colour
     * value.
     */
    private int color;
    private int isMore;
    private int hdMoreId;
    private int isChange;
    /**
     * realRank comes as the answer gives it, and nothing here reads it beyond the getter.
     */
    private int realRank;
    private List<BookStoreHeaderSmallRank> tabs;
    private List<BookStoreRankListBean> list;

    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public String getDisplayName() {
        // Returning "" lets a caller put the title on a view without a null check; an absent
        // displayName then shows as nothing.
        return displayName == null ? "" : displayName;
    }

    public String getSubTitle() {
        return subTitle == null ? "" : subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getColor() {
        return color;
    }

    public int getIsMore() {
        return isMore;
    }

    public int getHdMoreId() {
        return hdMoreId;
    }

    public int getIsChange() {
        return isChange;
    }

    public int getRealRank() {
        return realRank;
    }

    public List<BookStoreHeaderSmallRank> getTabs() {
        return tabs;
    }

    public List<BookStoreRankListBean> getList() {
        return list;
    }
}
