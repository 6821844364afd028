/*
 * Holds the state of one book's offline download as a row of TaskDatabase. bookId and bookName
 * have no setters, so they stay fixed once set. Chapter totals, the current chapter and the status
 * can be updated in place before the row is stored again.
 */
package com.evveza.adreader.model;

import app.landevex.TaskDatabase;

/**
 * One offline download task, stored as a row of TaskDatabase. Status: 0 none, 1 waiting,
 * 2 running, 3 paused, 4 failed, 5 finished, 6 deleted.
 */
public class DLBookTask {
    /**
     * Marks bookId as the row key, so there is one task row per book.
     */
    @TaskDatabase.PrimaryKey
    private int bookId;
    private String bookName;
    private int chapterCount;
    private int latestChapterId;
    /**
     * Starts at 0 with either constructor; it is changed only through setCurrentChapterId.
     */
    private int currentChapterId;
    private int status;

    /**
     * Leaves every field at its default, so status is 0 here, not the waiting value the other
     * constructor sets.
     */
    public DLBookTask() {
    }

    public DLBookTask(int bookId, String bookName, int chapterCount, int latestChapterId) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterCount = chapterCount;
        this.latestChapterId = latestChapterId;
        // A new task starts as waiting (1); currentChapterId is left at 0.
        this.status = 1;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getLatestChapterId() {
        return latestChapterId;
    }

    public void setLatestChapterId(int latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public int getCurrentChapterId() {
        return currentChapterId;
    }

    public void setCurrentChapterId(int currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints every field, bookName included even when null.
        return "DLBookTask{bookId=" + bookId + ", bookName=" + bookName + ", chapterCount=" + chapterCount
                + ", latestChapterId=" + latestChapterId + ", currentChapterId=" + currentChapterId
                + ", status=" + status + "}";
    }
}
