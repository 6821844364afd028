/*
 * Read-only holder of a ranking's sections; each ChildrenBean carries its id, layout style, texts,
 * picture, row colour code and its own books, all exposed through getters only.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/**
 * A ranking as a tree: its children are the sections shown one after another, each with its style,
 * title, intro, background picture, row colour (0 white, 1 pink, 2 yellow, 3 blue) and books.
 */
public class BookStoreRankNativeBean {
    private List<ChildrenBean> children;

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public static class ChildrenBean {
        private int id;
        private int style;
        private String displayName;
        private String intro;
        private String imageUrl;
        private int color;
        private List<BookStoreRankNativeListBean> list;

        public int getId() {
            return id;
        }

        public int getStyle() {
            return style;
        }

        public String getDisplayName() {
            // Null text reads as an empty string, so views can set it without a null check;
            // imageUrl and list have no such default and may be null.
            return displayName == null ? "" : displayName;
        }

        public String getIntro() {
            return intro == null ? "" : intro;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getColor() {
            return color;
        }

        public List<BookStoreRankNativeListBean> getList() {
            return list;
        }
    }
}
