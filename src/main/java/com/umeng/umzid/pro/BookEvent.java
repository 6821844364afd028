/*
 * Immutable; the public final bookId is the only payload.
 */
package com.umeng.umzid.pro;

/**
 * Posted on EventBus when the server says a book is no longer available (code 113008).
 */
public class BookEvent {
    public final int bookId;

    public BookEvent(int bookId) {
        this.bookId = bookId;
    }
}
