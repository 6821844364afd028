/*
 * Holds one book's chapter range, from startChapterId to endChapterId, with the record Id and
 * bookId fields carrying the annotations shown. It is a plain data holder with getters and setters
 * and no checks, so any start and end values are accepted as given.
 */
package com.evveza.adreader.model;

import com.umeng.umzid.pro.av;

public class SuperUnlockRange {
    @av.b
    private int Id;
    @av.a
    private int bookId;
    /**
     * Both chapter bounds default to 0 when the no-argument constructor is used.
     */
    private int startChapterId = 0;
    private int endChapterId = 0;

    public int getBookId() {
        return this.bookId;
    }

    public int getEndChapterId() {
        return this.endChapterId;
    }

    public int getId() {
        return this.Id;
    }

    public int getStartChapterId() {
        return this.startChapterId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setEndChapterId(int endChapterId) {
        this.endChapterId = endChapterId;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public void setStartChapterId(int startChapterId) {
        this.startChapterId = startChapterId;
    }

    public SuperUnlockRange(int bookId, int startChapterId, int endChapterId) {
        this.bookId = bookId;
        this.startChapterId = startChapterId;
        this.endChapterId = endChapterId;
    }

    public SuperUnlockRange() {
    }
}
