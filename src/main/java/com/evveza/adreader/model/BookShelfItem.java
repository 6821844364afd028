/*
 * Holds one shelf row, filled either field by field through setters or from a BookInfo when an
 * online book is added. The BookInfo constructor copies the book's descriptive fields and puts
 * both the reading and the listening position at the book's first chapter. It also gives the row a
 * read time. The four type checks tell book rows apart from the two placeholder tiles. offsetType
 * records which of the two saved positions is the current one.
 */
package com.evveza.adreader.model;

import com.evveza.adreader.bean.book.BookInfo;

import app.landevex.TaskDatabase;

/**
 * One row of the bookshelf: a book with its reading and listening position, or one of the two
 * placeholder rows the shelf adds itself (the ad tile and the "add more" tile). Book rows are
 * stored through TaskDatabase; placeholder rows never are.
 * <p>
 * Chapter ids are global: a book's first chapter has the id bookId + 1, so chapterIndex - bookId
 * is the chapter's number within the book.
 */
public class BookShelfItem {

    /**
     * Book types. 1 and 2 are books (online and local), 3 is the ad tile, 5 is the "add more"
     * tile.
     */
    private static final int TYPE_NET = 1;
    private static final int TYPE_LOCAL = 2;
    private static final int TYPE_AD = 3;
    private static final int TYPE_ADD_MORE = 5;

    /**
     * bookId is the primary key, so a book has one row on the shelf.
     */
    @TaskDatabase.PrimaryKey
    private int bookId; //书籍ID
    private String bookName; //书籍名称
    private String bookCover; //书籍封面
    private String author; //作者
    private String copyrightName; //版权方
    /**
     * These start as empty strings for rows made with the no-argument constructor; the BookInfo
     * constructor replaces them with whatever the info returns, null included.
     */
    private String source = ""; //来源
    private String tips = "";
    /**
     * A row built without setBookType counts as an online book, so a placeholder row must have its
     * type set explicitly.
     */
    private int bookType = TYPE_NET;
    private int chapterCount; //章节数
    /**
     * This holds a global chapter id, not a number within the book. For example, with bookId 300,
     * the value 301 is chapter 1 of that book.
     */
    private int chapterIndex; //当前阅读章节
    private String chapterName; //当前阅读章节名
    private int displayOffset; //阅读位置在章节中的偏移量
    private int dataOffset;
    /**
     * The BookInfo constructor starts this at the same chapter as reading, so both positions agree
     * until one of them moves.
     */
    private int listenChapterIndex; //当前听书章节
    private int listenOffset; //听书位置在章节中的偏移量
    /**
     * Which position was saved last: 1 reading (chapterIndex/displayOffset), 2 listening
     * (listenChapterIndex/listenOffset).
     */
    private int offsetType;
    private int fullFlag; //1 完结
    private boolean update; //有更新
    /**
     * Last read time in epoch seconds. The shelf lists the most recently read book first.
     */
    private int readTimer;
    private int feeState;
    private int readCount;

    /**
     * All fields keep their declared defaults here: online type, empty source and tips, and every
     * number zero.
     */
    public BookShelfItem() {
    }

    /**
     * A new online book at its first chapter (bookId + 1), read now unless the info carries an
     * earlier read time.
     */
    public BookShelfItem(BookInfo info) {
        this.bookId = info.getSiteBookID();
        this.bookName = info.getName();
        this.bookCover = info.getImageUrl();
        this.author = info.getAuthor();
        this.copyrightName = info.getCopyrightName();
        this.source = info.getSource();
        this.tips = info.getTips();
        this.chapterCount = info.getChapterCount();
        this.fullFlag = info.getFullFlag();
        this.bookType = TYPE_NET;
        // The first chapter's id is bookId + 1, so for a book with bookId 300 reading starts at
        // chapter id 301.
        this.chapterIndex = info.getSiteBookID() + 1;
        this.listenChapterIndex = this.chapterIndex;
        // A read time of 0 or less counts as missing. In that case the row is stamped with the
        // current time, which puts a newly added book at the front of the shelf.
        if (info.getReadTimer() > 0) {
            this.readTimer = info.getReadTimer();
        } else {
            refreshReadTime();
        }
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public String getSource() {
        return source;
    }

    public String getTips() {
        return tips;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    /**
     * Each type check compares for one exact value. A bookType outside 1, 2, 3 and 5 makes all
     * four checks return false.
     */
    public boolean isNetType() {
        return bookType == TYPE_NET;
    }

    public boolean isLocal() {
        return bookType == TYPE_LOCAL;
    }

    public boolean isAd() {
        return bookType == TYPE_AD;
    }

    public boolean isAddMore() {
        return bookType == TYPE_ADD_MORE;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public int getListenChapterIndex() {
        return listenChapterIndex;
    }

    public void setListenChapterIndex(int listenChapterIndex) {
        this.listenChapterIndex = listenChapterIndex;
    }

    public int getListenOffset() {
        return listenOffset;
    }

    public void setListenOffset(int listenOffset) {
        this.listenOffset = listenOffset;
    }

    /**
     * A value of 1 selects chapterIndex and displayOffset; a value of 2 selects listenChapterIndex
     * and listenOffset.
     */
    public int getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(int offsetType) {
        this.offsetType = offsetType;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public int getReadTimer() {
        return readTimer;
    }

    public void setReadTimer(int readTimer) {
        this.readTimer = readTimer;
    }

    /**
     * Marks the book as read now, which moves it to the front of the shelf at the next rebuild.
     */
    public void refreshReadTime() {
        // Milliseconds divided by 1000 gives epoch seconds, which are cast to int to match the
        // field and setReadTimer.
        this.readTimer = (int) (System.currentTimeMillis() / 1000);
    }

    public int getFeeState() {
        return feeState;
    }

    public int getReadCount() {
        return readCount;
    }
}
