/*
 * Mutable record of one chapter, reused for list entries, batch entries and single downloads, so
 * fields an answer lacks are left at their Java defaults (0, false or null); only the two ids and
 * the next link can be set after parsing.
 */
package com.evveza.adreader.bean.chapter;

/**
 * One chapter as the server lists it: in the chapter list, in a batch, or as the answer to a
 * chapter download (then with the contentUrl of its text). previousChapterId / nextChapterId are
 * ids as text; "lastpage" as the next id marks the book's newest chapter.
 */
public class ChapterInfo {
    private int chapterID;
    private int bookID;
    private String chapterName;
    private String contentUrl;
    /**
     * Kept as strings, not ints, because the next id can hold the marker "lastpage" instead of a
     * number.
     */
    private String previousChapterId;
    private String nextChapterId;
    private int chapterCount;
    private boolean isVipChapter;
    /**
     * 1 when the user may not read the chapter yet.
     */
    private int isLocked;
    /**
     * 1 when the book has paid chapters.
     */
    private int isFee;
    private int isSuperUnlock;
    private int unlockPer;
    /**
     * Digest of the chapter's text; a changed digest means the chapter changed.
     */
    private String digest;

    public int getChapterID() {
        return chapterID;
    }

    public void setChapterID(int chapterID) {
        this.chapterID = chapterID;
    }

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getPreviousChapterId() {
        return previousChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    /**
     * Only this link and the two ids have setters, so code can rewrite the chain, for example mark
     * a chapter as the last with "lastpage".
     */
    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public boolean isVipChapter() {
        return isVipChapter;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public int getIsFee() {
        return isFee;
    }

    public int getIsSuperUnlock() {
        return isSuperUnlock;
    }

    public int getUnlockPer() {
        return unlockPer;
    }

    public String getDigest() {
        return digest;
    }
}
