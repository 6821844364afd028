/*
 * Collects book ids with their chapter counts, one BookBean per addBook call. The list is returned
 * directly, so callers see and can change the same instance.
 */
package com.evveza.adreader.bean.shelf;

import java.util.ArrayList;
import java.util.List;

public class CheckBookStateBean {

    private List<BookBean> bookBeanList = new ArrayList<>();

    /**
     * Appends without looking for an existing id, so adding the same id twice leaves two entries.
     */
    public void addBook(int id, int chapterCount) {
        BookBean bookBean = new BookBean(id, chapterCount);
        bookBeanList.add(bookBean);
    }

    public List<BookBean> getBookBeanList() {
        return bookBeanList;
    }

    /**
     * Replaces the held list, so later addBook calls append to the list passed in here.
     */
    public void setBookBeanList(List<BookBean> bookBeanList) {
        this.bookBeanList = bookBeanList;
    }

    public static class BookBean {
        private int bookId;
        private int chapterCount;

        public BookBean(int bookId, int chapterCount) {
            this.bookId = bookId;
            this.chapterCount = chapterCount;
        }

        public int getBookId() {
            return bookId;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setChapterCount(int chapterCount) {
            this.chapterCount = chapterCount;
        }
    }
}
