/*
 * Holds the fields of a progress answer privately, with no accessors; callers work with whether an
 * instance exists, not with its values.
 */
package com.evveza.adreader.bean.cloudyShelf;

/**
 * One book's reading position on the cloud shelf, as the cloud shelf's progress request answers
 * it; the answer has no data when the cloud shelf does not hold the book. The detail page only
 * asks whether there is one.
 */
public class CloudyBookProgress {
    private int bookId;
    private int chapterId;
    private int offset;
    private String source;
    private String updateTime;
}
