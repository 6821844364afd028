/*
 * Immutable bundle that carries a chapter's pay info together with its title, book id and chapter
 * id as one value; every field is set once in the constructor and then only read through getters.
 */
package com.evveza.adreader.view.ReadPage.paging;

import com.evveza.adreader.bean.chapter.DLChapterPayInfo;

/**
 * What the listening page's paywall shows: a chapter's pay info with its book, id and title.
 */
public class ChapterPayParams {
    /**
     * Stored as given, null included, since the constructor checks nothing.
     */
    private final DLChapterPayInfo chapterPayInfo;
    private final String title;
    private final int bookId;
    private final int chapterId;

    public ChapterPayParams(DLChapterPayInfo chapterPayInfo, String title, int bookId, int chapterId) {
        this.chapterPayInfo = chapterPayInfo;
        this.title = title;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public DLChapterPayInfo getChapterPayInfo() {
        return chapterPayInfo;
    }

    public String getTitle() {
        return title;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }
}
