/*
 * Holds the previous, current and next chapters of a book as ChapterData for listening, and moves
 * between them for a player that asks for chapters. loadPageList builds chapters from cached data,
 * or from payInfo for a paywalled chapter. Each move reuses a filled neighbour slot or loads the
 * chapter, then tells PageLoadListener about the new current chapter. preloadNextChapter fills the
 * next slot on a worker thread, and the listen chapter index on bookItem follows the current
 * chapter so saveReadRecord can store and report listening progress. Subclasses decide through
 * hasChapterData3 whether a chapter is available locally.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.fragment.BookShelfFragment;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;

import ad.request.CloudyShelfManager;
import app.landevex.SpeechPrefs;

import java.util.Set;

public abstract class PageLoader {
    /**
     * The three slots are shifted together on every move; a neighbour slot is null until it is
     * preloaded or kept from the last move.
     */
    protected ChapterData curPages;//当前章节
    private ChapterData prevPages;//上一章节
    private ChapterData nextPages;//下一章节

    protected int loadState = 1;//1-无章节数据; 2-加载成功; 3-加载异常; 4-内容为空
    protected int pendingChapterId; //购买成功后加载的章节
    protected int buyState; //购买状态
    protected boolean loadingChapter;//章节加载
    protected BookShelfItem bookItem;
    protected Context context;

    private PageLoadListener listener;


    PageLoader(Context _context, BookShelfItem chapterItem, PageLoadListener pListenr) {
        context = _context;
        bookItem = chapterItem;
        listener = pListenr;
        syncListenChapter();
    }

    abstract protected boolean hasChapterData3(int chapterId);

    /**
     * Current pages count only when they name a next chapter, so at a chapter with next id 0,
     * forward moves and preloads stop.
     */
    private boolean hasCurrentPages() {
        return (curPages != null && curPages.getNextChapterId() > 0);
    }

    private void syncListenChapter() {
        bookItem.getListenChapterIndex();
    }

    /**
     * 根据章节id跳转章节
     */
    public boolean jumpToChapter(int chapterId) {
        // 判断章节目录是否已存在,
        boolean ret = hasChapterData3(chapterId);
        // The network check matters only when the chapter is not cached. True means a load was
        // attempted, not that it succeeded; a failure shows only in loadState and in the missing
        // listener call.
        if (!ret) {
            if (!NetworkUtils.isConnected()) {//网络请求检查
                Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        setCurChapter(chapterId, null);
        return true;
    }


    public boolean gotoNextChapter() {
        DebugLog.logDebugDefault("SpeechLoader gotoNextChapter");
        if (!hasCurrentPages()) {
            return false;
        }
        // Returns true whenever current pages exist, even when the move fails; the listener hears
        // only about successful moves.
        PageLoadResult result = advanceChapter(false);
        if (result.success) {
            if (listener != null) {
                listener.onPagesLoaded(curPages);
            }
        }
        return true;
    }

    public boolean playNextSegment() {
        // Needs a current chapter whose previous chapter id is above 0, because
        // loadNextListenChapter moves to the chapter before the current one.
        if (!hasChapterPages(curPages)) {
            return false;
        }
        PageLoadResult result = loadNextListenChapter();
        if (result.success) {
            if (listener != null) {
                listener.onPagesLoaded(curPages);
            }
        }
        return true;
    }

    public boolean restartListenChapter() {
        // Drops both neighbour slots and rebuilds the current chapter from the book's reading
        // chapter index. The listen index is set to that chapter even if parsing fails.
        prevPages = null;
        nextPages = null;
        PageLoadResult result = parseCurChapter(bookItem.getChapterIndex(), null);
        bookItem.setListenChapterIndex(bookItem.getChapterIndex());
        if (result.success) {
            if (listener != null) {
                listener.onPagesLoaded(curPages);
            }
            return true;
        }
        return false;
    }



    protected PageLoadResult loadNextListenChapter() {
        // The step back happens when the previous slot holds a paywalled chapter or the previous
        // chapter is cached. The old current chapter becomes the next slot, and the previous one
        // is reused or loaded, with no preload started. A successful result carries chapter id 0,
        // and a failed one clears the previous slot and returns its id.
        int prevChapterId = curPages.getPrevChapterId();
        if ((prevPages != null && prevPages.hasPayInfo()) || hasChapterData3(prevChapterId)) {
            bookItem.getListenChapterIndex();
            bookItem.setListenChapterIndex(prevChapterId);

            nextPages = curPages;
            if (prevPages != null) {
                curPages = prevPages;
                prevPages = null;
            } else {
                curPages = loadCurChapter(prevChapterId, null);
            }
            return new PageLoadResult(curPages != null, 0);
        }
        prevPages = null;
        return new PageLoadResult(false, prevChapterId);
    }

    protected void setCurChapter(int chapterId, DLChapterPayInfo payInfo) {
        // All three slots are cleared first so that nothing loaded for the old chapter is reused.
        // A preload still running is dropped by its owner check, and the listen index moves only
        // if the chapter loads.
        curPages = null;
        prevPages = null;
        nextPages = null;
        PageLoadResult result = parseCurChapter(chapterId, payInfo);
        if (result.success) {
            bookItem.setListenChapterIndex(chapterId);
            if (listener != null) {
                listener.onPagesLoaded(curPages);
            }
        }
    }


    /**
     * Synchronized so that a preload on a worker thread and a load on the UI thread build chapters
     * one at a time. Null means the chapter is neither cached nor given payInfo, or
     * ChapterData.loadContent failed.
     */
    private synchronized ChapterData loadPageList(int chapterId, DLChapterPayInfo payInfo) {
        ReaderUtils.logInfo("PageLoader", "loadPageList: start chapterId=" + chapterId);
        if (!hasChapterData3(chapterId) && payInfo == null) {
            ReaderUtils.logInfo("PageLoader", "loadPageList: has no ChapterData:" + chapterId);
            return null;
        }
        ChapterData pages = new ChapterData();
        boolean ret = pages.loadContent(context, bookItem.getBookId(), chapterId, payInfo);
        if (!ret) {
            ReaderUtils.logInfo("PageLoader", "loadPageList: fail to load chapter:" + chapterId);
            return null;
        }
        return pages;
    }

    protected PageLoader.PageLoadResult parseCurChapter(int chapterId, DLChapterPayInfo payInfo) {
        DebugLog.logDebugDefault("parseCurChapter chapterId:" + chapterId);
        // A chapter that carries pay info starts no preload of its successor.
        curPages = loadCurChapter(chapterId, payInfo);
        if (curPages != null) {
            if (!curPages.hasPayInfo()) {
                preloadNextChapter(null);
            }
        }
        return new PageLoadResult(curPages != null, chapterId);
    }



    private boolean hasChapterPages(ChapterData pages) {
        // Counterpart of hasCurrentPages: pages count only when a chapter before them exists.
        return (pages != null && pages.getPrevChapterId() > 0);
    }

    public void saveReadRecord(int endOffset) {
        // 设置当前听的阅读位点,这里是根据播放进度保存的
        bookItem.setListenOffset(endOffset);
        bookItem.setOffsetType(2);
        // The shelf refresh is skipped when the application has no main activity. The history
        // record still stores the listen chapter and offset rather than the reading ones.
        MainActivity activity = ((EvveZaApplication) context.getApplicationContext()).getMainActivity();
        if (activity != null) {
            BookShelfFragment shelfView = activity.bookShelfView();
            if (shelfView != null) {
                shelfView.refreshBookReadProgress(bookItem, true);
            } else {
                ReaderUtils.logInfo("PageLoader", "saveRecord: shelfView is null: " + bookItem.getBookId());
            }
        }
        BookReadHistoryItem historyItem = new BookReadHistoryItem(bookItem);
        historyItem.setChapterIndex(bookItem.getListenChapterIndex());
        historyItem.setDisplayOffset(bookItem.getListenOffset());
        BookReadHistoryEngine readHistoryEngine = new BookReadHistoryEngine(context);
        readHistoryEngine.save(historyItem);

        // 有新的进度时才向服务器报告进度
        // 没有阅读进度的本地先记录,有足够的进度了再向服务器报告
        // 获取被报告的bookId
        Set<String> books = SpeechPrefs.getReportedBookIds(context);
        // Progress is reported when the book id is not yet in the reported set, or when the listen
        // chapter is at least 5 past the book id. With bookId 1000, listen chapter 1005 is
        // reported again but 1003 is not. A null set means no report, and the callback adds the id
        // to the set whatever the response code.
        if (books != null &&
                (!books.contains("" + bookItem.getBookId())
                        || bookItem.getListenChapterIndex() - bookItem.getBookId() >= 5)) {
            CloudyBookReportBean bookReportBean = new CloudyBookReportBean(bookItem);
            // 向后台报告是何时正在读的哪一章节
            new Thread(() -> {
                Looper.prepare();
                CloudyShelfManager.getInstance().updateCloudyShelf(((EvveZaApplication) context.getApplicationContext()).getMainActivity(), bookReportBean,
                        bookItem.getBookId(),
                        bookItem.getListenChapterIndex(),
                        bookItem.getListenOffset(),
                        TimeUtils.millis2String(System.currentTimeMillis()),
                        bookItem.getSource(),
                        (responseCode, response) -> {
                            DebugLog.logDebugDefault("addToCloudyShelf responseCode:" + responseCode);
                            SpeechPrefs.addReportedBookId(context, bookReportBean.getBookId());
                        }
                );
            }).start();
        }
        ReaderUtils.logInfo("PageLoader", "saveRecord: bookId=" + bookItem.getBookId()
                + " chapterId=" + bookItem.getListenChapterIndex());
    }

    public void onBuySucceed() {
        ReaderUtils.logInfo("PageLoader", "buySucceed: " + pendingChapterId);
        DebugLog.logDebugDefault("20200418 SpeechLoader buyBookSucceed");
        // buyState 6 records that the purchase is done; the chapter on the paywall (a preloaded
        // one leaves pendingChapterId unset) is then rebuilt from scratch.
        buyState = 6;
        setCurChapter(curPages != null && curPages.hasPayInfo() ? curPages.getChapterId() : pendingChapterId, null);
    }

    /**
     * 具体章节的处理 逻辑
     * 功能描述 根据 chapterId 去生成 ChapterData
     */
    private ChapterData loadCurChapter(int chapterId, DLChapterPayInfo payInfo) {
        // An exception leaves loadState 3. If loadPageList itself threw, the return is null, which
        // callers treat as failure.
        ChapterData pages = null;
        try {
            ReaderUtils.logInfo("PageLoader", "processLoadCurChapter: chapterId=" + chapterId);
            //载入列表
            pages = loadPageList(chapterId, payInfo);
            if (pages != null) {
                if (TextUtils.isEmpty(pages.getContent())) {
                    //内容为空
                    loadState = 4;
                } else {
                    //章节获取成功
                    loadState = 2;
                }
            } else {
                loadState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //异常
            loadState = 3;
        }
        return pages;
    }



    protected PageLoader.PageLoadResult advanceChapter(boolean fromRestore) {
        // Moves forward when the next slot holds a paywalled chapter or the next chapter is
        // cached. The old current chapter becomes the previous slot, and the next one is reused or
        // loaded. Its own successor is then preloaded unless it carries pay info.
        int nextChapterId = curPages.getNextChapterId();
        if ((nextPages != null && nextPages.hasPayInfo()) || hasChapterData3(nextChapterId)) {
            bookItem.getListenChapterIndex();
            bookItem.setListenChapterIndex(nextChapterId);

            prevPages = curPages;
            if (nextPages != null) {
                curPages = nextPages;
                nextPages = null;
            } else {
                curPages = loadCurChapter(nextChapterId, null);
            }
            if (curPages != null) {
                if (!curPages.hasPayInfo()) {
                    preloadNextChapter(null);
                }
            }
            return new PageLoader.PageLoadResult(curPages != null, nextChapterId);
        }
        // A failed move clears the next slot and returns the id that could not be opened.
        nextPages = null;
        return new PageLoader.PageLoadResult(false, nextChapterId);
    }


    /**
     * 预加载下一章节
     */
    protected void preloadNextChapter(DLChapterPayInfo payInfo) {
        // Without payInfo, the successor of curPages is preloaded only when it exists and is
        // cached; with payInfo, the chapter named there is built from it. A next slot that is
        // already filled is kept.
        int nextChapterId = 0;
        if (payInfo == null) {
            if (curPages == null) {
                return;
            }
            nextChapterId = curPages.getNextChapterId();
            if (!hasCurrentPages() || !hasChapterData3(nextChapterId)) {
                ReaderUtils.logInfo("PageLoader", "preloadNextChapter: nextChapterId=" + nextChapterId
                        + " hasChapterData(nextChapterId)=" + hasChapterData3(nextChapterId));
                return;
            }
        } else {
            nextChapterId = payInfo.getChapterId();
        }
        if (nextPages != null) {
            return;
        }
        // The chapter id and the current pages are captured so that the result can be checked
        // against curPages when the thread finishes.
        int preloadCCID = nextChapterId;
        ChapterData ownerPages = curPages;
        new Thread(() -> {
            Looper.prepare();
            ChapterData pages = loadPageList(preloadCCID, payInfo);
            // 预加载可能出现pages == null或者getNextChapterId() == 0的情况
            if (pages != null && pages.getNextChapterId() == 0) {
                // 重新提交一个章节下载请求
                ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), "", preloadCCID, true, true);
                // When the loaded chapter names no next chapter, it is downloaded again through
                // ChapterApi and rebuilt once. The second result is used even if it is null or
                // still has next id 0.
                pages = loadPageList(preloadCCID, payInfo);
            }
            if (context instanceof Activity) {
                ChapterData finalPages = pages;
                ((Activity) context).runOnUiThread(() -> {
                    // The slot is written only if curPages is still the same object as when the
                    // preload began, so a preload that finishes after a move or setCurChapter
                    // cannot attach to the wrong chapter. With an Activity context the write runs
                    // on the UI thread; otherwise it runs on the worker thread.
                    if (curPages == ownerPages) {
                        nextPages = finalPages;
                    }
                });
            } else if (curPages == ownerPages) {
                nextPages = pages;
            }
        }).start();
    }



    /**
     * chapterId holds the target chapter for advanceChapter and parseCurChapter. A failed backward
     * move gives the previous chapter id, and a successful one gives 0.
     */
    static class PageLoadResult {
        boolean success;
        int chapterId;

        PageLoadResult(boolean pSuc, int failChapterId) {
            success = pSuc;
            chapterId = failChapterId;
        }
    }

    public interface PageLoadListener {
    public void onPagesLoaded(ChapterData pages);
    }
}
