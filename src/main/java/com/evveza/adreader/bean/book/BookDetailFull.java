package com.evveza.adreader.bean.book;

/**
 * Wraps a Book with the values of its detail page: the VIP page's URL, the page style and the
 * book's score. All stay null or 0 until set.
 */
public class BookDetailFull {
    private Book book;
    private String jumpVipUrl;
    private int style;
    private float score;

    public Book getBook() {
        return this.book;
    }

    public String getJumpVipUrl() {
        return this.jumpVipUrl;
    }

    public int getStyle() {
        return this.style;
    }

    public float getScore() {
        return this.score;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setJumpVipUrl(String jumpVipUrl) {
        this.jumpVipUrl = jumpVipUrl;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
