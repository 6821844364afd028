/*
 * Extends PageLoader so that each parse, chapter advance or listen advance is followed by
 * downloads through ChapterApi on new threads. A missing chapter is fetched by loadChapter, or by
 * loadChapterAfterBuying when buyState is positive, and is then shown through setCurChapter; a
 * fetched next chapter goes to preloadNextChapter. Results reach the inherited page state on the
 * UI thread when the context is an Activity. loadingChapter, pendingChapterId, buyState and
 * loadState are inherited state shared by these threads and the parent.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ReaderUtils;

import app.landevex.BookCoverCache;

/**
 * Chapter-loading page loader that, after each parse or chapter advance, fetches the chapter
 * itself on a background thread and prefetches its neighbours.
 */
public class BuyingPageFactory extends PageLoader {

    public BuyingPageFactory(Context context, BookShelfItem book, PageLoadListener listener) {
        super(context, book, listener);
    }

    @Override
    protected PageLoadResult advanceChapter(boolean rebuild) {
        // When the parent succeeds only the following chapter is prefetched; otherwise the missing
        // chapter is fetched and shown once it arrives.
        PageLoadResult result = super.advanceChapter(rebuild);
        if (result.success) {
            downloadNextChapter();
            return result;
        }
        // The failed result names the chapter to fetch. rebuild becomes loadChapter's redraw, so a
        // true value only caches the chapter.
        loadChapter(result.chapterId, rebuild);
        return result;
    }

    @Override
    protected boolean hasChapterData3(int chapterId) {
        // Neighbour downloads below are skipped for any chapter this reports as cached for the
        // current book.
        return BookCoverCache.isCached(context, bookItem.getBookId(), chapterId);
    }

    @Override
    protected PageLoadResult parseCurChapter(int chapterId, DLChapterPayInfo payInfo) {
        PageLoadResult result = super.parseCurChapter(chapterId, payInfo);
        if (result.success) {
            // A parsed chapter gets both neighbours prefetched, while advanceChapter prefetches
            // only the next one.
            downloadNextChapter();
            downloadPrevChapter();
        } else if (loadState == 1) {
            // A positive buyState switches to polling up to buyState times; zero or below fetches
            // the chapter once and shows it.
            if (buyState <= 0) {
                loadChapter(chapterId, false);
            } else {
                loadChapterAfterBuying(chapterId);
            }
        }
        return result;
    }

    private void downloadNextChapter() {
        // The id comes from the pages curPages currently holds, so the prefetch follows the
        // chapter just parsed or advanced to.
        int nextId = curPages.getNextChapterId();
        ReaderUtils.logInfo("PageFactory", "loadNextChapter: start download next chapter " + nextId);
        // Zero means there is no next chapter, as ChapterData maps an empty id or "lastpage" to 0.
        if (nextId == 0) {
            return;
        }
        ReaderUtils.logInfo("PageFactory", "loadNextChapter: before start thread " + nextId);
        // A cached chapter starts no thread at all; each uncached call starts its own download
        // thread.
        if (!hasChapterData3(nextId)) {
            new Thread(() -> {
                // Each worker thread prepares a Looper so code inside the loader that needs one on
                // this thread can run.
                Looper.prepare();
                ReaderUtils.logInfo("PageFactory", "loadNextChapter: start download next chapter");
                DLChapterResult chapterResult = ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), nextId, true);
                // Page state is touched on the UI thread when the context is an Activity; any
                // other context runs the callback directly on this worker thread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        switch (chapterResult.code) {
                            // Code 1 is handled without pay info; codes 2 and 4 pass the returned
                            // pay info along; other codes leave the preload untouched.
                            case 1:
                                preloadNextChapter(null);
                                break;
                            case 2:
                            case 4:
                                preloadNextChapter(chapterResult.payInfo);
                                break;
                            default:
                                break;
                        }
                    });
                } else {
                    // Same code mapping as the UI-thread branch, but run directly on the worker
                    // thread; unlisted codes do nothing.
                    switch (chapterResult.code) {
                        case 1:
                            preloadNextChapter(null);
                            break;
                        case 2:
                        case 4:
                            preloadNextChapter(chapterResult.payInfo);
                            break;
                    }
                }
            }).start();
        }
    }

    private void downloadPrevChapter() {
        int preChapId = curPages.getPrevChapterId();
        // Zero means there is no previous chapter, as it does for the next one.
        if (preChapId == 0) {
            return;
        }
        if (!hasChapterData3(preChapId)) {
            new Thread(() -> {
                Looper.prepare();
                // The result is dropped: only the download itself happens, and nothing is
                // preloaded for the previous chapter.
                ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), preChapId, true);
            }).start();
        }
    }

    private void loadChapter(int chapterId, boolean redraw) {
        // Only one foreground load runs at a time; a second request while loadingChapter is set is
        // dropped, not queued.
        if (loadingChapter) {
            return;
        }
        loadingChapter = true;
        // Set together with the flag before the worker starts, so it already names the chapter
        // while the download runs.
        pendingChapterId = chapterId;
        new Thread(() -> {
            //获取章节结果
            Looper.prepare();
            // redraw is passed on as downloadChapter's last argument and also decides below
            // whether the page is switched.
            DLChapterResult loadChapterResult = ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId, redraw);
            // With redraw true the chapter is only fetched and cached, the page is not switched,
            // and loadingChapter is reset right after the fetch.
            if (!redraw) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        //回到主UI线程
                        switch (loadChapterResult.code) {
                            case 1:
                                // Code 1 switches to the chapter with no pay info, and codes 2 and
                                // 4 switch with the returned pay info. Codes other than 0, 1, 2
                                // and 4 only clear the flag.
                                setCurChapter(chapterId, null);
                                break;
                            case 2:
                            case 4:
                                setCurChapter(chapterId, loadChapterResult.payInfo);
                                break;
                            // Code 0 is a failure; NetworkUtils.isConnected() picks the no-network message over the
                            // generic failure message.
                            case 0:
                                if (!NetworkUtils.isConnected()) {
                                    Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        // The flag is cleared only after the UI callback runs, so no new load can
                        // start while the result is still being applied.
                        loadingChapter = false;
                    });
                } else {
                    // Off an Activity the result is applied on this worker thread; creating the
                    // Toast here relies on the Looper prepared at the thread's start.
                    switch (loadChapterResult.code) {
                        case 1:
                            setCurChapter(chapterId, null);
                            break;
                        case 2:
                        case 4:
                            setCurChapter(chapterId, loadChapterResult.payInfo);
                            break;
                        case 0:
                            if (!NetworkUtils.isConnected()) {
                                Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    loadingChapter = false;
                }
            } else {
                // A fetch-only load frees the flag as soon as the download returns, whatever its
                // code.
                loadingChapter = false;
            }
        }).start();

        //接着自动下载上下两章
        new Thread(() -> {
            Looper.prepare();
            // Neighbour ids are bounded by the book id: valid chapters are taken to lie in
            // (bookId, bookId + chapterCount], e.g. bookId 1000 with 50 chapters gives 1001..1050.
            if (!hasChapterData3(chapterId - 1) && chapterId - 1 > bookItem.getBookId()) {
                ReaderUtils.logInfo("PageFactory", "loadChapter: download prev chapter");
                ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId - 1, true);
            }
            // At the last chapter nothing is fetched: with bookId 1000 and 50 chapters, chapterId
            // 1050 gives 1051, which is above the bound of 1050.
            if ((!hasChapterData3(chapterId + 1)) && chapterId + 1 <= bookItem.getBookId() + bookItem.getChapterCount()) {
                ReaderUtils.logInfo("PageFactory", "loadChapter: download next chapter");
                DLChapterResult chapterResult = ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId + 1, true);
                // A fetched next chapter is handed to preloadNextChapter with the same code
                // mapping as downloadNextChapter.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        switch (chapterResult.code) {
                            case 1:
                                preloadNextChapter(null);
                                break;
                            case 2:
                            case 4:
                                preloadNextChapter(chapterResult.payInfo);
                                break;
                            default:
                                break;
                        }
                    });
                } else {
                    switch (chapterResult.code) {
                        case 1:
                            preloadNextChapter(null);
                            break;
                        case 2:
                        case 4:
                            preloadNextChapter(chapterResult.payInfo);
                            break;
                    }
                }
            }
        }).start();

    }

    @Override
    protected PageLoadResult loadNextListenChapter() {
        // The parent decides success; on failure the chapter it names is fetched and switched to
        // once it has downloaded.
        PageLoadResult result = super.loadNextListenChapter();
        if (result.success) {
            // When the current chapter carries pay info, the previous chapter is not prefetched.
            if (!curPages.hasPayInfo()) downloadPrevChapter();
        } else {
            loadChapter(result.chapterId, false);
        }
        return result;
    }

    /**
     * Polls for the chapter after a purchase, up to buyState tries, 500 ms apart.
     */
    private void loadChapterAfterBuying(int chapterId) {
        // Shares the loadingChapter guard with loadChapter, so a poll is skipped while a plain
        // load runs, and the reverse.
        if (loadingChapter) {
            return;
        }
        loadingChapter = true;
        pendingChapterId = chapterId;
        new Thread(() -> {
            Looper.prepare();
            // buyState is both the loop guard and the remaining try count; it is set to 0 on
            // success to end the loop.
            while (buyState > 0) {
                DLChapterResult loadResult = ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId, false);
                ReaderUtils.logInfo("PageFactory", "loadChapterAfterBuying: mBuyingCounter=" + buyState);
                // Any code but 1 counts as a failed try, including 2 and 4, which carry pay info.
                // With buyState 3 there are at most 3 tries and about 1.5 s of sleeping.
                if (loadResult.code != 1) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The count drops only after a failed try, so buyState read elsewhere shows
                    // the tries still left.
                    buyState--;
                } else {
                    buyState = 0;
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            // Only code 1 reaches this branch, so the chapter is always set
                            // without pay info.
                            setCurChapter(chapterId, null);
                        });
                    } else {
                        setCurChapter(chapterId, null);
                    }
                }
            }
            // Reached whether the chapter loaded or the tries ran out.
            loadingChapter = false;
        }).start();
    }
}
