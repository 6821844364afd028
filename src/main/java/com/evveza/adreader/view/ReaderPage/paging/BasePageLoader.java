/*
 * Drives a paged book reader: each chapter's text is turned into a list of page states by the text
 * engine, and a window of previous, current and next chapters with their page lists is kept while
 * a current-page pointer moves through them on each flip. Around the text pages it adds a cover
 * page to a chapter with no previous chapter, marks paying pages, turns the last page into a
 * recommendation page and inserts screen-ad pages at an interval that the ad manager supplies.
 * drawCurPageBitmap and drawPageBitmap render pages into pageView's ring of snapshots, drawing the
 * neighbours on a worker thread. processStaticDisplay then shows the overlay view that matches the
 * settled page. The Context of pageView must implement PageCallback, and subclasses supply
 * hasChapterData.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evveza.adreader.view.ReaderPage.BookCoverForReader;
import com.evveza.adreader.view.ReaderPage.animation.PageSnapshot;
import com.evveza.adreaderwp.R;

import lib.reader.app.base.ad.screen.AdScreenManager;
import app.reader.bookmark.MarkEngine;
import ad.request.CloudyShelfManager;
import app.landevex.SpeechPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BasePageLoader {

    protected Context context;
    protected BookShelfItem book;
    /**
     * Volatile because closeBook sets it to null, and drawPageBitmap and loadPageList, which can
     * run on worker threads, check it for null before using it.
     */
    private volatile TxtEngine textEngine;
    protected PageView pageView;
    private ViewGroup backgroundView;
    private BookCoverForReader bookCoverView;
    private View scrollingBgView;
    private ImageView headerImageView;
    private ImageView tailImageView;
    private ViewGroup adContainer;
    private PayingView payingView;
    private RecomView recommendView;
    private View foregroundView;
    private MarkEngine bookmarkManager;


    /**
     * Set once a chapter has loaded. setChapterAndPage rebuilds the page lists only after this is
     * set, and loadChapterAtOffset starts chapter ads only on the load that first sets it.
     */
    protected boolean chapterLoaded;
    protected boolean pendingFlag;
    /**
     * Set by loadCurPageList: 2 after a non-empty page list, 4 after an empty one (a blank
     * placeholder page is added), 1 when no list came back and 3 after an exception. Only 2 lets
     * flips move inside the current list, and checkPageReady refuses flips while it is 6 or 7.
     */
    protected int loadState = 1;

    private PageCallback callback;
    /**
     * Filled from the current chapter when a paying page is drawn, so that buySucceed reloads the
     * chapter that was just bought.
     */
    protected int chapterId;
    /**
     * Holds the book's chapter index from before the last chapter switch, while
     * book.getChapterIndex() holds the current one. cancelFlip compares the two to tell whether
     * the cancelled flip crossed into a later or an earlier chapter.
     */
    protected int chapterIndex = 0;
    /**
     * The three-chapter window. A chapter and its page list always move together between the prev,
     * current and next slots. The next slot is also filled asynchronously by preloadNextChapter on
     * the UI thread.
     */
    private ChapterData prevChapter;
    protected ChapterData currentChapter;
    private ChapterData nextChapter;
    private List<PageBuildState> prevPageList;
    private volatile List<PageBuildState> curPageList;
    private List<PageBuildState> nextPageList;
    /**
     * adReloadPointer counts text-page flips since the last ad page: +1 forward, -1 backward and
     * reset to 0 on landing on an ad page. lastAdReloadPointer keeps the value from before the
     * latest flip so that cancelFlip can restore it.
     */
    private int lastAdReloadPointer;
    private int adReloadPointer;
    /**
     * Running count of text pages that fillScreenAd has passed. It carries over between chapters,
     * so ad spacing continues across chapter boundaries instead of restarting.
     */
    private int adPageCounter = 0;
    private boolean isCanceled = false;
    private PageBuildState curPage;
    /**
     * The page shown before the latest flip. cancelFlip restores it when the cancelled flip stayed
     * inside the current chapter.
     */
    private PageBuildState previousPage;

    /**
     * When true, buySucceed reloads the bought chapter with displayOffset -1 instead of 0.
     */
    protected boolean gotoEndPage;

    protected int payState;
    /**
     * naturalState and the two offsets are set by gotoNaturalPage. While naturalState is 2, that
     * method moves the shown page to the given offset, and every user flip or jump drops 2 back to
     * 1. The offset range is passed to drawPageContent on every text draw.
     */
    private int naturalState;
    private int naturalStartOffset;
    private int naturalEndOffset;

    private AdScreenManager adManager;
    /**
     * Mode 4 is the scrolling mode: the ad callback reports it as scroll flip mode, no screen-ad
     * pages are inserted, and the overlay views are sized to the content area instead of the full
     * screen.
     */
    private int flipMode;

    /**
     * The casts require particular view types: bookCoverView must be a BookCoverForReader,
     * payingView a PayingView, recommendView a RecomView, and the Context of pageView must
     * implement PageCallback. Otherwise construction fails with a ClassCastException.
     */
    BasePageLoader(PageView pageView, ViewGroup backgroundView,
                   ViewGroup bookCoverView,
                   ViewGroup adContainer,
                   ViewGroup payingView,
                   ViewGroup recommendView,
                   View scrollingBg,
                   View foregroundView,
                   ImageView headerImageView,
                   ImageView tailImageView,
                   BookShelfItem book) {
        this.pageView = pageView;
        this.backgroundView = backgroundView;
        this.bookCoverView = (BookCoverForReader) bookCoverView;
        this.scrollingBgView = scrollingBg;
        this.headerImageView = headerImageView;
        this.tailImageView = tailImageView;
        this.adContainer = adContainer;
        this.payingView = (PayingView) payingView;
        this.recommendView = (RecomView) recommendView;
        this.foregroundView = foregroundView;

        this.context = pageView.getContext();
        this.callback = (PageCallback) context;
        this.book = book;

        this.textEngine = new TxtEngine(context);

        // The overlays forward their touches to pageView, so flip gestures keep working while an
        // ad, cover, paying or recommend view covers the page.
        this.adContainer.setOnTouchListener(pageView);
        this.bookCoverView.setOnTouchListener(pageView);
        this.payingView.setOnTouchListener(pageView);
        this.recommendView.setOnTouchListener(pageView);

        // initPageView and prepareBook run before adManager is created, so neither may touch
        // adManager. initPageView also sees flipMode at its default of 0 here.
        initPageView();

        prepareBook();

        adManager = new AdScreenManager();

        adManager.attach(this.adContainer, new AdScreenManager.Callback() {
            @Override
            public void onAdShowFailed() {
                clearAdFromPageLists();
                BasePageLoader.this.pageView.clearPages();
                if ( BasePageLoader.this.pageView.getVisibility() != View.VISIBLE ) {
                    BasePageLoader.this.pageView.setVisibility(View.VISIBLE);
                }
                BasePageLoader.this.pageView.drawCurrentPage(false);
            }

            @Override
            public void onAdShowPreFinished() {
                // Called as an ad is about to finish. Ad pages are inserted into the current
                // chapter from the current position onward, unless this chapter was already
                // filled.
                if (curPageList == null || curPage == null) {
                    return;
                }

                if ( currentChapter.isFillAd() ) {
                    ReaderUtils.logInfo("PageLoader", "adShowPreFinished: mCurChapter.isFillAd is true", new Object[0]);
                    return;
                }

                // Pages before curPage.position are copied unchanged, so nothing changes behind
                // the reader. The old list is cleared before it is replaced, so any other holder
                // of it sees an empty list.
                FilledPageList filled = fillScreenAd(currentChapter, curPageList, curPage.position, adPageCounter);
                if (filled != null) {
                    curPageList.clear();
                    curPageList = filled.pageList;
                    adPageCounter = filled.adCounter;

                    currentChapter.setFillAd(true);

                }
            }

            @Override
            public void onReadPageScreenHide() {
                ReaderUtils.logInfo("PageLoader", "adReadPageScreenHide", new Object[0]);
            }

            @Override
            public boolean isScrollFlipMode() {
                // flipMode 4 is the scroll mode referred to elsewhere in this class.
                return flipMode == 4;
            }
        });

        this.recommendView.setAdRewardVideo(adManager.getRewardVideo());
        adManager.getRewardVideo().preLoad(false);

    }

    /**
     * Gate for both flip directions. It refuses when no chapter, list or page is loaded, or while
     * loadState is 6 or 7. As a side effect it turns the exception state 3 back into 1.
     */
    private boolean checkPageReady() {
        if (currentChapter == null || curPageList == null || curPage == null ||
                loadState == 7 || loadState == 6)
            return false;
        if (loadState == 3) {
            loadState = 1;
        }
        return true;
    }


    /**
     * Undoes a forward chapter switch without reloading anything. The swap puts back the chapter
     * index from before the switch and keeps the other one in chapterIndex. The lists and chapters
     * rotate one slot toward next, and the reader lands on the last page of the restored chapter.
     */
    private void shiftToPrevChapter() {
        int t = chapterIndex;
        chapterIndex = book.getChapterIndex();
        book.setChapterIndex(t);

        nextPageList = curPageList;
        curPageList = prevPageList;
        prevPageList = null;

        nextChapter = currentChapter;
        currentChapter = prevChapter;
        prevChapter = null;

        curPage = getLastPage();
        previousPage = null;

    }

    /**
     * Mirror of shiftToPrevChapter. The lists rotate one slot toward prev, and the reader lands on
     * position 0 of the restored next chapter.
     */
    private void shiftToNextChapter() {
        int t = chapterIndex;
        chapterIndex = book.getChapterIndex();
        book.setChapterIndex(t);

        prevPageList = curPageList;
        curPageList = nextPageList;
        nextPageList = null;

        prevChapter = currentChapter;
        currentChapter = nextChapter;
        nextChapter = null;

        curPage = getPageAt(0);
        previousPage = null;
    }

    /**
     * Does nothing unless at least one chapter in the window has ad pages. Otherwise it resets all
     * ad counters, clears the ad manager, and rebuilds each list without type-2 pages, renumbering
     * positions from 0 so that position keeps matching the list index.
     */
    private void clearAdFromPageLists() {
        boolean  adFilledCurChapter = false;
        boolean  adFilledPrevChapter = false;
        boolean  adFilledNextChapter = false;

        if (currentChapter != null && currentChapter.isFillAd()) {
            adFilledCurChapter = true;
        }

        if (prevChapter != null && prevChapter.isFillAd()) {
            adFilledPrevChapter = true;
        }

        if (nextChapter != null && nextChapter.isFillAd()) {
            adFilledNextChapter = true;
        }

        if (!(adFilledCurChapter || adFilledPrevChapter || adFilledNextChapter)) {
            return;
        }

        adPageCounter = 0;
        adReloadPointer = 0;
        lastAdReloadPointer = 0;

        if (adManager != null) {
            adManager.clearAds();
        }

        ReaderUtils.logInfo("PageLoader", "clearScreenAdFromPageList: start", new Object[0]);

        if (curPageList != null) {
            List<PageBuildState> list = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < curPageList.size(); i++) {
                PageBuildState page = curPageList.get(i);
                if (page.type != 2) {
                    page.position = index++;
                    list.add(page);

                    // An inserted ad page copies the offset of the page it precedes. A reader
                    // resting on an ad page therefore ends up on the text page that followed it.
                    // For example, an ad before a page at offset 3400 has offset 3400 as well.
                    if (page.offset == curPage.offset) {
                        curPage = page;
                    }
                }
            }

            curPageList.clear();
            curPageList = list;

            currentChapter.setFillAd(false);
        }

        if (prevPageList != null) {
            List<PageBuildState> list = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < prevPageList.size(); i++) {
                PageBuildState page = prevPageList.get(i);
                if (page.type != 2) {
                    page.position = index ++;
                    list.add(page);
                }
            }

            prevPageList.clear();
            prevPageList = list;

            prevChapter.setFillAd(false);
        }

        if (nextPageList != null) {
            List<PageBuildState> list = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < nextPageList.size(); i++) {
                PageBuildState page = nextPageList.get(i);
                if (page.type != 2) {
                    page.position = index ++;
                    list.add(page);
                }
            }

            nextPageList.clear();
            nextPageList = list;

            nextChapter.setFillAd(false);
        }

    }

    /**
     * Returns null for an empty list. Callers such as flipToPrevPage check for that before using
     * the page.
     */
    private PageBuildState getLastPage() {
        int lastPageIdx = curPageList.size() - 1;
        if (lastPageIdx >= 0) {
            return curPageList.get(lastPageIdx);
        }
        return null;
    }

    /**
     * Uses curPage.position as the list index. This is why every rebuild of a list renumbers
     * positions.
     */
    private PageBuildState getNextPage() {
        if ((curPage == null) || (curPageList == null)) {
            return null;
        }
        int pos = curPage.position + 1;
        if (pos >= curPageList.size()) {
            return null;
        }
        return curPageList.get(pos);
    }

    /**
     * Next page for pre-drawing. At the end of the current list it falls back to the first page of
     * the cached next chapter, filling that chapter with ad pages from index 0 first, so that the
     * pre-drawn page matches what switchChapterToNext will show.
     */
    private PageAndChapter getNextPageAcrossChapter() {
        PageBuildState page = getNextPage();
        ChapterData chapter = currentChapter;
        if (page == null && nextPageList != null && nextPageList.size() > 0) {
            if (!nextChapter.isFillAd()) {
                FilledPageList filled = fillScreenAd(nextChapter, this.nextPageList, 0, adPageCounter);
                if (filled != null) {
                    nextPageList.clear();
                    nextPageList = filled.pageList;
                    adPageCounter = filled.adCounter;

                    nextChapter.setFillAd(true);
                }
            }
            page = nextPageList.get(0);
            chapter = nextChapter;
        }

        // 广告页未在显示或已显示过时跳过
        if (page != null && page.type == 2 && (!adManager.isAdShowing() || page.adShown)) {
            page.adShown = true;
            int followPos = page.position + 1;
            if (chapter == currentChapter) {
                page = getPageAtIfValid(followPos);
            } else {
                page = followPos < nextPageList.size() ? nextPageList.get(followPos) : null;
            }
        }

        if (page != null) {
            ReaderUtils.logInfo("PageLoader", "getNextPageAcrossChapter: page.type=" + page.type + " pos=" + page.position, new Object[0]);
        }

        return new PageAndChapter(page, chapter);
    }

    private PageBuildState getPrevPage() {
        if ((curPage == null) || (curPageList == null)) {
            return null;
        }
        int pos = curPage.position - 1;
        if (pos < 0) {
            return null;
        }
        return curPageList.get(pos);
    }

    /**
     * Backward counterpart of getNextPageAcrossChapter. It does not insert ads into the previous
     * chapter. It only falls back to the last page of the cached previous list.
     */
    private PageAndChapter getPrevPageAcrossChapter() {
        PageBuildState page = getPrevPage();
        ChapterData chapter = currentChapter;
        if (page == null && prevPageList != null && prevPageList.size() > 0) {
            page = prevPageList.get(prevPageList.size() - 1);
            chapter = prevChapter;
        }

        // Same skip rule as the forward direction; the index lookup uses the list the page came from.
        if (page != null && page.type == 2 && (!adManager.isAdShowing() || page.adShown)) {
            page.adShown = true;
            int prevPos = page.position - 1;
            if (chapter == currentChapter) {
                page = getPageAtIfValid(prevPos);
            } else {
                page = prevPos >= 0 ? prevPageList.get(prevPos) : null;
            }
        }

        return new PageAndChapter(page, chapter);
    }

    /**
     * A next chapter id greater than zero means another chapter follows. Zero or a negative id
     * means the current chapter is the last.
     */
    private boolean hasNextChapter() {
        if (currentChapter == null) {
            return false;
        }
        return currentChapter.getNextChapterId() > 0;
    }

    private void initPageView() {
        ReaderUtils.logInfo("PageLoader", "initPageView: start", new Object[0]);
        pageView.setFlipMode(flipMode);
        pageView.setBgColor(textEngine.getBackgroundColor());
        pageView.bringToFront();

        // Scroll mode shows the header and tail images above the page, and shows the background
        // layer only when the skin is on. Paged modes hide all three.
        if (flipMode == 4) {
            if ( textEngine.getSkinEnabled() ) {
                scrollingBgView.setVisibility(View.VISIBLE);
            } else {
                scrollingBgView.setVisibility(View.GONE);
            }
            headerImageView.setVisibility(View.VISIBLE);
            tailImageView.setVisibility(View.VISIBLE);
            headerImageView.bringToFront();
            tailImageView.bringToFront();
        } else {
            scrollingBgView.setVisibility(View.GONE);
            headerImageView.setVisibility(View.GONE);
            tailImageView.setVisibility(View.GONE);
        }

        foregroundView.bringToFront();

        ReaderUtils.logInfo("PageLoader", "initPageView: end", new Object[0]);
    }

    /**
     * True only on the last page of a chapter that has no next chapter. flipToNextPage then opens
     * recommendations instead of flipping.
     */
    private boolean isLastPage() {
        return !hasNextChapter() && curPage != null && curPageList != null && curPage.position == curPageList.size() - 1;
    }

    /**
     * True when the speech VIP preference is set or when the ad manager reports a screen ad. This
     * value decides how recommend pages are drawn.
     */
    private boolean isVipUser() {
        boolean adVip = false;
        if ( adManager != null ) {
            adVip = adManager.hasScreenAd();
        }
        return SpeechPrefs.isSpeechVip(context) || 
               adVip;
    }

    private void prepareBook() {
        chapterIndex = book.getChapterIndex();

        ReaderUtils.logInfo("PageLoader", "prepareBook: end mCurChapterId=" + book.getChapterIndex(), new Object[0]);
    }

    /**
     * Must run after the text engine knows the screen size. In scroll mode the overlays take the
     * content height, sit at the vertical padding, and give the ad area a weight of 2.2. In paged
     * modes they fill the screen from y 0 with weight 1.8 and larger bottom margins.
     */
    private void layoutViews() {
        if ( flipMode == 4 ) {
            ViewGroup.LayoutParams lpParying = payingView.getLayoutParams();
            lpParying.height = textEngine.getContentHeight();
            payingView.setLayoutParams(lpParying);
            payingView.setY(textEngine.getPaddingVertical());
            RelativeLayout payingContainer = payingView.findViewById(R.id.paying_container);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) payingContainer.getLayoutParams();
            lp.bottomMargin = (int) ReaderUtils.dp2px(context, 15.0F);
            payingContainer.setLayoutParams(lp);

            ViewGroup.LayoutParams lpRecommend = recommendView.getLayoutParams();
            lpRecommend.height = textEngine.getContentHeight();
            recommendView.setLayoutParams(lpRecommend);
            recommendView.setY(textEngine.getPaddingVertical());
            recommendView.setVisibility(View.GONE);
            RelativeLayout recommendWarpper = recommendView.findViewById(R.id.recommend_wrapper);
            RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) recommendWarpper.getLayoutParams();
            nlp.bottomMargin = 0;
            recommendWarpper.setLayoutParams(nlp);

            ViewGroup.LayoutParams lpAd = adContainer.getLayoutParams();
            lpAd.height = textEngine.getContentHeight();
            adContainer.setLayoutParams(lpAd);
            adContainer.setY(textEngine.getPaddingVertical());
            adContainer.setVisibility(View.GONE);
            RelativeLayout rl = adContainer.findViewById(R.id.rl_ad);
            ViewGroup.LayoutParams gp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.2f);
            rl.setLayoutParams(gp);
        } else {
            ViewGroup.LayoutParams lpParying = payingView.getLayoutParams();
            lpParying.height = textEngine.getScreenHeight();
            payingView.setLayoutParams(lpParying);
            payingView.setY(0);
            RelativeLayout payingContainer = payingView.findViewById(R.id.paying_container);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) payingContainer.getLayoutParams();
            lp.bottomMargin = (int) ReaderUtils.dp2px(context, 40.0F);
            payingContainer.setLayoutParams(lp);

            ViewGroup.LayoutParams lpRecommend = recommendView.getLayoutParams();
            lpRecommend.height = textEngine.getScreenHeight();
            recommendView.setLayoutParams(lpRecommend);
            recommendView.setY(0);
            RelativeLayout recommendWarpper = recommendView.findViewById(R.id.recommend_wrapper);
            RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) recommendWarpper.getLayoutParams();
            nlp.bottomMargin = (int) ReaderUtils.dp2px(context, 30.0F);
            recommendWarpper.setLayoutParams(nlp);

            ViewGroup.LayoutParams lpAd = adContainer.getLayoutParams();
            lpAd.height = textEngine.getScreenHeight();
            adContainer.setLayoutParams(lpAd);
            adContainer.setY(0);
            RelativeLayout rl = adContainer.findViewById(R.id.rl_ad);
            ViewGroup.LayoutParams gp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.8f);
            rl.setLayoutParams(gp);
        }
    }

    /**
     * Repaginates the whole window after a size change. The neighbours are paged from offset 0
     * with their ad flags cleared and their paying marks reapplied. The ad counters are reset, and
     * the current chapter is reloaded at curPage.offset so the reader stays on the same text. This
     * requires curPage to be set whenever currentChapter is.
     */
    private void reloadPageLists() {
        if (prevChapter != null) {
            prevPageList = textEngine.loadPages(prevChapter, 0).pages;
            prevChapter.setFillAd(false);
            markPayingPage(prevChapter.getPayInfo(), prevPageList);
            if (prevPageList != null) {
                prevChapter.setPageCount(prevPageList.size());
            }

        }

        if (nextChapter != null) {
            nextPageList = textEngine.loadPages(nextChapter, 0).pages;
            nextChapter.setFillAd(false);
            markPayingPage(nextChapter.getPayInfo(), nextPageList);
            if (nextPageList != null) {
                nextChapter.setPageCount(nextPageList.size());
            }

        }

        adPageCounter = 0;
        adReloadPointer = 0;
        lastAdReloadPointer = 0;

        if (pageView != null) {
            pageView.clearPages();
        }

        if (currentChapter != null) {
            currentChapter.setFillAd(false);
            curPage = loadCurPageList(currentChapter.getChapterId(), curPage.offset, currentChapter.getPayInfo());
        }
    }

    /**
     * Throws for an out-of-range position. getPageAtIfValid is the variant that returns null.
     */
    private PageBuildState getPageAt(int pos) {
        return curPageList.get(pos);
    }

    private PageBuildState getPageAtIfValid(int pos) {
        if ( pos >= 0 && pos< curPageList.size()) {
            return curPageList.get(pos);
        }
        return null;
    }

    /**
     * The neighbour lists are dropped because their pagination no longer matches the new size. For
     * a loaded chapter, the current chapter is paged again at the current page's offset, and the
     * resulting position is clamped to the list.
     */
    public void setTextSize(int textSize) {
        pageView.clearPages();
        textEngine.setTextSize(textSize);
        prevPageList = null;
        nextPageList = null;
        adPageCounter = 0;
        if (loadState == 2) {
            int state = curPage.position;
            curPage = loadCurPageList(book.getChapterIndex(), curPage.offset, currentChapter.getPayInfo());
            if ( curPage.position >= curPageList.size() ) {
                ReaderUtils.logInfo( "PageLoader", "setTextSize: mCurPage.position err: " + curPage.position + "mCurPageList.size:" + curPageList.size(), new Object[0] );
                curPage.position = curPageList.size() - 1;
            }
            curPage = curPageList.get(curPage.position);

            // If the reader was at position 1 and the new pagination puts them at 0, they are
            // moved back to 1. In a first chapter, position 0 holds the cover page.
            if (state == 1 && curPage.position == 0 && curPageList.size() > 1) {
                curPage = curPageList.get(1);
            }
        }

        if ( payingView.isShowing() ) {
            payingView.setVisibility(View.GONE);
        }
        if ( recommendView.isRecomShowing() ) {
            recommendView.setVisibility(View.GONE);
        }

        pageView.drawCurrentPage(false);
    }

    public void setTextMargin(int marginRight) {
        textEngine.setBatteryLevel(marginRight);
    }

    public boolean isAdEnabled() {
        if ( adManager != null ) {
            return adManager.isReadyToShow();
        }
        return false;
    }

    public boolean isAdLoaded() {
        if ( adManager != null ) {
            return adManager.isAdLoaded();
        }
        return true;
    }

    /**
     * Bookmarks are keyed by the book's chapter index and the start offset of the current page.
     */
    public boolean hasBookmark() {
        if (bookmarkManager != null && book != null) {
            if (curPage != null) {
                return bookmarkManager.hasMark(book.getChapterIndex(), curPage.offset);
            }
        }

        return false;
    }

    public boolean isCurChapterVip() {
        return currentChapter != null && currentChapter.isVip();
    }

    /**
     * Adds or removes a bookmark on the current page. Adding needs the page's line at lineIndex
     * for the excerpt. Without that line, neither a bookmark nor a toast is made.
     */
    public void toggleBookmark() {
        if (curPage == null) {
            Toast.makeText(context, "书签未添加成功", Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasBookmark()) {
            bookmarkManager.removeMark(context, book.getChapterIndex(), curPage.offset);
            Toast.makeText(context, "书签已删除", Toast.LENGTH_SHORT).show();
        } else {
            if (curPage != null) {
                if (curPage.lines != null && curPage.lines.size() > curPage.lineIndex) {
                    int percent = 0;
                    if (currentChapter.getPageCount() > 0) {
                        // Progress in hundredths of a percent. For example, rawPos 4 in a 20-page
                        // chapter gives (4 + 1) * 10000 / 20 = 2500, which is 25%.
                        percent = (int) ((float) ((curPage.rawPos + 1) * 10000) / currentChapter.getPageCount());
                    }
                    bookmarkManager.addMark(context, currentChapter.getTitle(),
                            curPage.lines.get(curPage.lineIndex).text,
                            book.getChapterIndex(),
                            percent,
                            curPage.offset);

                    Toast.makeText(context, "书签已添加", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Returns true when the reader moved. The steps run in this order: readiness gate, reset the
     * cancel flag, drop naturalState 2, handle the last page, fill ads for the current chapter,
     * try the next page inside the chapter, then switch to the next chapter.
     */
    boolean flipToNextPage() {
        if ( !checkPageReady() ) {
            return false;
        }

        isCanceled = false;

        if (naturalState == 2) {
            naturalState = 1;
        }

        // For a paying chapter the cached next chapter is discarded, so the next switch goes
        // through the hasChapterData check and loads afresh.
        if (currentChapter.hasPayInfo()) {
            nextChapter = null;
            nextPageList = null;
        }

        ReaderUtils.logInfo("PageLoader", "next: nextChapterId()=" + currentChapter.getNextChapterId() + " bookId=" + book.getBookId(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "next: mCurPage.position =" + curPage.position, new Object[0]);

        if ( isLastPage() ) {
            // isRapidClick suppresses repeated recommendation callbacks when the reader taps
            // quickly on the last page.
            if ( ! ReaderUtils.isRapidClick() ) {
                callback.goRecommend();
            }
            return false;
        }

        if (!currentChapter.isFillAd()) {
            // Filling starts at the current position, so pages already passed are unchanged. For
            // example, with an interval of 5 and adPageCounter 3, the third page from the reader
            // gets an ad page in front of it.
            FilledPageList filled = fillScreenAd(currentChapter, curPageList, curPage.position, adPageCounter);
            if (filled != null) {
                curPageList.clear();
                curPageList = filled.pageList;
                adPageCounter = filled.adCounter;
                currentChapter.setFillAd(true);
            }
        }

        // 优先从当前章节获取
        if (loadState == 2) {
            PageBuildState next = getNextPage();
            if (next != null) {
                // Same skip rule as getNextPageAcrossChapter. An ad page that would not display is
                // stepped over to the page after it, which can be null at the end of the list.
                if ( next.type == 2 && (!adManager.isAdShowing() || next.adShown) ) {
                    next = getPageAtIfValid(next.position + 1);
                }

                if (next != null) {

                    previousPage = curPage;
                    curPage = next;
                    pageView.updateNextPage();
                    // The pointer value from before the flip is saved first, so cancelFlip can
                    // roll it back. Landing on an ad page resets the count and asks the ad manager
                    // to prepare the ad.
                    lastAdReloadPointer = adReloadPointer;
                    if ( curPage.type == 2 ) {
                        adReloadPointer = 0;
                        adManager.prepareAd();
                    } else {
                        adReloadPointer ++;
                    }

                    return true;
                }
            }
        }

        // 从下一章里面找
        if (!hasNextChapter()) {
            return false;
        }

        // The host can refuse a chapter change. In that case the user gets a toast and nothing
        // moves.
        if (!callback.isCanFlipChapter(book.getBookId(), currentChapter.getNextChapterId())) {
            Toast.makeText(context, "只有会员才可以离线看书", Toast.LENGTH_SHORT).show();
            return false;
        }

        previousPage = curPage;

        ChapterSwitchResult result = switchChapterToNext(false);
        if (result.success) {
            // switchChapterToNext has already filled the new chapter with ads, so page 0 may be an
            // ad page. It is stepped over under the same rule as inside a chapter.
            curPage = curPageList.get(0);

            if ( curPage.type == 2 && (!adManager.isAdShowing() || curPage.adShown) ) {
                curPage = getNextPage();
            }

            pageView.updateNextPage();
            lastAdReloadPointer = adReloadPointer;
            if ( curPage.type == 2 ) {
                adReloadPointer = 0;
                adManager.prepareAd(); //加载下一页广告

            } else {
                adReloadPointer ++;
            }

            return true;
        }

        return false;
    }


    /**
     * Called when a flip gesture is abandoned, after flipToNextPage or flipToPrevPage has already
     * moved curPage. The pointer is restored first, and then one of three cases decides where the
     * reader goes back to.
     */
    void cancelFlip() {
        isCanceled = true;

        adReloadPointer = lastAdReloadPointer;
        // At position 0 with a current chapter index above the saved one, the flip had gone
        // forward into a new chapter. The reader returns to the previous chapter's last page,
        // reloading it if it is not cached, or gets a blank page if that fails.
        if (curPage.position == 0 && book.getChapterIndex() > chapterIndex) { // 回到前一章
            if (prevPageList != null) {
                shiftToPrevChapter();
            } else {
                ChapterSwitchResult result = switchChapterToPrev(false, true);
                if ( result.success ) {
                    curPage = getLastPage();
                } else {
                    curPage = new PageBuildState();
                }
            }
        } else if (curPageList != null && (curPage.position != curPageList.size() - 1 || book.getChapterIndex() >= chapterIndex)) { // 在当前章
            curPage = previousPage;
        } else if (nextPageList != null) { // 回到下一章
            shiftToNextChapter();
        } else {
            ChapterSwitchResult result = switchChapterToNext(false);
            if ( result.success ) {
                curPage = curPageList.get(0);
            }
        }
    }

    /**
     * Exceptions are printed instead of thrown, so pausing the host never fails because of an ad
     * or recommend view.
     */
    public void pause(){
        ReaderUtils.logInfo("PageLoader", "pause: ..........", new Object[0]);
        try {
            adManager.pause();
            recommendView.pauseAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onIdle() {
    }

    /**
     * Backward counterpart of flipToNextPage. It decrements adReloadPointer and does not fill the
     * previous chapter with ads. It shows a toast when there is no previous chapter.
     */
    boolean flipToPrevPage() {
        if ( ! checkPageReady() ) {
            return false;
        }

        isCanceled = false;

        if (naturalState == 2) {
            naturalState = 1;
        }

        ReaderUtils.logInfo("PageLoader", "prev: start", new Object[0]);

        // A visible ad is cleared and pageView is made visible again before moving back, so the
        // previous page is not hidden behind the ad.
        if ( adManager.isAdOn() ) {
            adManager.clearAds();
            if ( pageView.getVisibility() != View.VISIBLE ) {
                pageView.setVisibility(View.VISIBLE);
            }
        }

        // 优先从当前章节获取
        ReaderUtils.logInfo("PageLoader", "prev: mAdReloadPointer=" + adReloadPointer, new Object[0]);
        if (loadState == 2) {
            PageBuildState prev = getPrevPage();
            if (prev != null) {
                if ( prev.type == 2 && (!adManager.isAdShowing() || prev.adShown) ) {
                    prev = getPageAtIfValid(prev.position - 1);
                }
                if (prev != null) {
                    previousPage = curPage;
                    curPage = prev;

                    pageView.updateNextPage();
                    lastAdReloadPointer = adReloadPointer;
                    ReaderUtils.logInfo("PageLoader", "prev: 1 mCurPage.type=" + curPage.type + " mAdReloadPointer=" + adReloadPointer, new Object[0]);
                    if ( curPage.type == 2 ) {
                        adReloadPointer = 0;
                        adManager.prepareAd(); //加载下一页广告

                    } else {
                        adReloadPointer --;
                    }

                    ReaderUtils.logInfo("PageLoader", "prev: 2 mCurPage.type=" + curPage.type + " mAdReloadPointer=" + adReloadPointer, new Object[0]);
                    return true;
                }
            }
        }

        // 从上一章里面找
        if (hasPrevChapter(currentChapter)) {
            if (!callback.isCanFlipChapter(book.getBookId(), currentChapter.getPrevChapterId())) {
                Toast.makeText(context, "只有会员才可以离线看书", Toast.LENGTH_SHORT).show();
                return false;
            }

            previousPage = curPage;
            ChapterSwitchResult result = switchChapterToPrev(false, true);
            if ( result.success ) {
                curPage = getLastPage();

                // An empty previous chapter gives no page, and the flip fails without changing the
                // pointer.
                if ( curPage == null ) {
                    return false;
                }

                if ( curPage.type == 2 && (!adManager.isAdShowing() || curPage.adShown) ) {
                    curPage = getPrevPage();
                }

                pageView.updateNextPage();
                lastAdReloadPointer = adReloadPointer;
                if ( curPage.type == 2 ) {
                    adReloadPointer = 0;
                    adManager.prepareAd(); //加载下一页广告

                } else {
                    adReloadPointer --;
                }
                ReaderUtils.logInfo("PageLoader", "prev: prev chapter page list is ok", new Object[0]);
                return true;

            }
            ReaderUtils.logInfo("PageLoader", "prev: prev chapter page list is null", new Object[0]);
            return false;
        } else {
            Toast.makeText(context, "已到第一页", Toast.LENGTH_SHORT).show();
        }

        return false;
    }


    /**
     * Shows the overlay for the page the reader rests on. A cancelled flip re-shows the overlay of
     * the page kept. A completed flip hides the overlays of other types in paged modes and shows
     * the one for the current type.
     */
    void processStaticDisplay() {

        if (currentChapter == null)
            return;

        ReaderUtils.logInfo("PageLoader", "processStaticDisplay: mCurPage.type=" + curPage.type, new Object[0]);

        if (isCanceled) { // 翻页被取消
            if (curPage.type == 2) { //在广告页面翻页未成功， 显示广告
                ReaderUtils.logInfo("PageLoader", "processStaticDisplay: mIsCanceled ad", new Object[0]);

                // Hiding before showing makes the ad manager display the ad again at its resting
                // place after the abandoned drag.
                adManager.hideAd();
                adManager.show();

            }  else if (curPage.type == 4) { //在付费页面翻页未成功， 显示付费提示
                payingView.setVisibility(View.VISIBLE);
                payingView.bringToFront();

            } else if (curPage.type == 5) { //在推荐翻页未成功， 显示推荐提示
                recommendView.setVisibility(View.VISIBLE);
                recommendView.bringToFront();

            }
        } else {

            if (curPage.type == 2) {
                if ( flipMode != 4 ) {
                    payingView.setVisibility(View.GONE);
                    recommendView.setVisibility(View.GONE);
                }

                // An ad page shows the ad only when the ad manager says one is needed for this
                // chapter's VIP status.
                if(adManager.isAdNeeded(currentChapter.isVip())) {
                    adManager.show();
                }

            } else if (curPage.type == 4) { //显示付费提示

                if ( flipMode != 4 ) {
                    adContainer.setVisibility(View.GONE);
                    recommendView.setVisibility(View.GONE);
                }

                payingView.setVisibility(View.VISIBLE);
                payingView.bringToFront();
            } else {
                if (curPage.type == 5) {
                    if ( flipMode != 4 ) {
                        adContainer.setVisibility(View.GONE);
                        payingView.setVisibility(View.GONE);
                    }

                    recommendView.setVisibility(View.VISIBLE);
                    recommendView.bringToFront();

                } else if ( curPage.type == 1 &&
                        flipMode != 4 ) {

                    adContainer.setVisibility(View.GONE);
                    payingView.setVisibility(View.GONE);
                    recommendView.setVisibility(View.GONE);

                    pageView.bringToFront();
                }

                // Outside scroll mode, text-page flips drive ad loading. For example, after an ad
                // page sets the pointer to 0, the second forward flip (pointer 2) calls
                // onPageStart, and that and each later flip show and load the chapter ad. Two
                // backward flips (pointer -2) strip the ad pages instead.
                if ( flipMode != 4 ) {
                    ReaderUtils.logInfo("PageLoader", "processStaticDisplay: mAdReloadPointer=" + adReloadPointer, new Object[0]);
                    if (adReloadPointer >= 2) {
                        if (adReloadPointer == 2) {
                            adManager.onPageStart();
                        }
                        adManager.showAd();
                        adManager.loadAdForChapter(book.getBookId(), book.getChapterIndex(), currentChapter.isVip());
                    } else if (adReloadPointer < -1) {
                        clearAdFromPageLists();
                    }
                }
            }
        }

        // The header, tail and foreground views are raised last, so they stay above any overlay
        // that was raised above them.
        headerImageView.bringToFront();
        tailImageView.bringToFront();
        foregroundView.bringToFront();
    }

    /**
     * Synchronized with closeBook and drawPageBitmap, so ads are not destroyed while a locked draw
     * is still running.
     */
    public synchronized void stopAds() {
        if (adManager != null) {
            adManager.destroy();
        }
    }


    /**
     * Resumes ads, and reloads bookmarks only while no ad is on. Exceptions are printed, not
     * thrown.
     */
    public void resume(){
        try {
            ReaderUtils.logInfo("PageLoader", "resume: ..........", new Object[0]);
            adManager.resume();
            recommendView.resumeAds();
            if ( bookmarkManager != null && !adManager.isAdOn() ) {
                bookmarkManager.load(context, book.getBookId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存阅读记录
     */
    public void saveRecord() {
        if (curPage == null) {
            ReaderUtils.logInfo("PageLoader", "saveRecord: mCurPage is null, mCurChapterId=" + book.getChapterIndex(), new Object[0]);
            return;
        }

        // Offset type 1 marks a reading position. openChapter prefers the listening position only
        // when the type is 2 or the open comes from speech.
        book.setDisplayOffset(curPage.offset);
        // No chapter yet while its text is loading.
        if (currentChapter != null) book.setChapterName(currentChapter.getTitle());
        book.setOffsetType(1);

        BookReadHistoryItem bookReadHistoryItem = new BookReadHistoryItem(book);
        BookReadHistoryEngine bookReadHistoryEngine = new BookReadHistoryEngine(context);
        bookReadHistoryEngine.save(bookReadHistoryItem);

        // The shelf progress is refreshed through the main activity that the application object
        // holds. Either link may be absent, and then the refresh is only logged.
        MainActivity mainActivity = ((EvveZaApplication) context.getApplicationContext()).getMainActivity();
        if (mainActivity != null) {
            BookShelfFragment shelfView = mainActivity.bookShelfView();
            if (shelfView != null) {
                shelfView.refreshBookReadProgress(book, !callback.isTmpBook());
            } else {
                ReaderUtils.logInfo("PageLoader", "saveRecord: shelfView is null: " + book.getBookId(), new Object[0]);
            }
        } else {
            ReaderUtils.logInfo("PageLoader", "saveRecord: mainActivity is null: " + book.getBookId(), new Object[0]);
        }
        // 添加到云端书架
        Set<String> cloudyBookIds = SpeechPrefs.getCloudReportSet(context);
        // The cloud report is sent only when the stored set of reported ids exists and the
        // condition on the book's id and chapter index holds. The report's bean is built from the
        // book before the worker thread starts.
        if ( cloudyBookIds != null && (! cloudyBookIds.contains("" + book.getBookId()) || book.getChapterIndex() - book.getBookId() >= 5 )) {
            CloudyBookReportBean bean = new CloudyBookReportBean(book);
            new Thread(() -> {
                // Looper.prepare lets code that needs a Looper run on this worker thread. The
                // response callback adds the book id to the reported set.
                Looper.prepare();
                CloudyShelfManager.getInstance().updateCloudyShelf(((EvveZaApplication) context.getApplicationContext()).getMainActivity(), bean, book.getBookId(),
                        book.getChapterIndex(),
                        book.getDisplayOffset(),
                        TimeUtils.millis2String(System.currentTimeMillis()),
                        book.getSource(), (resCode, content) -> {
                    DebugLog.logDebugDefault("addToCloudyShelf responseCode:" + resCode);
                    SpeechPrefs.markCloudReported(context, bean.getBookId());
                });
            }).start();
        }

        ReaderUtils.logInfo("PageLoader", "saveRecord: bookId=" + book.getBookId() + " chapterId=" + book.getChapterIndex(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "saveRecord: page.pos=" + curPage.position + " page.offset=" + curPage.offset, new Object[0]);
    }


    /**
     * 下一章
     */
    public boolean flipToNextChapter() {
        if ( !hasNextChapter() ) {
            Toast.makeText(context, "已到最新章节", Toast.LENGTH_SHORT).show();
            return false;
        }

        int nextChapterId = currentChapter.getNextChapterId();
        if ( !callback.isCanFlipChapter(book.getBookId(), nextChapterId)) {
            Toast.makeText(context, "只有会员才可以离线看书", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (naturalState == 2) {
            naturalState = 1;
        }

        pageView.clearPages();

        clearAdFromPageLists();

        ChapterSwitchResult result = switchChapterToNext(false);
        if ( result.success ) {
            if ( payingView.isShowing() ) {
                payingView.setVisibility(View.GONE);
            }
            if ( recommendView.isRecomShowing() ) {
                recommendView.setVisibility(View.GONE);
            }
            curPage = getPageAt(0);
            pageView.drawCurrentPage(false);

            return true;
        }

        return false;
    }

    /**
     * 上一章
     */
    public boolean flipToPrevChapter() {
        if ( !hasPrevChapter(currentChapter) ) {
            Toast.makeText(context, "已到第一章", Toast.LENGTH_SHORT).show();
            return false;
        }

        int prevChapterId = currentChapter.getPrevChapterId();


        if ( !callback.isCanFlipChapter(book.getBookId(), prevChapterId)) {
            Toast.makeText(context, "只有会员才可以离线看书", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (naturalState == 2) {
            naturalState = 1;
        }

        pageView.clearPages();

        clearAdFromPageLists();

        ChapterSwitchResult result = switchChapterToPrev(false, false);
        if ( result.success ) {
            if ( payingView.isShowing() ) {
                payingView.setVisibility(View.GONE);
            }
            if ( recommendView.isRecomShowing() ) {
                recommendView.setVisibility(View.GONE);
            }
            curPage = getPageAt(0);

            pageView.drawCurrentPage(false);

            return true;
        }

        return false;
    }

    /**
     * 是否下一页
     *
     * @return 是否存在下一页
     */
    public boolean hasNextPage() {
        if (naturalState == 2) {
            naturalState = 1;
        }

        return pageView.flipNext();
    }

    /**
     * 是否上一页
     *
     * @return 是否存在上一页
     */
    public boolean hasPrevPage() {
        if (naturalState == 2) {
            naturalState = 1;
        }

        return pageView.flipPrev();
    }

    /**
     * 按页面尺寸准备显示
     */
    void setChapterAndPage(int w, int h) {

        // A non-positive size means the view has not been measured yet, and the call is ignored.
        if ( w <= 0 || h <= 0 ) {
            ReaderUtils.logInfo("PageLoader", "prepareDisplay: w=" + w + " h=" + h, new Object[0]);
            return;
        }

        // The screen size is set first, because the repagination and layoutViews below both read
        // their sizes from the text engine.
        textEngine.setScreenSize(w, h);
        ReaderUtils.logInfo("PageLoader", "prepareDisplay: start  w=" + w + " h=" + h, new Object[0]);

        pageView.setFlipMode(flipMode);
        if (flipMode == 4 && textEngine.getSkinEnabled()) {
            scrollingBgView.setVisibility(View.VISIBLE);
        } else {
            scrollingBgView.setVisibility(View.GONE);
        }

        if (flipMode == 4) {
            headerImageView.setVisibility(View.VISIBLE);
            tailImageView.setVisibility(View.VISIBLE);
        } else {
            headerImageView.setVisibility(View.GONE);
            tailImageView.setVisibility(View.GONE);
        }


        if (chapterLoaded) {
            reloadPageLists();
        }

        layoutViews();

        pageView.drawCurrentPage(false); // 重新绘制页面

        ReaderUtils.logInfo("PageLoader", "prepareDisplay: end mCurPage=" + curPage, new Object[0]);
    }

    /**
     * 设置页面类型是否显示，主要是在翻页过程中，广告页面、付费提示页面和推荐页面的显示
     */
    public void setPageTypeVisibility(int type, int visibility ) {
        switch (type) {
            case 1:
                if ( pageView.getVisibility() != visibility ) {
                    pageView.setVisibility(visibility);
                }
                if ( visibility == View.VISIBLE ) {
                    pageView.bringToFront();
                }
                break;

            case 2:
                if ( adContainer.getVisibility() != visibility ) {
                    adContainer.setVisibility(visibility);
                }
                if ( visibility == View.VISIBLE ) {
                    adContainer.bringToFront();
                }

                break;

            case 4:
                if ( payingView.getVisibility() != visibility ) {
                    payingView.setVisibility(visibility);
                }
                if ( visibility == View.VISIBLE ) {
                    payingView.bringToFront();
                }

                break;

            case 5:
                if ( recommendView.getVisibility() != visibility ) {
                    recommendView.setVisibility(visibility);
                }
                if ( visibility == View.VISIBLE ) {
                    recommendView.bringToFront();
                }

                break;
        }

        headerImageView.bringToFront();
        tailImageView.bringToFront();
        foregroundView.bringToFront();
    }

    /**
     * Entering scroll mode strips all ad pages and hides the banner container. Leaving scroll mode
     * shows the banner again.
     */
    public void setFlipMode(int mode) {
        final int oldMode = flipMode;
        flipMode = mode;

        pageView.setFlipMode(flipMode);

        if ( mode == 4 ) {
            clearAdFromPageLists();
            callback.hideAdBannerRootContainer();
            ReaderUtils.logInfo("PageLoader", "setFlipMode: parchment="+textEngine.getSkinEnabled(), new Object[0]);
            if ( textEngine.getSkinEnabled() ) {
                scrollingBgView.setVisibility(View.VISIBLE);
            }
            headerImageView.setVisibility(View.VISIBLE);
            tailImageView.setVisibility(View.VISIBLE);

        } else {
            // In mode 2 the ad pages are stripped and fillScreenAd runs from the current position.
            // In mode 2 that call also turns recommend pages next to an ad slot, or at the end,
            // back into text pages.
            if ( mode == 2 && curPage != null ) {
                clearAdFromPageLists();
                fillScreenAd(currentChapter, curPageList, curPage.position, adPageCounter);
            }
            ReaderUtils.logInfo("PageLoader", "setFlipMode: mScrollingBg gone", new Object[0]);
            scrollingBgView.setVisibility(View.GONE);
            headerImageView.setVisibility(View.GONE);
            tailImageView.setVisibility(View.GONE);
            if ( oldMode == 4 ) {
                callback.showAdBannerRootContainer();
            }
        }

        layoutViews();

        // The overlays and ads are re-laid out for the new mode before the paying or recommend
        // overlays that do not match the current page are hidden.
        adManager.refreshAds();

        if ( payingView.isShowing() && curPage.type != 4 ) {
            payingView.setVisibility(View.GONE);
        }
        if ( recommendView.isRecomShowing() && curPage.type != 5 ) {
            recommendView.setVisibility(View.GONE);
        }

        pageView.drawCurrentPage(false); // 重新绘制页面
    }

    public int getFlipMode() {
        return flipMode;
    }

    public MarkEngine getBookmarkManager() {
        return bookmarkManager;
    }

    /**
     * Same repagination as setTextSize, but the value is passed to the text engine's
     * setParagraphSpacing. The same position-1 rule applies.
     */
    public void setPageFontSize(int fontSize) {
        pageView.clearPages();
        textEngine.setParagraphSpacing(fontSize);
        prevPageList = null;
        nextPageList = null;
        adPageCounter = 0;

        if (loadState == 2) {
            final int state = curPage.position;

            curPage = loadCurPageList(book.getChapterIndex(), curPage.offset, currentChapter.getPayInfo());

            if ( curPage.position >= curPageList.size() ) {
                ReaderUtils.logInfo( "PageLoader", "setTextSize: mCurPage.position err: " + curPage.position + "mCurPageList.size:" + curPageList.size(), new Object[0] );
                curPage.position = curPageList.size() - 1;
            }
            curPage = curPageList.get(curPage.position);


            if (state == 1 && curPage.position == 0 && curPageList.size() > 1) {
                curPage = curPageList.get(1);
            }
        }

        if ( payingView.isShowing() ) {
            payingView.setVisibility(View.GONE);
        }
        if ( recommendView.isRecomShowing() ) {
            recommendView.setVisibility(View.GONE);
        }

        pageView.drawCurrentPage(false);
    }

    public int getPageHeight() {
        return textEngine.getPaddingVertical();
    }

    /**
     * Percentage of the chapter, from the page's rawPos and the chapter's page count. For example,
     * rawPos 5 of 20 pages gives 25.0.
     */
    public float getProgress() {
        if ( curPage == null || currentChapter == null ) {
            return 0;
        }
        ReaderUtils.logInfo("PageLoader", "getProgress: mCurPage.rawPos="+curPage.rawPos, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "getProgress: mCurChapter.getPageCount()="+currentChapter.getPageCount(), new Object[0]);
        float currentProgress = (curPage.rawPos * 100f / currentChapter.getPageCount());
        return currentProgress;
    }

    /**
     * Applies a theme to the text engine, background, cover, ads, paying and recommend views.
     * Cached page bitmaps are dropped and the page is redrawn. In night mode the mask over the ad
     * container is shown. Any exception is printed and the rest of the theme is skipped.
     */
    public void setColor(int bgColor, int textColor, int accentColor, boolean isNight, boolean isSkin) {
        try {
            pageView.clearPages();
            textEngine.applyTheme(0, bgColor, textColor, isNight, isSkin);
            backgroundView.setBackgroundColor(textEngine.getBackgroundColor());
            bookCoverView.bindBookItem(book, bgColor, textColor, accentColor, isSkin, isNight);
            adManager.setColor(bgColor, textColor, accentColor, accentColor, isNight, isSkin);
            payingView.setPromptStyle(accentColor, isNight);
            recommendView.applyTheme(accentColor, isNight);
            // The parchment background resource replaces the plain colour only in scroll mode with
            // the skin on.
            if (isSkin && flipMode == 4) {
                scrollingBgView.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundResource(R.drawable.parchment);
            } else {
                scrollingBgView.setVisibility(View.GONE);
            }
            if ( payingView.isShowing() ) {
                payingView.setVisibility(View.GONE);
            }
            if ( recommendView.isRecomShowing() ) {
                recommendView.setVisibility(View.GONE);
            }
            pageView.drawCurrentPage(false);
            if (isNight) {
                adContainer.findViewById(R.id.screen_mask).setVisibility(View.VISIBLE);
                ReaderUtils.logInfo("PageLoader", "setColor: isNight=true", new Object[0]);
            } else {
                adContainer.findViewById(R.id.screen_mask).setVisibility(View.GONE);
                ReaderUtils.logInfo("PageLoader", "setColor: isNight=false", new Object[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether content for the chapter id is available. It gates page loading, preloading and
     * chapter switches, and gotoChapter refuses a chapter without it when offline.
     */
    protected abstract boolean hasChapterData(int chapterId);

    public boolean isCurPageAd() {
        return curPage != null && curPage.type == 2;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * With a positive naturalOffset the chapter is paged from offset 0, and the page holding
     * naturalOffset is then found by text offset. The next chapter is preloaded unless this one is
     * a paying chapter. Success means a page list exists.
     */
    ChapterSwitchResult loadCurChapter(int chapterId, int displayOffset, int naturalOffset, DLChapterPayInfo payInfo) {
        curPage = loadCurPageList(chapterId, naturalOffset > 0 ? 0 : displayOffset, payInfo);
        if (curPageList != null && naturalOffset > 0) {
            curPage = findPageByOffset(curPageList, naturalOffset);
        }
        if (currentChapter != null && !currentChapter.hasPayInfo()) {
            preloadNextChapter(null);
        }
        if (currentChapter != null) {
            callback.refreshChapter(currentChapter.isVip());
        }
        return new ChapterSwitchResult(curPageList != null, chapterId);
    }

    /**
     * Resets the whole window for the given book. If pageView is not prepared, it returns after
     * that reset and draws nothing.
     */
    public void openChapter(BookShelfItem book, String from) {
        this.book = book;
        curPage = null;
        previousPage = null;
        prevChapter = null;
        currentChapter = null;
        nextChapter = null;
        prevPageList = null;
        curPageList = null;
        nextPageList = null;
        ReaderUtils.logInfo("PageLoader", "openChapter: start bookName=" + this.book.getBookName(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "openChapter: start from=" + from, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "openChapter: start getChapterIndex=" + this.book.getChapterIndex(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "openChapter: start getDisplayOffset=" + this.book.getDisplayOffset(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "openChapter: start getListenChapterIndex=" + this.book.getListenChapterIndex(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "openChapter: start getListenOffset=" + this.book.getListenOffset(), new Object[0]);
        pageView.clearPages();
        if (!pageView.checkPrepared()) {
            return;
        }
        bookmarkManager = new MarkEngine(context, this.book.getBookId());
        int readChapterIndex = this.book.getChapterIndex();
        int readOffset = this.book.getDisplayOffset();
        int listenChapterIndex = this.book.getListenChapterIndex();
        int listenOffset = this.book.getListenOffset();
        // 听书进度优先
        if (this.book.getOffsetType() != 2 && !"speech".equals(from)) {
            listenOffset = 0;
        } else {
            ReaderUtils.logInfo("PageLoader", "openChapter: 0000000000", new Object[0]);
            this.book.setChapterIndex(listenChapterIndex);
            this.book.setDisplayOffset(listenOffset);
            readChapterIndex = listenChapterIndex;
            readOffset = listenOffset;
        }
        if (loadCurChapter(readChapterIndex, readOffset, listenOffset, null).success) {
            previousPage = curPage;
            chapterLoaded = true;
            adManager.startAdForChapter(this.book.getBookId(), this.book.getChapterIndex(), currentChapter.isVip());
        }
        pageView.drawCurrentPage(false);
        // Set after the first draw, so the reader's first flip makes it 2, and
        // processStaticDisplay then starts ad loading.
        adReloadPointer = 1;
        ReaderUtils.logInfo("PageLoader", "openChapter: end", new Object[0]);
    }

    /**
     * Loads the chapter into the current slot and returns the page for displayOffset, or null on
     * failure. The page count is recorded before the cover and ad pages are added, so it covers
     * only the text engine's pages.
     */
    private PageBuildState loadCurPageList(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        ChapterPageLoadResult result = null;
        try {
            ReaderUtils.logInfo("PageLoader", "processLoadCurPageList: chapterId=" + chapterId + " displayOffset=" + displayOffset, new Object[0]);
            result = loadPageList(chapterId, displayOffset, payInfo);
            currentChapter = result.chapter;
            curPageList = result.pages;
            if (curPageList != null) {
                // An empty pagination still gets one blank page, so the flip and draw code always
                // has a current page. loadState 4 marks that case.
                if (curPageList.isEmpty()) {
                    loadState = 4;
                    PageBuildState page = new PageBuildState();
                    page.lines = new ArrayList<>(1);
                    curPageList.add(page);
                } else {
                    loadState = 2;
                }
                markPayingPage(payInfo, curPageList);
                processForRecommendPage(currentChapter, curPageList);
                currentChapter.setPageCount(curPageList.size());
            } else {
                loadState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            curPageList = null;
            loadState = 3;
        }
        if (result != null && curPageList != null && curPageList.size() > 0) {
            int curPagePos = result.pageIndex;
            if (curPagePos >= curPageList.size()) {
                ReaderUtils.logInfo("PageLoader",
                        "processLoadCurPageList: curPageIndex error: curPagePos:" + curPagePos + " mCurPageList.size:"
                        + curPageList.size(), new Object[0]);
                curPagePos = curPageList.size() - 1;
            }
            // The text engine's page index is clamped into the list. For example, index 9 in a
            // 7-page list becomes 6, and -1 becomes 0.
            if (curPagePos < 0) {
                ReaderUtils.logInfo("PageLoader",
                        "processLoadCurPageList: curPageIndex error: curPagePos:" + curPagePos + " mCurPageList.size:"
                        + curPageList.size(), new Object[0]);
                curPagePos = 0;
            }
            // The cover is inserted at 0, so a later index shifts by one. Index 0 stays 0, which
            // makes a first chapter opened at its start show the cover.
            if (addBookCoverPage(currentChapter, curPageList) && curPagePos > 0) {
                curPagePos++;
            }
            // displayOffset -1, which switchChapterToPrev passes for a single-chapter load and
            // buySucceed after a purchase, skips ad filling.
            if (displayOffset != -1) {
                FilledPageList filled = fillScreenAd(currentChapter, curPageList, curPagePos, adPageCounter);
                if (filled != null) {
                    curPageList.clear();
                    curPageList = filled.pageList;
                    adPageCounter = filled.adCounter;
                    currentChapter.setFillAd(true);
                }
            }
            return curPageList.get(curPagePos);
        }
        return null;
    }

    /**
     * Jumps to a chapter and offset from scratch. The window, ad counters and cached bitmaps are
     * cleared first, so no stale page or snapshot survives the jump. After a successful load it
     * hides the overlays of other page types, records the chapter in the book and redraws.
     */
    protected void loadChapterAtOffset(int chapterId, int displayOffset, int naturalOffset, DLChapterPayInfo payInfo) {
        currentChapter = null;
        curPageList = null;
        curPage = null;
        prevChapter = null;
        prevPageList = null;
        nextChapter = null;
        nextPageList = null;
        adPageCounter = 0;
        adReloadPointer = 0;
        lastAdReloadPointer = 0;
        if (pageView != null) {
            pageView.clearPages();
            pageView.recycleBitmaps();
        }
        if (loadCurChapter(chapterId, naturalOffset > 0 ? 0 : displayOffset, naturalOffset, payInfo).success) {
            if (!chapterLoaded) {
                chapterLoaded = true;
                adManager.startAdForChapter(book.getBookId(), book.getChapterIndex(), currentChapter.isVip());
            }
            if (curPage.type != 4) {
                payingView.setVisibility(View.GONE);
            }
            if (curPage.type != 5) {
                recommendView.setVisibility(View.GONE);
            }
            previousPage = curPage;
            book.setChapterIndex(chapterId);
            pageView.drawCurrentPage(false);
        }
    }

    /**
     * payState 6 is recorded, and the chapter remembered from the drawn paying page is reloaded
     * without pay info.
     */
    public void buySucceed() {
        ReaderUtils.logInfo("PageLoader", "buySucceed: " + chapterId + " mGotoEndPage=" + gotoEndPage, new Object[0]);
        int displayOffset = gotoEndPage ? -1 : 0;
        payState = 6;
        loadChapterAtOffset(chapterId, displayOffset, 0, null);
    }

    /**
     * Refuses only when the chapter has no data and there is no network. Otherwise it opens the
     * chapter at its start.
     */
    public boolean gotoChapter(int chapterId) {
        if (!hasChapterData(chapterId) && !NetworkUtils.isConnected()) {
            Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (naturalState == 2) {
            naturalState = 1;
        }
        loadChapterAtOffset(chapterId, 0, 0, null);
        return true;
    }

    /**
     * Opens the bookmark's chapter at the bookmark's display offset.
     */
    public void gotoMark(int index) {
        ReaderUtils.logInfo("PageLoader", "gotoMark: chapterIndex=" + bookmarkManager.getItem(index).getChapterIndex(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "gotoMark: displayOffset=" + bookmarkManager.getItem(index).getDisplayOffset(), new Object[0]);
        loadChapterAtOffset(bookmarkManager.getItem(index).getChapterIndex(), bookmarkManager.getItem(index).getDisplayOffset(), 0, null);
    }

    /**
     * Same rule as the other gotoChapter overload, but it opens at the given display offset.
     */
    public boolean gotoChapter(int chapterId, int displayOffset) {
        if (!hasChapterData(chapterId) && !NetworkUtils.isConnected()) {
            Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (naturalState == 2) {
            naturalState = 1;
        }
        loadChapterAtOffset(chapterId, displayOffset, 0, null);
        return true;
    }

    /**
     * Synchronized with drawPageBitmap, so a draw in progress finishes before the text engine is
     * recycled and nulled. Later draws then return false at their null check. Any exception is
     * printed.
     */
    public synchronized void closeBook() {
        try {
            ReaderUtils.logInfo("PageLoader", "closeBook: ........", new Object[0]);
            clearList(curPageList);
            clearList(nextPageList);
            clearList(prevPageList);
            if (adManager != null) {
                adManager.destroy();
                adManager = null;
            }
            if (recommendView != null) {
                recommendView.release();
            }
            if (textEngine != null) {
                textEngine.recycleSkinBitmap();
                textEngine = null;
            }
            currentChapter = null;
            prevChapter = null;
            nextChapter = null;
            curPageList = null;
            nextPageList = null;
            prevPageList = null;
            curPage = null;
            pageView = null;
            adContainer = null;
            backgroundView = null;
            bookCoverView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves within the current chapter to a progress percentage.
     */
    public boolean skipToProgress(float progress) {
        if (currentChapter == null) {
            return false;
        }
        if (naturalState == 2) {
            naturalState = 1;
        }
        // The target rawPos is truncated. For example, 21 pages at 50% gives (21 - 1) * 0.5 = 10.
        int rawPos = (int) ((currentChapter.getPageCount() - 1) * (progress / 100.0F));
        ReaderUtils.logInfo("PageLoader", "skipToProgress: start rawPos=" + rawPos, new Object[0]);
        List<PageBuildState> textPages = new ArrayList<>();
        for (int i = 0; i < curPageList.size(); i++) {
            PageBuildState page = curPageList.get(i);
            if (page.type == 1 || page.type == 5) {
                textPages.add(page);
            }
        }
        int pos = 0;
        // Only text and recommend pages carry rawPos. The last page with a matching rawPos wins,
        // and with no match the reader goes to position 0.
        for (int i = 0; i < textPages.size(); i++) {
            PageBuildState page = textPages.get(i);
            if (page.rawPos == rawPos) {
                pos = page.position;
            }
        }
        pageView.clearPages();
        pageView.recycleBitmaps();
        curPage = getPageAt(pos);
        pageView.drawCurrentPage(false);
        if (curPage.type != 5) {
            recommendView.setVisibility(View.GONE);
        }
        ReaderUtils.logInfo("PageLoader", "skipToProgress: end pos=" + pos + " mCurPage.type=" + curPage.type, new Object[0]);
        return true;
    }

    /**
     * Renders the current page into the snapshot. With no current page a blank text page is
     * created and drawn. While animating, only the background is drawn. Otherwise the matching
     * overlay is shown, the bitmap is reused or redrawn, and the neighbours are pre-drawn.
     */
    void drawCurPageBitmap(PageSnapshot snapshot, boolean isAnimating) {
        int ringCursor = pageView.getBitmapRingCursor();
        if (curPage == null) {
            curPage = new PageBuildState();
            curPage.type = 1;
            drawPageBitmap(new PageAndChapter(curPage, currentChapter), snapshot, isAnimating, true, false);
            return;
        }

        boolean isAdVip = false;
        if (curPage.type == 5) {
            isAdVip = isVipUser();
        }
        ReaderUtils.logInfo("PageLoader", "drawCurPageBitmap: mCurPage.type=" + curPage.type, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "drawCurPageBitmap: isUserVip=" + isVipUser(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "drawCurPageBitmap: isAdVip=" + isAdVip, new Object[0]);

        if (isAnimating) {
            drawPageBitmap(new PageAndChapter(curPage, currentChapter), snapshot, true, true, isAdVip);
            return;
        }

        if (curPage.type == 4) {
            payingView.setVisibility(View.VISIBLE);
            if (flipMode != 4) {
                adContainer.setVisibility(View.GONE);
                payingView.setTranslationX(0.0F);
                payingView.setTranslationY(0.0F);
            }
            // Remembers which chapter the paying page belongs to, so that buySucceed reloads that
            // chapter.
            chapterId = currentChapter.getChapterId();
        } else if (curPage.type == 5) {
            recommendView.setVisibility(View.VISIBLE);
            if (flipMode != 4) {
                adContainer.setVisibility(View.GONE);
                recommendView.setTranslationX(0.0F);
                recommendView.setTranslationY(0.0F);
            }
        } else if (curPage.type == 2) {
            adContainer.setVisibility(View.VISIBLE);
            if (flipMode != 4) {
                recommendView.setVisibility(View.GONE);
                adContainer.setTranslationX(0.0F);
                adContainer.setTranslationY(0.0F);
            }
        }

        if (flipMode == 4) {
            drawPageBitmap(new PageAndChapter(curPage, currentChapter), snapshot, false, true, isAdVip);
            return;
        }

        // A snapshot whose stored index equals the ring cursor already holds this page, so only
        // the recommend view is fed again from it. Otherwise the page is drawn and the snapshot is
        // stamped with the cursor.
        if (ringCursor == snapshot.getIndex()) {
            if (curPage.type == 5) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), snapshot.getBitmap());
                recommendView.findViewById(R.id.iv_recommend_bg).setBackground(drawable);
                recommendView.chooseRecommendBook(currentChapter.getChapterId(), curPage.topTextY, curPage.flags, isAdVip, isCurChapterVip(), flipMode);
                ReaderUtils.logInfo("PageLoader", "drawPageBitmap: process TypeRecommend", new Object[0]);
            }
            ReaderUtils.logInfo("PageLoader", "drawCurPageBitmap: current is available, ringCursor=" + ringCursor, new Object[0]);
        } else {
            drawPageBitmap(new PageAndChapter(curPage, currentChapter), snapshot, false, true, isAdVip);
            snapshot.setIndex(ringCursor);
            ReaderUtils.logInfo("PageLoader", "drawCurPageBitmap: current not available, ringCursor=" + ringCursor, new Object[0]);
        }

        // 预先绘制前后两页
        int prevCursor = ringCursor - 1;
        int nextCursor = ringCursor + 1;
        PageSnapshot prevSnapshot = pageView.getBitmapAt(prevCursor);
        PageSnapshot nextSnapshot = pageView.getBitmapAt(nextCursor);
        // The neighbours are chosen on the calling thread, before the worker starts. Only stale
        // slots are redrawn. Paying and cover pages are never pre-drawn, and a slot is stamped
        // only when its draw succeeded.
        if (prevSnapshot.isIndexChanged(prevCursor) || nextSnapshot.isIndexChanged(nextCursor)) {
            PageAndChapter prevPage = getPrevPageAcrossChapter();
            PageAndChapter nextPage = getNextPageAcrossChapter();
            new Thread(() -> {
                Looper.prepare();
                boolean adVip = false;
                if (prevPage.page != null && prevSnapshot.isIndexChanged(prevCursor)) {
                    int prevType = prevPage.page.type;
                    if (prevType != 4 && prevType != 3) {
                        if (prevType == 5) {
                            adVip = isVipUser();
                        }
                        if (drawPageBitmap(prevPage, prevSnapshot, false, false, adVip)) {
                            prevSnapshot.setIndex(prevCursor);
                        }
                    }
                }
                if (nextPage.page != null && nextSnapshot.isIndexChanged(nextCursor)) {
                    int nextType = nextPage.page.type;
                    if (nextType != 4 && nextType != 3) {
                        if (nextType == 5) {
                            adVip = isVipUser();
                        }
                        if (drawPageBitmap(nextPage, nextSnapshot, false, false, adVip)) {
                            nextSnapshot.setIndex(nextCursor);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Synchronized, so worker pre-draws and calling-thread draws never share the text engine at
     * once. Ad pages are drawn by the ad manager and return its result. While animating, ad and
     * cover pages draw nothing, and text-like pages draw only their background. Pre-draws pass
     * needInvalidate false, so they neither invalidate pageView nor rebind the recommend view.
     */
    synchronized boolean drawPageBitmap(PageAndChapter pageAndChapter, PageSnapshot snapshot, boolean isAnimating,
                                        boolean needInvalidate, boolean isAdVip) {
        ReaderUtils.logInfo("PageLoader", "drawPageBitmap: start page.type=" + pageAndChapter.page.type + " thread:" + Thread.currentThread().getId(),
                new Object[0]);
        if (textEngine == null) {
            return false;
        }
        try {
            Bitmap bitmap = snapshot.getBitmap();
            snapshot.setState(pageAndChapter.page.type);
            snapshot.setDrawn(false);
            int type = pageAndChapter.page.type;
            if (type == 2) {
                if (!isAnimating) {
                    boolean drawn = adManager.drawAdPage(bitmap, textEngine.getBackgroundColor(), textEngine.getTextColor());
                    if (needInvalidate) {
                        pageView.invalidate();
                    }
                    return drawn;
                }
            } else if (type == 3) {
                if (!isAnimating) {
                    int pageCount = pageAndChapter.chapter != null ? pageAndChapter.chapter.getPageCount() : 0;
                    Bitmap bgBitmap;
                    Bitmap headerBitmap;
                    Bitmap tailBitmap;
                    if (flipMode == 4) {
                        bgBitmap = pageView.getBgBitmap().getBitmap();
                        headerBitmap = pageView.getHeaderBitmap().getBitmap();
                        tailBitmap = pageView.getTailBitmap().getBitmap();
                    } else {
                        bgBitmap = bitmap;
                        headerBitmap = null;
                        tailBitmap = null;
                    }
                    textEngine.drawBackground(pageAndChapter.page, loadState, pageCount, flipMode, bgBitmap, headerBitmap, tailBitmap, false, isAdVip);
                    Canvas canvas = new Canvas(bitmap);
                    // The cover view is measured exactly to the bitmap size and laid out at the
                    // origin before it is drawn onto the bitmap's canvas.
                    bookCoverView.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
                    bookCoverView.layout(0, 0, bookCoverView.getMeasuredWidth(), bookCoverView.getMeasuredHeight());
                    bookCoverView.draw(canvas);
                }
            } else if (type == 1 || type == 4 || type == 5) {
                int pageCount = pageAndChapter.chapter != null ? pageAndChapter.chapter.getPageCount() : 0;
                Bitmap bgBitmap;
                Bitmap headerBitmap;
                Bitmap tailBitmap;
                // In scroll mode the background, header and tail come from pageView's shared
                // bitmaps, and the header and tail are then pushed into their image views. Paged
                // modes draw the background straight into the page bitmap.
                if (flipMode == 4) {
                    bgBitmap = pageView.getBgBitmap().getBitmap();
                    headerBitmap = pageView.getHeaderBitmap().getBitmap();
                    tailBitmap = pageView.getTailBitmap().getBitmap();
                } else {
                    bgBitmap = bitmap;
                    headerBitmap = null;
                    tailBitmap = null;
                }
                textEngine.drawBackground(pageAndChapter.page, loadState, pageCount, flipMode, bgBitmap, headerBitmap, tailBitmap, isAnimating, isAdVip);
                if (!isAnimating) {
                    textEngine.drawPageContent(pageAndChapter.page, loadState, pageCount, flipMode, snapshot,
                            naturalState, naturalStartOffset, naturalEndOffset);
                }

                // The finished paying page bitmap becomes the background of the paying view, so
                // its prompt sits over the page text.
                if (pageAndChapter.page.type == 4 && !isAnimating) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    View payingBg = payingView.findViewById(R.id.paying_bg);
                    payingView.setData(currentChapter);
                    payingBg.setBackground(drawable);
                    ReaderUtils.logInfo("PageLoader", "drawPageBitmap: process TypePaying", new Object[0]);
                } else if (pageAndChapter.page.type == 5 && !isAnimating && needInvalidate) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    recommendView.findViewById(R.id.iv_recommend_bg).setBackground(drawable);
                    recommendView.chooseRecommendBook(currentChapter.getChapterId(), pageAndChapter.page.topTextY, pageAndChapter.page.flags,
                            isAdVip, isCurChapterVip(), flipMode);
                    ReaderUtils.logInfo("PageLoader", "drawPageBitmap: process TypePaying", new Object[0]);
                }
                if (flipMode == 4) {
                    headerImageView.setImageBitmap(headerBitmap);
                    tailImageView.setImageBitmap(tailBitmap);
                }
            } else {
                // An unknown type is only logged, and the method still reports success.
                ReaderUtils.logInfo("PageLoader", "drawPageBitmap: wrong pageType=" + pageAndChapter.page.type + " pos=" + pageAndChapter.page.position,
                        new Object[0]);
            }
            if (needInvalidate) {
                pageView.invalidate();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasPrevChapter(ChapterData chapter) {
        return chapter != null && (chapter.getPrevChapterId() > 0);
    }

    /**
     * Moves the window one chapter back when the cached previous chapter is a paying chapter or
     * data exists for the previous id. A cached list is adopted without setting curPage, and
     * callers choose the page. Otherwise the chapter is loaded with displayOffset -1 for a single
     * chapter or 0. A refused switch drops the previous cache.
     */
    ChapterSwitchResult switchChapterToPrev(boolean isLoadPageList, boolean isSingleChapter) {
        int prevChapterId = currentChapter.getPrevChapterId();
        if ((prevChapter != null && prevChapter.hasPayInfo())
                || hasChapterData(prevChapterId)
        ) {
            chapterIndex = book.getChapterIndex();
            book.setChapterIndex(prevChapterId);

            nextPageList = curPageList;
            nextChapter = currentChapter;

            if ( prevPageList != null ) {
                curPageList = prevPageList;
                currentChapter = prevChapter;

                prevPageList = null;
                prevChapter = null;
            } else {
                curPage = loadCurPageList(prevChapterId, isSingleChapter ? -1 : 0, null);
            }
            if (currentChapter != null) {
                callback.refreshChapter(currentChapter.isVip());
            }

            return new ChapterSwitchResult(curPageList != null, 0);
        }

        prevPageList = null;
        prevChapter = null;

        return new ChapterSwitchResult(false, prevChapterId);
    }

    /**
     * Forward counterpart of switchChapterToPrev. A cached next list gets ad pages from index 0,
     * continuing adPageCounter so the spacing carries on. A following chapter is preloaded unless
     * the new one is paying.
     */
    ChapterSwitchResult switchChapterToNext(boolean isLoadPageList) {
        int nextChapterId = currentChapter.getNextChapterId();
        if ((nextChapter != null && nextChapter.hasPayInfo())
                || hasChapterData(nextChapterId) ) {

            chapterIndex = book.getChapterIndex();
            book.setChapterIndex(nextChapterId);

            prevPageList = curPageList;
            prevChapter = currentChapter;

            if ( nextPageList != null ) {
                curPageList = nextPageList;
                currentChapter = nextChapter;

                nextPageList = null;
                nextChapter = null;

                if (!currentChapter.isFillAd()) {
                    FilledPageList filled = fillScreenAd(currentChapter, curPageList, 0, adPageCounter);
                    if (filled != null) {
                        curPageList.clear();
                        curPageList = filled.pageList;
                        adPageCounter = filled.adCounter;

                        currentChapter.setFillAd(true);

                    }
                }
            } else {
                curPage = loadCurPageList(nextChapterId, 0, null);
            }

            if (currentChapter != null) {
                callback.refreshChapter(currentChapter.isVip());
            }

            // 预加载下一章，付费章节不预加载
            if ( currentChapter != null && !currentChapter.hasPayInfo() ) {
                preloadNextChapter(null);
            }

            return new ChapterSwitchResult(curPageList != null, nextChapterId);
        }

        nextPageList = null;
        nextChapter = null;

        return new ChapterSwitchResult(false, nextChapterId);
    }

    /**
     * For a paying chapter, the first page becomes the paying page, and the entry at index 1 alone
     * is removed. For example, a 3-page list becomes 2 pages.
     */
    private void markPayingPage(DLChapterPayInfo payInfo, List<PageBuildState> pages) {
        if (payInfo == null || pages == null || pages.size() <= 0) {
            return;
        }

        if (pages.size() > 1) {
            pages.remove(1);
        }
        PageBuildState p = pages.get(0);
        p.type = 4;
    }

    /**
     * Synchronized because preloadNextChapter calls it from a worker thread. Pay info lets a
     * chapter load without local data. An empty result, with null chapter and pages, covers a
     * recycled engine, missing data or a failed content load.
     */
    private synchronized ChapterPageLoadResult loadPageList(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        ReaderUtils.logInfo("PageLoader", "loadPageList: start chapterId="+chapterId+" displayOffset="+displayOffset, new Object[0]);
        if ( textEngine == null ) {
            return new ChapterPageLoadResult(null, null, 0);
        }

        if (!hasChapterData(chapterId) && payInfo == null) {
            ReaderUtils.logInfo("PageLoader", "loadPageList: has no ChapterData:" + chapterId, new Object[0]);
            return new ChapterPageLoadResult(null, null, 0);
        }

        ChapterData chapter = new ChapterData();
        if (!chapter.loadContent(context, book.getBookId(), chapterId, payInfo)) {
            ReaderUtils.logInfo("PageLoader", "loadPageList: fail to load chapter:" + chapterId, new Object[0]);
            return new ChapterPageLoadResult(null, null, 0);
        }

        PageResult r = textEngine.loadPages(chapter, displayOffset);

        return new ChapterPageLoadResult(chapter, r.pages, r.curPageIndex);
    }

    /**
     * Only a chapter with no previous chapter gets a cover. A list that already starts with one is
     * left alone, so repagination never adds a second cover. The cover copies the first page's
     * offset, so offset lookups still find the start.
     */
    private boolean addBookCoverPage(ChapterData chapter, List<PageBuildState> pageList) {
        // 只有第一章加书封页
        if (hasPrevChapter(chapter))
            return false;

        if (pageList == null || pageList.size() == 0)
            return false;

        if (pageList.get(0).type == 3)
            return false;

        ReaderUtils.logInfo("PageLoader", "fillBookCoverToPageList: pageList.size=" + pageList.size(), new Object[0]);

        PageBuildState bookCover = new PageBuildState();
        bookCover.type = 3;
        bookCover.offset = pageList.get(0).offset;
        pageList.add(0, bookCover);

        for (int i = 0; i < pageList.size(); i++) {
            pageList.get(i).position = i;
            ReaderUtils.logInfo("PageLoader", "fillBookCoverToPageList: pos=" + pageList.get(i).position + " type=" + pageList.get(i).type, new Object[0]);
        }

        return true;
    }

    /**
     * Returns null, and so leaves the list untouched, in scroll mode, for a null chapter, when ads
     * are blocked for the chapter's VIP status, when the interval is not positive or when a screen
     * ad is active. Otherwise it builds a new list with fresh ad pages and returns it with the
     * updated counter.
     */
    private FilledPageList fillScreenAd(ChapterData chapter, List<PageBuildState> pageList, int startPageIndex, int adCounter) {
        if ( flipMode == 4 ) {
            return null;
        }

        if (chapter == null) {
            return null;
        }
        if (adManager.isBlocked(chapter.isVip())) {
            return null;
        }

        int adInterval = adManager.getAdInterval();
        if (adInterval <= 0) {
            return null;
        }

        if (adManager.hasScreenAd()) {
            return null;
        }

        List<PageBuildState> res = new ArrayList<>();

        for (int i = 0; i < pageList.size(); i++) {
            PageBuildState page = pageList.get(i);

            if (page.type == 2) {
                continue;
            }

            // startPageIndex counts entries in the incoming list, old ad pages included. Pages
            // before it are copied without counting.
            if (i < startPageIndex) {
                res.add(page);
            } else {

                // The counter is tested before it is incremented. For example, with interval 3,
                // counter 0 and pages A B C D E, the result is A B C ad D E and the counter
                // returns as 5.
                if (adCounter > 0 && adCounter % adInterval == 0) {
                    PageBuildState ad = new PageBuildState();
                    ad.type = 2;
                    ad.offset = page.offset;
                    res.add(ad);
                }
                adCounter ++;

                res.add(page);

            }

        }

        // In mode 2, a recommend page at the end is turned back into a text page when the counter
        // falls on an interval boundary, and the skipped recommendation is recorded.
        if (flipMode == 2 && res.size() > 0 && adCounter > 0 && adCounter % adInterval == 0) {
            PageBuildState lastPage = res.get(res.size() - 1);
            if (lastPage.type == 5) {
                ReaderUtils.logInfo("PageLoader", "fillScreenAdToPageList: next chapter xx", new Object[0]);
                lastPage.type = 1;
                recommendView.recordUnRecommend(chapter.getChapterId(), 1);
            }
        }

        for (int i = 0; i < res.size(); i++) {
            PageBuildState page = res.get(i);
            page.position = i;

            // In mode 2, a recommend page directly before or after an ad page is also turned back
            // into a text page and recorded, so recommendations never sit next to an ad.
            if (page.type == 2 && flipMode == 2) {
                int p = i - 1;
                int n = i + 1;
                if (p >= 0) {
                    ReaderUtils.logInfo("PageLoader", "fillScreenAdToPageList: pre:" + res.get(p).type, new Object[0]);
                    PageBuildState prevPage = res.get(p);
                    if (prevPage.type == 5) {
                        ReaderUtils.logInfo("PageLoader", "fillScreenAdToPageList: prev xx", new Object[0]);
                        prevPage.type = 1;
                        recommendView.recordUnRecommend(chapter.getChapterId(), 1);
                    }
                }
                if (n < res.size()) {
                    ReaderUtils.logInfo("PageLoader", "fillScreenAdToPageList: next:" + res.get(n).type, new Object[0]);
                    PageBuildState nextPage = res.get(n);
                    if (nextPage.type == 5) {
                        ReaderUtils.logInfo("PageLoader", "fillScreenAdToPageList: next xx", new Object[0]);
                        nextPage.type = 1;
                        recommendView.recordUnRecommend(chapter.getChapterId(), 1);
                    }
                }
            }
        }

        return new FilledPageList(res, adCounter);
    }

    /**
     * Makes the last page of a multi-page chapter a recommend page, then sets flag bits. Bit 1
     * means the recommend block fits in the space left below the text. Bit 2 means the
     * reward-video entry can be shown. A single-page chapter is left alone.
     */
    private void processForRecommendPage(ChapterData chapter, List<PageBuildState> pageList) {
        if (textEngine == null || chapter == null || pageList == null || pageList.size() <= 1) {
            return;
        }

        try {
            PageBuildState page = pageList.get(pageList.size() - 1);
            int recommendHeight = (int) ReaderUtils.dp2px(context, 105.0F);
            int rewardVideoHeight = (int) ReaderUtils.dp2px(context, 50.0F);
            // For example, at 3px per dp with a content height of 1000 and topTextY 700, the 300px
            // blank cannot fit the 315px recommend block. In scroll mode, 300 still covers the
            // 150px reward entry, so the flags become 2.
            int blankHeight = textEngine.getContentHeight() - page.topTextY;
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: getVisibleHeight=" + textEngine.getContentHeight(), new Object[0]);
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: topTextY=" + page.topTextY, new Object[0]);
            page.type = 5;
            page.flags = 0;
            int flag = recommendView.judgeRecommendation(chapter.getBookId(), chapter.getChapterId(), chapter.isVip());
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: flag=" + flag, new Object[0]);
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: blankHeight=" + blankHeight, new Object[0]);
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: recommendHeight=" + recommendHeight, new Object[0]);
            if (flag > 0) {
                if (blankHeight >= recommendHeight) {
                    ReaderUtils.logInfo("PageLoader", "processForRecommendPage: 000", new Object[0]);
                    page.flags = 1;
                    blankHeight -= recommendHeight;
                } else if (flag == 1) {
                    recommendView.recordUnRecommend(chapter.getChapterId(), 1);
                }
            } else if (recommendView.getUnRecommendCount() > 0 && blankHeight >= recommendHeight) {
                ReaderUtils.logInfo("PageLoader", "processForRecommendPage: 111", new Object[0]);
                page.flags = 1;
                blankHeight -= recommendHeight;
                recommendView.setChapterRecommended(chapter.getChapterId());
                recommendView.recordUnRecommend(chapter.getChapterId(), -1);
            }
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: mFlipMode=" + flipMode, new Object[0]);
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: blankHeight=" + blankHeight, new Object[0]);
            ReaderUtils.logInfo("PageLoader", "processForRecommendPage: rewardVideoHeight=" + rewardVideoHeight, new Object[0]);
            // 滚动模式下需有足够空白才显示激励视频入口
            if (flipMode != 4) {
                page.flags |= 2;
            } else if (blankHeight >= rewardVideoHeight) {
                page.flags |= 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the next chapter's pages in the background. Without pay info it uses the current
     * chapter's next id and needs local data for it. With pay info it uses the pay info's chapter
     * id. Nothing happens while a next list is cached.
     */
    protected void preloadNextChapter(DLChapterPayInfo payInfo) {
        int nextChapterId;
        if ( payInfo == null ) {
            if (currentChapter == null) {
                return;
            }
            nextChapterId = currentChapter.getNextChapterId();
            if (!hasNextChapter() || !hasChapterData(nextChapterId)) {
                ReaderUtils.logInfo("PageLoader", "preloadPageListOfNextChapter: nextChapterId=" + nextChapterId + " hasChapterData(nextChapterId)=" + hasChapterData(nextChapterId), new Object[0]);
                return;
            }
        } else {
            nextChapterId = payInfo.getChapterId();
        }

        if (nextPageList != null) {
            return;
        }

        int targetChapterId = nextChapterId;
        new Thread(() -> {
            Looper.prepare();

            ChapterPageLoadResult result = loadPageList(targetChapterId, 0, payInfo);
            if ( result.chapter != null ) {
                ReaderUtils.logInfo("PageLoader", "preloadPageListOfNextChapter: nextChapterName=" + result.chapter.getTitle(), new Object[0]);
                ReaderUtils.logInfo("PageLoader", "preloadPageListOfNextChapter: nextChapter.nextChapterId=" + result.chapter.getNextChapterId(), new Object[0]);
            }

            // A loaded chapter whose next id is 0 is downloaded again and reloaded, keeping the
            // pages from the first load. The reload replaces the chapter only when it succeeds.
            if ( result.chapter != null && result.chapter.getNextChapterId() == 0 ) {
                ReaderUtils.logInfo("PageLoader", "preloadPageListOfNextChapter: re download nextChapterId=" + targetChapterId, new Object[0]);
                ChapterApi.instance().downloadChapter(context, book.getBookId(), "", targetChapterId, true, true);
                ChapterData chapter = new ChapterData();
                if (chapter.loadContent(context, book.getBookId(), targetChapterId, payInfo)) {
                    result.chapter = chapter;
                }
            }

            ((Activity) context).runOnUiThread(() -> {
                nextPageList = result.pages;
                nextChapter = result.chapter;

                if ( nextPageList != null ) {
                    markPayingPage(payInfo, nextPageList);

                    processForRecommendPage(nextChapter, nextPageList);
                    nextChapter.setPageCount(nextPageList.size());
                } else {
                    if ( nextChapter!=null ) {
                        nextChapter.setPageCount(0);
                    }
                }
            });//end runOnUiThread

        }).start();

    }

    /**
     * Shifts the overlay for an animated page type against the page offset, so it tracks the page
     * bitmap under it. In mode 3 the overlay is also raised, or the ad is shown again.
     */
    void translateView(int pageType, float pageOffset, float top) {
        switch (pageType) {
            case 2:
                adManager.hideAd();
                adManager.translate(pageOffset, top);
                if ( flipMode == 3 ) {
                    adManager.show();
                }
                break;
            case 4:
                payingView.setTranslationX(-(int) pageOffset);
                payingView.setTranslationY(-(int) top);
                if ( flipMode == 3 ) {
                    payingView.bringToFront();
                }
                break;
            case 5:
                recommendView.setTranslationX(-(int) pageOffset);
                recommendView.setTranslationY(-(int) top);
                ReaderUtils.logInfo("PageLoader", "translateView: TypeRecommend ="+top, new Object[0]);
                if ( flipMode == 3 ) {
                    recommendView.bringToFront();
                }
                break;
        }
        headerImageView.bringToFront();
        tailImageView.bringToFront();
        foregroundView.bringToFront();
    }

    /**
     * Returns the first text or recommend page whose range, from its start offset to the end of
     * its last line, contains the offset. For example, a page at 1200 whose last line starts at
     * 1580 with 20 characters covers 1200 to 1600. The page is taken from curPageList by position,
     * and with no match it is position 0.
     */
    public PageBuildState findPageByOffset(List<PageBuildState> pageList, int offset) {
        int result = 0;
        List<PageBuildState> newPageList = new ArrayList<>();
        for (int i = 0; i < pageList.size(); i++) {
            PageBuildState page = pageList.get(i);
            if ( page.type == 1
                    || page.type == 5) {
                newPageList.add(page);
            }
        }

        for (int pos = 0; pos < newPageList.size(); pos++) {
            PageBuildState page = newPageList.get(pos);
            List<TxtLine> lines = page.lines;
            if (lines != null && lines.size() > 0) {
                TxtLine lastLine = lines.get(lines.size() - 1);
                if ( offset >= page.offset && offset <= lastLine.offset + lastLine.text.length()) {
                    result = page.position;
                    break;
                }
            }
        }

        PageBuildState page = getPageAt(result);

        return page;
    }

    public void gotoNaturalPage(int bookId, int chapterId, int naturalOffset, int endOffset, boolean isCloseSpeech) {
        if (bookId != book.getBookId()) {
            return;
        }

        // The range is stored before any check, because drawPageContent reads it on every text
        // draw.
        naturalStartOffset = naturalOffset;
        naturalEndOffset = endOffset;

        if (currentChapter == null) {
            return;
        }

        String content = currentChapter.getRawTitle() + "\n" + currentChapter.getContent();

        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: isCloseSpeech="+isCloseSpeech, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: bookId="+bookId, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: chapterId="+chapterId, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: mCurChapter.getChapterId()="+currentChapter.getChapterId(), new Object[0]);
        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: naturalOffset="+naturalOffset, new Object[0]);
        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: endOffset="+endOffset, new Object[0]);
        // The logged range is clamped to the title-plus-content length.
        int logStart = Math.max(0, Math.min(naturalOffset, content.length()));
        int logEnd = Math.max(logStart, Math.min(endOffset + 1, content.length()));
        ReaderUtils.logInfo("PageLoader", "gotoNaturalPage: current content="+content.substring(logStart, logEnd), new Object[0]);

        if (currentChapter != null) {
            // A different chapter, or a paying current chapter, loads the target chapter at
            // naturalOffset. This happens only in state 2, which a paying chapter forces on.
            if ( currentChapter.getChapterId() != chapterId || currentChapter.getPayInfo() != null) {
                if  ( currentChapter.getPayInfo() != null ) {
                    naturalState = 2;
                }

                if (naturalState != 2) {
                    return;
                }

                if (isCloseSpeech) {
                    naturalState = 1;
                }

                loadChapterAtOffset(chapterId, 0, naturalOffset, null);

                return;
            }

            PageBuildState page = findPageByOffset(curPageList, naturalOffset);
            if (curPage != null && page != null) {
                // State 2 starts when the target page is the one already shown. From then on, each
                // call moves the reader to the target page and saves it as the book's position,
                // until a user flip or isCloseSpeech drops the state to 1.
                if (curPage.position == page.position) {
                    naturalState = 2;
                }

                if (naturalState == 2) {
                    curPage = page;
                    book.setChapterIndex(chapterId);
                    book.setDisplayOffset(curPage.offset);

                    if (isCloseSpeech) {
                        naturalState = 1;
                    }

                    if ( pageView != null ) {
                        pageView.clearPages();
                        pageView.recycleBitmaps();
                        pageView.drawCurrentPage(false);
                    }
                }
            }
        }
    }

    /**
     * Touches are passed straight to the ad container, and its result tells the caller whether it
     * consumed the event.
     */
    public boolean dispatchTouch(MotionEvent event) {
        return adContainer.dispatchTouchEvent(event);
    }

    private void clearList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * chapterId carries the target chapter id, except on the successful path of
     * switchChapterToPrev, which returns 0.
     */
    static class ChapterSwitchResult {
        boolean success;
        int chapterId;
        ChapterSwitchResult(boolean success, int chapterId) {
            this.success = success;
            this.chapterId = chapterId;
        }
    }

    /**
     * pageIndex is the text engine's page index for the requested offset. A null chapter or null
     * pages mean the load failed.
     */
    static class ChapterPageLoadResult {
        ChapterData chapter;
        List<PageBuildState> pages;
        int pageIndex;
        ChapterPageLoadResult(ChapterData chapter, List<PageBuildState> pages, int pageIndex) {
            this.chapter = chapter;
            this.pages = pages;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * The page can be null at the end of the available pages. The chapter tells drawPageBitmap
     * which page count to use.
     */
    static class PageAndChapter {
        PageBuildState page;
        ChapterData chapter;
        PageAndChapter(PageBuildState page, ChapterData chapter) {
            this.page = page;
            this.chapter = chapter;
        }
    }

    /**
     * adCounter is the counter after the fill, to be stored in adPageCounter so the next fill
     * continues the spacing.
     */
    static class FilledPageList {
        List<PageBuildState> pageList;
        int adCounter;
        FilledPageList(List<PageBuildState> pageList, int adCounter) {
            this.pageList = pageList;
            this.adCounter = adCounter;
        }
    }

}
