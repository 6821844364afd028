/*
 * Read-only holder of one cloud shelf answer: the user's total book count and the books of this
 * answer, each with its saved position and display fields.
 */
package com.evveza.adreader.bean.cloudyShelf;

import java.util.List;

/**
 * One answer of the cloud shelf: count is the number of books the user keeps in the cloud, list
 * the books of this page (or all of them for a pull).
 */
public class QueryCloudyShelfBean {
    /**
     * Total for the user, so on a paged answer it can exceed list.size(); it stays the same from
     * page to page.
     */
    private int count;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A cloud book with the reading position saved for it.
     */
    public static class ListBean {
        private int bookId;
        /**
         * The chapter the saved position points at; the bean keeps no offset within it.
         */
        private int chapterId;
        private String source;
        private String bookName;
        private String bookCover;
        private String authorName;
        private String copyrightName;
        /**
         * Chapter count of the book as the cloud record gives it, kept with the other display
         * fields.
         */
        private int chapterCount;
        /**
         * When the position was saved, as the time text the app sent.
         */
        private String updateTime;

        public int getBookId() {
            return bookId;
        }

        public int getChapterId() {
            return chapterId;
        }

        public String getSource() {
            return source;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookCover() {
            return bookCover;
        }

        public String getAuthorName() {
            return authorName;
        }

        public String getCopyrightName() {
            return copyrightName;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
}
