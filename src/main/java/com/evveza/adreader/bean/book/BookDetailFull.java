package com.evveza.adreader.bean.book;

/**
 * Wraps a Book with two extra values. All three stay null or 0 until set.
 */
public class BookDetailFull {
    private Book book;
    private String jumpVipUrl;
    private int style;

    public Book getBook() {
        return this.book;
    }

    public String getJumpVipUrl() {
        return this.jumpVipUrl;
    }

    public int getStyle() {
        return this.style;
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
