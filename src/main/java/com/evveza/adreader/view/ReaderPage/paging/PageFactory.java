/*
 * Drives chapter loading for the paged reader on top of state inherited from BasePageLoader, such
 * as currentChapter, book, loadState, payState and pendingFlag. When a chapter switch or
 * current-chapter load in the superclass fails, it downloads the chapter through ChapterApi on a
 * worker thread and hands the result to loadChapterAtOffset on the UI thread. When the load
 * succeeds, it fetches neighbouring chapters missing from BookCoverCache so later flips find them
 * locally. pendingFlag lets only one foreground load run at a time, and after a purchase the
 * chapter is polled until the download succeeds or payState runs out.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ReaderUtils;

import app.landevex.BookCoverCache;

public class PageFactory extends BasePageLoader {

    public PageFactory(PageView pageView,
                       ViewGroup rootContainer, ViewGroup adBannerRootContainer, ViewGroup neiAdContainer, ViewGroup headerContainer, ViewGroup footerContainer, View noADTipMsgRoot, View loadingRoot, ImageView loadingFailIv, ImageView progressNoPb, BookShelfItem bookItem) {
        super(pageView,rootContainer, adBannerRootContainer, neiAdContainer, headerContainer, footerContainer,noADTipMsgRoot,loadingRoot,loadingFailIv,progressNoPb, bookItem);
    }

    /**
     * Fetches the chapter after currentChapter only when it is not cached, then asks
     * preloadNextChapter on the UI thread to build it. A next id of 0 means there is no next
     * chapter, and an already cached chapter is left alone here.
     */
    private void checkPageReady() {
        int nextChapterId = currentChapter.getNextChapterId();
        ReaderUtils.logInfo("PageFactory", "loadNextChapter: start download next chapter " + nextChapterId);
        if (nextChapterId == 0) {
            return;
        }
        ReaderUtils.logInfo("PageFactory", "loadNextChapter: before start thread " + nextChapterId);
        // 判断章节目录是否已存在,
        boolean ret = hasChapterData(nextChapterId);
        if (!ret) {
            new Thread(() -> {
                // Prepares a Looper for this worker thread, which Android needs before any Handler
                // can be created on it.
                Looper.prepare();

                ReaderUtils.logInfo("PageFactory", "loadNextChapter: start download next chapter");
                // The download blocks this worker thread, and the result is handled on the UI
                // thread because it touches reader state. Code 1 preloads from the local copy.
                // Codes 2 and 4 pass the returned payInfo so the chapter can be built without
                // cached text. Code 3 and any other code do nothing.
                DLChapterResult result = ChapterApi.instance().downloadChapter(context, book.getBookId(), book.getBookName(), nextChapterId, true);
                ((Activity) context).runOnUiThread(() -> {
                    switch (result.code) {
                        case 1:
                            // 加载成功,缓存章节
                            preloadNextChapter((DLChapterPayInfo) null);
                            break;
                        case 2:
                            preloadNextChapter(result.payInfo);
                            break;
                        case 3:
                            break;
                        case 4:
                            preloadNextChapter(result.payInfo);
                            break;
                    }
                });
            }).start();
        }
    }

    /**
     * Downloads the chapter before currentChapter into the cache when it is missing. Nothing is
     * shown or preloaded, so a later backward flip simply finds it locally; id 0 means there is no
     * previous chapter.
     */
    private void shiftToPrevChapter() {
        int prevChapterId = currentChapter.getPrevChapterId();
        if (prevChapterId == 0) {
            return;
        }
        boolean ret = hasChapterData(prevChapterId);
        if (!ret) {
            new Thread(() -> {
                Looper.prepare();
                ChapterApi.instance().downloadChapter(context, book.getBookId(), book.getBookName(), prevChapterId, true);
            }).start();
        }
    }


    // 章节变化时的操作
    @Override
    ChapterSwitchResult switchChapterToPrev(boolean fromRestore, boolean lastPage) {
        // On success, the new chapter's own predecessor is fetched unless the chapter carries pay
        // info. On failure, result.chapterId names the chapter to download, and lastPage becomes
        // page index -1, which loadChapter turns into gotoEndPage so the reader lands on that
        // chapter's last page.
        ChapterSwitchResult result = super.switchChapterToPrev(fromRestore,lastPage);
        if (result.success) {
            if (!currentChapter.hasPayInfo()) {
                shiftToPrevChapter();
            }
        } else {
            int pageIndex = lastPage ? -1 : 0;
            loadChapter(result.chapterId, pageIndex, 0, fromRestore);
        }
        return result;
    }



    @Override
    ChapterSwitchResult loadCurChapter(int chapterId, int pageIndex, int displayOffset, DLChapterPayInfo payInfo) {
        // Only loadState 1 (no chapter data) triggers a fetch; other failure states are returned
        // as they are. A positive payState means a purchase is under way, so the chapter is polled
        // through loadChapterAfterBuying instead of being fetched once.
        ChapterSwitchResult result = super.loadCurChapter(chapterId, pageIndex, displayOffset, payInfo);
        if (result.success) {
            checkPageReady();
            shiftToPrevChapter();
        } else {
            if (loadState == 1) {
                // 加载
                if (payState <= 0) {
                    loadChapter(chapterId, pageIndex, displayOffset, false);
                } else {
                    loadChapterAfterBuying(chapterId, pageIndex, displayOffset);
                }
            }
        }
        return result;
    }


    @Override
    protected boolean hasChapterData(int chapterId) {
        // A chapter counts as present unless BookCoverCache reports it missing for this book.
        return !BookCoverCache.isChapterMissing(context, book.getBookId(), chapterId);
    }

    // 载购买后的章节内容
    private void loadChapterAfterBuying(int chapterId, int pageIndex, int displayOffset) {
        // 如果正在加载则放弃
        if (pendingFlag) {
            return;
        } else {
            pendingFlag = true;
        }
        // This method shares pendingFlag with loadChapter, so a purchase poll and a normal load
        // never run together. Here the flags are cleared on the worker thread once polling ends.
        this.chapterId = chapterId;
        gotoEndPage = (pageIndex == -1);
        new Thread(() -> {
            Looper.prepare();
            // Polls the download until it succeeds or payState counts down to 0, sleeping 500 ms
            // after each failed attempt; payState 4 allows at most 4 attempts over about 2
            // seconds. Success sets payState to 0, which ends the loop, and shows the chapter at
            // the requested page and offset.
            while (payState > 0) {
                DLChapterResult result = ChapterApi.instance().downloadChapter(context, book.getBookId(), book.getBookName(), chapterId, false);
                ReaderUtils.logInfo("PageFactory", "loadChapterAfterBuying: mBuyingCounter=" + payState);
                if (result.code == 1) {
                    payState = 0;
                    ((Activity) context).runOnUiThread(() -> loadChapterAtOffset(chapterId, pageIndex, displayOffset, null));
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    payState--;
                }
            }

            pendingFlag = false;
            gotoEndPage = false;
        }).start();

    }

    // 章节变化时的操作
    @Override
    ChapterSwitchResult switchChapterToNext(boolean fromRestore) {
        // A successful forward switch prefetches the following chapter. A failed one downloads
        // result.chapterId and opens it at its first page.
        ChapterSwitchResult result = super.switchChapterToNext(fromRestore);
        if (result.success) {
            checkPageReady();
        } else {
            loadChapter(result.chapterId, 0, 0, fromRestore);
        }
        return result;
    }

    /**
     * 根据章节id跳转章节
     */
    private void loadChapter(int chapterId, int pageIndex, int displayOffset, boolean fromRestore) {
        // 如果正在加载则放弃
        if (pendingFlag) {
            return;
        } else {
            pendingFlag = true;
        }
        // The target id and the end-page wish are stored before the thread starts; the UI callback
        // resets both flags.
        this.chapterId = chapterId;
        gotoEndPage = (pageIndex == -1);
        // 调用异步进行预加载加载章节
        ReaderUtils.logInfo("PageFactory", "loadChapter: chapterId=" + chapterId + "bookId=" + book.getBookId());
        new Thread(() -> {
            Looper.prepare();
            DLChapterResult result = ChapterApi.instance().downloadChapter(context, book.getBookId(), book.getBookName(), chapterId, fromRestore);
            // With fromRestore the chapter is only downloaded into the cache and no UI step runs.
            // Otherwise code 0 shows a no-network or fetch-failed toast depending on connectivity,
            // code 1 opens the requested page and offset, codes 2 and 4 open the first page with
            // the returned payInfo, and code 3 shows nothing.
            if (!fromRestore) {
                ((Activity) context).runOnUiThread(() -> {
                    switch (result.code) {
                        case 0:
                            if (!NetworkUtils.isConnected()) {
                                Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                          break;
                        case 1:
                            // 加载成功,缓存章节
                            loadChapterAtOffset(chapterId, pageIndex, displayOffset, null);
                            break;
                        case 2:
                            loadChapterAtOffset(chapterId, 0, 0, result.payInfo);
                            break;
                        case 3:
                            break;
                        case 4:
                            loadChapterAtOffset(chapterId, 0, 0, result.payInfo);
                            break;
                    }
                    pendingFlag = false;
                    gotoEndPage = false;
                });
            }
        }).start();
        // 加载上一章还有下一章
        new Thread(() -> {
            Looper.prepare();
            boolean ret;
            // Neighbours are taken as chapterId minus and plus one, because chapter ids run on
            // from the book id. The previous chapter is fetched only when its id is above the book
            // id, and the next only up to bookId + chapterCount. With bookId 1000 and 50 chapters,
            // loading 1001 skips 1000, and loading 1050 fetches no 1051.
            int prevChapterId = chapterId - 1;
            // 向前加载
            ret = hasChapterData(prevChapterId);
            if (!ret && prevChapterId > book.getBookId()) {
                ReaderUtils.logInfo("PageFactory", "loadChapter: download prev chapter");
                // 加载上一章节
                ChapterApi.instance().downloadChapter(context, book.getBookId(), book.getBookName(), prevChapterId, true);
            }
            // 向后加载
            int nextChapterId = chapterId + 1;
            ret = hasChapterData(nextChapterId);
            if (!ret && nextChapterId <= book.getBookId() + book.getChapterCount()) {
                ReaderUtils.logInfo("PageFactory", "loadChapter: download next chapter");
                // 加载下一章
                DLChapterResult result = ChapterApi.instance().downloadChapter(context, book.getBookId(), book.getBookName(), nextChapterId, true);
                ((Activity) context).runOnUiThread(() -> {
                    switch (result.code) {
                        case 1:
                            // 加载成功,缓存章节
                            preloadNextChapter((DLChapterPayInfo) null);
                            break;
                        case 2:
                            preloadNextChapter(result.payInfo);
                            break;
                        case 3:
                            break;
                        case 4:
                            preloadNextChapter(result.payInfo);
                            break;
                    }
                });
            }
        }).start();
    }
}
