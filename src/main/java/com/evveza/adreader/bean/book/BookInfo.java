/*
 * Mutable carrier of one book's shelf fields: every field has a getter and a setter, so a caller
 * fills only what its source provides and leaves the rest at 0 or null. fullFlag has two setters,
 * one taking an int and one a boolean, and both write the same field.
 */
package com.evveza.adreader.bean.book;

/**
 * A book as it is handed to the shelf: the server's book fields gathered by the caller (detail,
 * store, feed, cloud shelf, history, chapter end) before the shelf turns it into a BookShelfItem.
 */
public class BookInfo {

    private int siteBookID; //书籍ID
    private String name; //书名
    private String imageUrl; //封面地址
    private String author; //作者
    private String copyrightName; //版权方
    private String source; //来源
    private String tips;
    private int chapterCount; //章节数
    /**
     * 1 when the book is finished (完结), else 0.
     */
    private int fullFlag;
    /**
     * Last read time in epoch seconds. 0 means not set, and the shelf then takes the time of the
     * add.
     */
    private int readTimer;

    /**
     * All ints start at 0 and all Strings at null until a setter runs.
     */
    public BookInfo() {
    }

    public int getSiteBookID() {
        return siteBookID;
    }

    public void setSiteBookID(int siteBookID) {
        this.siteBookID = siteBookID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public void setSource(String source) {
        this.source = source;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    /**
     * The same flag as setFullFlag, for callers that hold it as a boolean.
     */
    public void setFinished(boolean finished) {
        // Example: setFinished(true) stores 1, so getFullFlag returns 1; setFinished(false) stores
        // 0 and overwrites any value set before, such as 2 from setFullFlag(2).
        this.fullFlag = finished ? 1 : 0;
    }

    /**
     * Epoch seconds in an int, which can hold values only up to 2147483647 seconds.
     */
    public int getReadTimer() {
        return readTimer;
    }

    public void setReadTimer(int readTimer) {
        this.readTimer = readTimer;
    }
}
