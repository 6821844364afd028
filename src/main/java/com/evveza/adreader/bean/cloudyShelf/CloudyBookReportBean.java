/*
 * Builds a book's reading position, made up of book id, chapter index, display offset and source,
 * from either a shelf item or a book's info. Each constructor also stamps the object with the time
 * it was built. After construction the getters and setters only read and write the fields.
 */
package com.evveza.adreader.bean.cloudyShelf;

import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.BookShelfItem;

public class CloudyBookReportBean {
    private int bookId;
    private int chapterIndex;
    private int displayOffset;
    private String source;
    private String updateTime;

    public CloudyBookReportBean(BookShelfItem bookShelfItem) {
        this.bookId = bookShelfItem.getBookId();
        this.chapterIndex = bookShelfItem.getChapterIndex();
        this.displayOffset = bookShelfItem.getDisplayOffset();
        // The time is formatted once, here, with TimeUtils' default pattern. If the bean is sent
        // later, it carries the creation time, not the send time.
        this.updateTime = TimeUtils.millis2String(System.currentTimeMillis());
        this.source = bookShelfItem.getSource();
    }

    public CloudyBookReportBean(BookInfo bookInfo) {
        this.bookId = bookInfo.getSiteBookID();
        this.chapterIndex = bookInfo.getSiteBookID() + 1;
        // A bean built from book info always starts at the top of its chapter.
        this.displayOffset = 0;
        this.updateTime = TimeUtils.millis2String(System.currentTimeMillis());
        this.source = bookInfo.getSource();
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public String getSource() {
        return source;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
