package com.umeng.umzid.pro;

/**
 * EventBus event: the user started, paused or resumed the offline download of book a() on its
 * detail page (the book is on the shelf from then on).
 */
public class vo {
    private final int bookId;

    public vo(int bookId) {
        this.bookId = bookId;
    }

    public int a() {
        return bookId;
    }
}
