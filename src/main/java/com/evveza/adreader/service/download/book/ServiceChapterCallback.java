package com.evveza.adreader.service.download.book;

import com.evveza.adreader.model.DLBookTask;
import com.evveza.adreader.util.ReaderUtils;

class ServiceChapterCallback implements ChapterCallback {
    final DLBookService service;
    final DLBookTask task;
    /**
     * Holds the chapter count, which notifyProgress uses to space its saves.
     */
    final int chapterIndex;

    ServiceChapterCallback(DLBookService service, DLBookTask task, int chapterCount) {
        this.service = service;
        this.task = task;
        this.chapterIndex = chapterCount;
    }

    @Override
    public void onChapterSaved(int bookId, int chapterId) {
        this.task.setCurrentChapterId(chapterId);
        ReaderUtils.logInfo("DLBookService", "notify: setCurrentChapterId=" + chapterId);
        this.service.notifyProgress(this.task, this.chapterIndex);
    }

    /**
     * Checks are made in order: deleted (4), pause requested (2), chapter already on the device
     * passed over (3), the util check failing (-1), otherwise 0 to continue. The pause comes before
     * the device check because an archive's check names its first chapter, which is then on the
     * device.
     */
    @Override
    public int checkChapterStatus(int bookId, int chapterId) {
        if (this.task.getStatus() == 6) {
            return 4;
        }

        if (service.mPaused) {
            // The pause flag is cleared as it is reported, so one request pauses only one
            // download.
            service.mPaused = false;
            return 2;
        }

        if (!this.service.needsDownload(bookId, chapterId)) {
            // An archive's check names its first chapter, so progress never moves back.
            if (chapterId > task.getCurrentChapterId()) {
                task.setCurrentChapterId(chapterId);
            }
            service.notifyProgress(this.task, this.chapterIndex);
            return 3;
        }

        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            return -1;
        }

        return 0;
    }
}
