/*
 * Read-only page of a channel's feed: hasMore says whether a later page exists, and list holds the
 * items, each with a style that picks its layout. All fields have getters only, and a missing list
 * stays null.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/**
 * One page of a channel's feed. Each item shows a book by style: 1 small picture, 2 big picture,
 * 3 and 4 a page of the big or small banner that the items in a row of that style make.
 */
public class BookStoreFeedBean {
    private boolean hasMore;
    private List<ListBean> list;

    public boolean isHasMore() {
        return hasMore;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * id identifies the feed item and bookId the book it shows; they are separate ints and
         * need not match.
         */
        private int id;
        private int bookId;
        private int style;
        /**
         * blockId comes as the answer gives it, and nothing in this class interprets it.
         */
        private int blockId;
        private String bookName;
        private String title;
        private String description;
        private String imageUrl;
        private String readerDesc;
        /**
         * tags is one String, not a list; any splitting is left to the caller.
         */
        private String tags;

        public int getId() {
            return id;
        }

        public int getBookId() {
            return bookId;
        }

        public int getStyle() {
            return style;
        }

        public int getBlockId() {
            return blockId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getReaderDesc() {
            return readerDesc;
        }

        public String getTags() {
            return tags;
        }
    }
}
