/*
 * Read-only holder of one special block: its id, display style, title and the items it lists, each
 * item with an id, a name and a picture.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/**
 * A block of special pages: style 1 shows the names as coloured chips, 2 one picture a line,
 * 3 two pictures a line. Each item's id names the store page it opens.
 */
public class BookStoreSpecial {
    private int id;
    /**
     * Values other than 1 and 3 fall to one picture a line in the store fragment.
     */
    private int style;
    private String displayName;
    /**
     * May be null or empty; the store fragment then shows nothing of the block, not even its
     * title.
     */
    private List<ListBean> list;

    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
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
}
