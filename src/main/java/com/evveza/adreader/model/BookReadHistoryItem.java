/*
 * Holds one reading-history record: which book it is, how it is shown, and where the reader
 * stopped, given as a chapter index and an offset within that chapter. One constructor copies a
 * bookshelf item and another builds the record from book info, and both stamp lastReadTime with
 * the current time. The no-arg constructor and the setters let code fill the fields one at a time.
 */
package com.evveza.adreader.model;

import com.evveza.adreader.bean.book.BookInfo;

import app.landevex.TaskDatabase;

public class BookReadHistoryItem {

    private String author; //作者
    private String bookCover; //书籍封面
    /**
     * Marked as the primary key, so each copying constructor sets it from the source's book ID.
     */
    @TaskDatabase.PrimaryKey
    private int bookId; //书籍ID
    private String bookName; //书籍名称
    private int chapterCount; //章节数
    private int chapterIndex; //当前章节
    private String copyrightName; //版权方
    private int displayOffset; //阅读位置在章节中的偏移量
    /**
     * The copying constructors set this to epoch milliseconds as a decimal string. The no-arg
     * constructor leaves it null until setLastReadTime is called.
     */
    private String lastReadTime; //最近阅读时间
    /**
     * source and tips start as empty strings, so an item from the no-arg constructor returns ""
     * rather than null. The copying constructors overwrite both with whatever the source returns.
     */
    private String source = ""; // 来源
    private String tips = "";

    public BookReadHistoryItem() {
    }

    public String getAuthor() {
        return this.author;
    }

    public String getBookCover() {
        return this.bookCover;
    }

    public int getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public int getChapterCount() {
        return this.chapterCount;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public String getCopyrightName() {
        return this.copyrightName;
    }

    public int getDisplayOffset() {
        return this.displayOffset;
    }

    public String getLastReadTime() {
        return this.lastReadTime;
    }

    public String getSource() {
        return this.source;
    }

    public String getTips() {
        return this.tips;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Copies the book details and the reading position, meaning the chapter index and offset, so
     * this record has the same place as the shelf entry. Only lastReadTime is new.
     */
    public BookReadHistoryItem(BookShelfItem item) {
        this.bookId = item.getBookId();
        this.bookName = item.getBookName();
        this.chapterCount = item.getChapterCount();
        this.bookCover = item.getBookCover();
        this.source = item.getSource();
        this.chapterIndex = item.getChapterIndex();
        this.displayOffset = item.getDisplayOffset();
        this.lastReadTime = "" + System.currentTimeMillis();
        this.author = item.getAuthor();
        this.copyrightName = item.getCopyrightName();
        this.tips = item.getTips();
    }

    /**
     * Builds a record from book info with the offset set to 0, so the position is the start of the
     * stored chapter. The book ID comes from getSiteBookID.
     */
    public BookReadHistoryItem(BookInfo info) {
        this.bookId = info.getSiteBookID();
        this.bookName = info.getName();
        this.chapterCount = info.getChapterCount();
        this.bookCover = info.getImageUrl();
        this.source = info.getSource();
        this.chapterIndex = info.getSiteBookID() + 1;
        this.displayOffset = 0;
        this.lastReadTime = "" + System.currentTimeMillis();
        this.author = info.getAuthor();
        this.copyrightName = info.getCopyrightName();
        this.tips = info.getTips();
    }
}
