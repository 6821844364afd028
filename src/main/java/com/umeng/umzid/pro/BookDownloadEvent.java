/*
 * Immutable carrier of one book id; receivers read it through getBookId, as the field is private.
 */
package com.umeng.umzid.pro;

/**
 * EventBus event: the user started, paused or resumed the offline download of book getBookId()
 * on its detail page (the book is on the shelf from then on).
 */
public class BookDownloadEvent {
    private final int bookId;

    public BookDownloadEvent(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }
}
