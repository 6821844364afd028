/*
 * Two hooks keyed by book and chapter id: an int status check and a saved-chapter notice.
 */
package com.evveza.adreader.service.download.book;

public interface ChapterCallback {
    int checkChapterStatus(int bookId, int chapterId);

    void onChapterSaved(int bookId, int chapterId);
}
