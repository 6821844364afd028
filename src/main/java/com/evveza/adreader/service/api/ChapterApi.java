/*
 * Downloads chapter lists and chapter texts for a book from the server, stores them through
 * ChapterStore, and moves the saved reading position when a newer chapter list changes the
 * chapters. A single chapter goes through downloadChapter, which posts the request with the book's
 * fee and buy state, then hands the returned ChapterInfo to downloadChapterCont, which fetches the
 * text from its content URL through getSyncOssContent and saves it. The batch methods use the same
 * content step for each chapter, or unpack gzip archives of chapter files. All callers share one
 * instance, so mInBuyView, mAutoBuy, mChapterCount and the static ossSwitch and RelocateMode hold
 * across every book. startRechargeWebView sets mInBuyView; the next download request carries and
 * clears it, and until then silent downloads stop early.
 */
package com.evveza.adreader.service.api;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.umeng.umzid.pro.ChapterPositionEvent;
import com.umeng.umzid.pro.ReadSettingHelper;
import com.umeng.umzid.pro.BookEvent;
import com.umeng.umzid.pro.TypeCaptureToken;
import com.umeng.umzid.pro.BookShelfManager;
import com.umeng.umzid.pro.ContentLoader;
import com.umeng.umzid.pro.RechargeManager;
import com.umeng.umzid.pro.ChapterStore;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.chapter.ChapterBatchDLRes;
import com.evveza.adreader.bean.chapter.ChapterBatchInfo;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.chapter.ChapterListUrlInfo;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.bean.read.SuperUnlockCfg;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.download.book.ChapterCallback;
import com.evveza.adreader.util.GzipUtils;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.ReadPage.paging.PageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChapterApi {

    private static final String TAG = "ChapterApi";
    private static final String LAST_PAGE_FLAG = "lastpage";
    /**
     * Sent as the isOssed request field, and also used as the starting value of ossSwitch.
     */
    private static final int isOssed = 1;
    /**
     * Selects how requestChapterList moves the reading position after a version change: 1 uses the
     * digest-matching search, and any other value uses the simpler end-of-list and changed-digest
     * rules.
     */
    public static volatile int RelocateMode;
    /**
     * Volatile so that the double-checked locking in instance() never hands out a partly built
     * object.
     */
    private static volatile ChapterApi mApi;
    /**
     * Total chapter count taken from the last chapter saved by downloadChapterCont with isCount
     * false; it stays 0 until such a save happens.
     */
    private int mChapterCount;
    /**
     * Sent with downloadChapter requests, and cleared together with mInBuyView once a request has
     * carried inBuyView=true.
     */
    private boolean mAutoBuy;
    /**
     * Set to true by startRechargeWebView. While it is true, silent (isRand) downloads return a
     * failure without any request. It is sent as inBuyView with single downloads.
     */
    private boolean mInBuyView;
    /**
     * Sent with every download request. Each failed content fetch flips it: when bit 0 is set it
     * becomes 128|2 = 130, otherwise 128|1 = 129. Starting from 1, one failure gives 130, the next
     * gives 129, then 130 again.
     */
    private static volatile int ossSwitch = isOssed;

    private ChapterApi() {

    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second stops two threads that both saw null from each building one.
     */
    public static ChapterApi instance() {
        if (mApi == null) {
            synchronized (ChapterApi.class) {
                if (mApi == null) {
                    mApi = new ChapterApi();
                }
            }
        }
        return mApi;
    }

    public void setInBuyView(boolean inBuyView) {
        // Read by downloadChapter and by both batch downloads; see the field for the effect of
        // true.
        mInBuyView = inBuyView;
    }

    public void setAutoBuy(boolean autoBuy) {
        mAutoBuy = autoBuy;
    }

    public int getChapterCount() {
        // The value is only as current as the most recent non-counting chapter save.
        return mChapterCount;
    }

    /**
     * 下载章节内容
     *
     * @param context   上下文
     * @param bookId    读物id
     * @param srcAction 调用方法源
     * @param chapterId 章节id
     */
    public DLChapterResult downloadChapter(Context context, int bookId, String srcAction, int chapterId,
                                           boolean isRand) {
        // Passes isCount=false, so a successful download also records the book's chapter count.
        return downloadChapter(context, bookId, srcAction, chapterId, isRand, false);
    }


    /**
     * 下载章节内容
     *
     * @param context   上下文
     * @param bookId    读物id
     * @param srcAction 调用方法源
     * @param chapterId 章节id
     */
    public DLChapterResult downloadChapter(Context context, int bookId, String srcAction, int chapterId,
                                           boolean isRand, boolean isCount) {
        // Result codes: 0 for any failure, 1 when the chapter is cached or has just been saved, 2
        // with pay info for server code 4, 4 with pay info for server code 5, and 113008 passed
        // through. Every exception is caught and turned into result 0.
        try {
            // Silent background downloads step aside while a purchase is open, so they neither
            // send nor clear the buy flags that the purchase request must carry.
            if (isRand && mInBuyView) {
                return new DLChapterResult(0, null);
            }
            // 本地有缓存，直接返回
            if (ChapterStore.isChapterCached(context, bookId, chapterId)) {
                // A cached hit returns the same code 1 as a fresh download, so callers cannot tell
                // the two apart.
                return new DLChapterResult(1, null);
            }

            int feeState = 0;
            int read_count = 0;

            // With no shelf entry the request still goes out, with feeState and readCount both
            // sent as 0.
            BookShelfItem bookShelfItem = BookShelfManager.getInstance().getBookShelfItem(bookId);
            if (bookShelfItem != null) {
                feeState = bookShelfItem.getFeeState();
                read_count = bookShelfItem.getReadCount();
            }
            // Copied into effectively final locals because the anonymous HashMap initializer below
            // can only capture such variables.
            int finalFeeState = feeState;
            int finalRead_count = read_count;
            // The buy flags are read into the map once, here. The check after the request reads
            // this copy, so a flag set while the request is in flight is kept for the next
            // request.
            HashMap<String, String> map = new HashMap<String, String>() {
                {
                    put("bookId", bookId + "");
                    put("chapterId", chapterId + "");
                    put("inBuyView", mInBuyView + "");
                    put("autoBuy", mAutoBuy + "");
                    put("isOssed", isOssed + "");
                    put("ossSwitch", ossSwitch + "");
                    put("feeState", finalFeeState + "");
                    put("readCount", finalRead_count + "");
                    put("useSrvAutoBuy", "1");//表明使用服务端自动购买逻辑
                }
            };

            // The progress dialog appears only for visible downloads started from ReadActivity.
            // runOnUiThread routes the dialog calls to the UI thread, because this method blocks
            // on the request.
            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    try {
                        if (((ReadActivity) context).readProgressDlg() != null) {
                            ((ReadActivity) context).readProgressDlg().showMessage("正在请求数据，请稍后！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            // Blocking request; the URL is built from the action type and the same parameter map
            // that forms the body.
            ApiResponse response = ApiEngine.postFormSync(context, ActionUrl.getUrl(context,
                    ActionType.downloadChapter, map), map, null, true);

            // The flags are cleared after the request that carried them, successful or not. Only
            // the first download after a purchase or a recharge sees inBuyView=true, and only the
            // purchase itself carries the auto-buy choice: the server keeps it for that book
            // (useSrvAutoBuy), so it is not sent again with other books' downloads. A download
            // already under way when the user taps buy must not clear the purchase.
            if (Boolean.parseBoolean(map.get("inBuyView"))) {
                mInBuyView = false;
                mAutoBuy = false;
            }

            // The dialog is hidden before the response is examined, so it closes on every outcome,
            // including a null response.
            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().hide();
                    }
                });
            }

            if (response == null) {
                return new DLChapterResult(0, null);
            }

            // Code 4 means the chapter must be paid for. The pay info is stamped with the
            // requested chapter ID and returned as result 2. If parsing fails, the result is still
            // 2, but with null info.
            if (response.getCode() == 4) {
                DLChapterPayInfo payInfo = CommonUtils.parseJson(response.getData(), DLChapterPayInfo.class);
                if (payInfo != null) {
                    payInfo.setChapterId(chapterId);
                    // The super-unlock config is replaced only when none is set yet or when this
                    // response has unlock flag 1. A response with any other flag leaves an
                    // existing config as it is.
                    if (PageManager.getSuperUnlockCfg() == null || payInfo.getIsSuperUnlock() == 1) {
                        SuperUnlockCfg superUnlockCfg = new SuperUnlockCfg();
                        superUnlockCfg.setIsSuperUnlock(payInfo.getIsSuperUnlock());
                        superUnlockCfg.setChapterNum(payInfo.getUnlockPer());
                        PageManager.setSuperUnlockCfg(superUnlockCfg);
                    }

                    // A needed list refresh runs on its own thread through
                    // forceDownloadChapterList, so this method returns without waiting for it.
                    if (BookShelfManager.getInstance().needsChapterListRefresh(
                            bookId, payInfo.getIsFee())) {
                        forceDownloadChapterList(context, bookId);
                    }
                }

                return new DLChapterResult(2, payInfo);
            } else if (response.getCode() == 5) {
                final DLChapterPayInfo payInfo = CommonUtils.parseJson(response.getData(), DLChapterPayInfo.class);
                if (payInfo != null) {
                    payInfo.setChapterId(chapterId);
                    if (PageManager.getSuperUnlockCfg() == null || payInfo.getIsSuperUnlock() == 1) {
                        SuperUnlockCfg superUnlockCfg = new SuperUnlockCfg();
                        superUnlockCfg.setIsSuperUnlock(payInfo.getIsSuperUnlock());
                        superUnlockCfg.setChapterNum(payInfo.getUnlockPer());
                        PageManager.setSuperUnlockCfg(superUnlockCfg);
                    }

                    if (BookShelfManager.getInstance().needsChapterListRefresh(
                            bookId, payInfo.getIsFee())) {
                        forceDownloadChapterList(context, bookId);
                    }
                }

                return new DLChapterResult(4, payInfo);
            } else if (response.getCode() == 113008) {
                // Posts a BookEvent for the book so that listeners can react, and returns the
                // server code itself as the result.
                EventBus.getDefault().post(new BookEvent(bookId));
                return new DLChapterResult(113008, null);
            } else if (response.getCode() != 0) {
                return new DLChapterResult(0, null);
            } else {
                // Code 0 carries the chapter metadata but not the text. The book ID is set on it
                // because downloadChapterCont saves under that ID.
                ChapterInfo info = CommonUtils.parseJson(response.getData(), ChapterInfo.class);

                if (info == null) {
                    return new DLChapterResult(0, null);
                }
                info.setBookID(bookId);

                return downloadChapterCont(context, info, srcAction, isRand, isCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new DLChapterResult(0, null);
        }
    }


    /**
     * Fetches the chapter text from the metadata's content URL and removes the title line. It then
     * updates the super-unlock config and saves the text with its neighbour IDs and VIP and lock
     * flags. Returns result 1 on save and 0 on any failure, including text that is empty after
     * stripping.
     */
    private DLChapterResult downloadChapterCont(Context context, ChapterInfo chapterInfo, String srcAction, boolean isRand, boolean isCount) {
        try {
            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().showMessage("正在请求数据，请稍后！");
                    }
                });
            }

            // getSyncOssContent sets code 0 only when the loader returned data; for an empty load
            // the code is left at ApiResponse's default.
            ApiResponse response = getSyncOssContent(context, chapterInfo.getContentUrl());
            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().hide();
                    }
                });
            }
            // A failed fetch flips ossSwitch before anything else, so the next request sends the
            // other value.
            if (response.getCode() != 0) {
                if ((ossSwitch & 1) == 1) {
                    ossSwitch = 128 | 2;
                } else {
                    ossSwitch = 128 | 1;
                }
            }
            String chapterStr = (String) response.getData();
            if (chapterStr == null) {
                chapterStr = "";
            }

            // Removes every occurrence of the title followed by a newline. For a title "Ch 1" and
            // text "Ch 1\nHello", the stored text is "Hello".
            chapterStr = chapterStr.replace(chapterInfo.getChapterName() + "\n", "");
            if (chapterStr.startsWith("\n")) {
                chapterStr = chapterStr.substring(chapterStr.indexOf("\n"));
            }

            ChapterContent chapterContent = new ChapterContent();
            chapterContent.setContent(chapterStr);
            chapterContent.setTitle(chapterInfo.getChapterName());

            if (response.getCode() != 0) {
                return new DLChapterResult(0, null);
            }
            // A fetch with code 0 whose text is empty after stripping still counts as a failure
            // and is not saved.
            if (TextUtils.isEmpty(chapterContent.getContent())) {
                return new DLChapterResult(0, null);
            }

            // Locks on the shared instance, so the config update, the list-refresh check and the
            // save are not interleaved between threads that download chapters at the same time.
            synchronized (this) {
                if (PageManager.getSuperUnlockCfg() == null || chapterInfo.getIsSuperUnlock() == 1) {
                    SuperUnlockCfg superUnlockCfg = new SuperUnlockCfg();
                    superUnlockCfg.setIsSuperUnlock(chapterInfo.getIsSuperUnlock());
                    superUnlockCfg.setChapterNum(chapterInfo.getUnlockPer());
                    PageManager.setSuperUnlockCfg(superUnlockCfg);
                }

                if (BookShelfManager.getInstance().needsChapterListRefresh(
                        chapterInfo.getBookID(), chapterInfo.getIsFee())) {
                    forceDownloadChapterList(context, chapterInfo.getBookID());
                }

                chapterContent.setPreviousChapterId(chapterInfo.getPreviousChapterId());
                chapterContent.setNextChapterId(chapterInfo.getNextChapterId());
                chapterContent.setVip(chapterInfo.isVipChapter());
                chapterContent.setIsLocked(chapterInfo.getIsLocked());

                ChapterStore.saveChapterContent(context, chapterInfo.getBookID(),
                        chapterInfo.getChapterID(), chapterContent);
                // Batch downloads pass isCount=true and leave the count alone. A single download
                // records it, and on the last chapter, marked "lastpage" as the next ID, it also
                // passes the count to the reading activity.
                if (!isCount) {
                    mChapterCount = chapterInfo.getChapterCount();
                    if (chapterInfo.getNextChapterId().equals(LAST_PAGE_FLAG)) {
                        if (context instanceof ReadActivity) {
                            ((ReadActivity) context).setLatestChapterCount(chapterInfo.getChapterCount());
                        }
                    }
                }
            }
            return new DLChapterResult(1, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new DLChapterResult(0, null);
        }
    }

    public void startRechargeWebView(Context context, int bookId, String url, String platAppId) {
        // The flag is set before anything else, even when no web view is shown, so background
        // downloads stop at once and the next request reports inBuyView.
        mInBuyView = true;
        // The context must be an Activity that implements RechargeManager.Callback; both casts run
        // outside any try, so another context throws to the caller.
        RechargeManager.register(bookId, (RechargeManager.Callback) context);
        // With an empty platAppId the callback is registered and the flag set, but no recharge
        // page opens.
        if (TextUtils.isEmpty(platAppId)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            try {
                WebViewActivity.showAndSetStatusBarColor(((Activity) context),
                        platAppId, "recharge", url, "3B3B3B");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as the overload above, but with an explicit callback and without the empty-platAppId
     * check.
     */
    public void startRechargeWebView(Context context, int bookId, String url, String platAppId,
                                     RechargeManager.Callback callback) {
        mInBuyView = true;
        RechargeManager.register(bookId, callback);
        ((Activity) context).runOnUiThread(() -> {
            try {
                WebViewActivity.showAndSetStatusBarColor(((Activity) context),
                        platAppId, "recharge", url, "3B3B3B");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 强制下载目录列表并更新小说信息
     *
     * @param context 上下文
     * @param bookId  书籍id
     */
    public void forceDownloadChapterList(Context context, int bookId) {
        // Each call starts a new thread. Looper.prepare gives it a Looper for code that needs one.
        // fromStart=true sends no last chapter ID, so the server is asked for the list from its
        // start.
        new Thread(() -> {
            Looper.prepare();
            try {
                instance().downloadChapterList(context, bookId, false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 下载章节列表
     *
     * @param context   上下文
     * @param bookId    读物id
     * @param fromStart 从头开始拉取
     */
    public List<ChapterInfo> downloadChapterList(Context context, int bookId, boolean isRand, boolean fromStart) {
        // 读取目录列表版本号
        int version = ReadSettingHelper.getChapterVersion(context, bookId);
        // The stored list version and fee state let the server answer that the cached list is
        // still current.
        int feeState = ReadSettingHelper.getFeeState(bookId);

        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId + "");
        map.put("chapterVersion", version + "");
        map.put("feeState", feeState + "");

        List<ChapterInfo> list;

        try {
            // A failed or empty cache load leaves list null or empty, and then the request asks
            // for the full list.
            list = ChapterStore.loadChapterList(context, bookId);
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        }
        // For an incremental fetch the last cached chapter ID is sent, so the server can send only
        // the chapters after it.
        if (!fromStart && list != null && list.size() > 0) {
            map.put("chapterId", list.get(list.size() - 1).getChapterID() + "");
        }

        // Offline, or on a failed or unparsable response, the cached list is returned unchanged.
        // It may be null when nothing is cached.
        if (!NetworkUtils.isConnected()) {
            return list;
        }

        ApiResponse response = ApiEngine.postFormSync(context, ActionUrl.getUrl(context, ActionType.downloadChapterList,
                map), map, null, true);

        if (response == null || response.getCode() != 0) {
            return list;
        }

        ChapterListUrlInfo info = CommonUtils.parseJson(response.getData(), ChapterListUrlInfo.class);

        if (info == null) {
            return list;
        }

        // The fee state is stored before the isLatest check, so it is updated even when no list
        // download follows. The version is stored only once the list is known to be current.
        ReadSettingHelper.setFeeState(bookId, BookShelfManager.getInstance().getFeeStateValue(info.getIsFee()));

        // The cached list is current: only the version is stored, and no list download is made.
        if (info.isLatest()) {
            ReadSettingHelper.setChapterVersion(context, bookId, info.getChapterVersion());
            return list;
        }

        return requestChapterList(context, bookId, list, version, info, isRand);
    }


    /**
     * Fetches the list from the signed chapter URL, joins it to the cached list or replaces that
     * list, then saves the list and its version. When the version has risen over an existing
     * cache, it also drops stale cached texts and may move the saved reading position.
     */
    private List<ChapterInfo> requestChapterList(Context context,
                                                 int bookId, List<ChapterInfo> list, int version, ChapterListUrlInfo info, boolean isRand) {
        // A copy, so that appending new chapters leaves the old list unchanged for the comparisons
        // below.
        List<ChapterInfo> valList = new ArrayList<>();
        if (list != null) {
            valList.addAll(list);
        }

        ApiResponse contentResponse = ApiEngine.postFormSync(context, ActionUrl.signUrl(context, info.getChapterUrl(), null), null, null, true);
        if (contentResponse == null) {
            return valList;
        }
        // The type token keeps the generic List<ChapterInfo> type, so the parser builds
        // ChapterInfo elements.
        List<ChapterInfo> resultList = CommonUtils.parseJson(contentResponse.getData(),
                new TypeCaptureToken<List<ChapterInfo>>() {
                }.getType());


        if (resultList == null || resultList.size() <= 0) {
            return valList;
        }

        // The shelf's chapter count is taken from the first entry of the fetched list.
        BookShelfManager.getInstance().updateChapterCount(bookId, resultList.get(0).getChapterCount());
        // A full list (isAll 1), or no cache, replaces the list. Otherwise the fetched part is
        // appended and linked: if the cache ends at ID 50 and the fetched part starts at 51,
        // chapter 50's next ID becomes "51".
        if (info.getIsAll() == 1 || valList.size() <= 0) {
            valList = resultList;
        } else {
            valList.get(valList.size() - 1).setNextChapterId(resultList.get(0).getChapterID() + "");
            valList.addAll(resultList);
        }

        ChapterStore.saveChapterList(context, bookId, valList);
        ReadSettingHelper.setChapterVersion(context, bookId, info.getChapterVersion());
        // Relocation runs only when the version has risen and there was a cached list to compare
        // with; a first download never moves the position.
        if (info.getChapterVersion() > version && list != null) {
            ChapterInfo endChapterInfo = valList.get(valList.size() - 1);
            BookShelfItem bookShelfItem = BookShelfManager.getInstance().getBookShelfItem(bookId);
            if (bookShelfItem == null) {
                return valList;
            }

            // Maps the new list by chapter ID. The shelf item's chapter index is looked up as a
            // chapter ID in both lists.
            Map<Integer, ChapterInfo> curMap = new HashMap<>();

            for (ChapterInfo chapterInfo : valList) {
                curMap.put(chapterInfo.getChapterID(), chapterInfo);
            }

            ChapterInfo curCh = curMap.get(bookShelfItem.getChapterIndex());
            ChapterInfo liveCh2 = null;

            // Cached text is kept for the chapter being read, and for earlier chapters whose
            // digest is non-empty and equal in both lists. All other cached chapters are deleted,
            // which includes every chapter after the current one.
            for (ChapterInfo chapterInfo : list) {
                if (chapterInfo.getChapterID() == bookShelfItem.getChapterIndex()) {
                    liveCh2 = chapterInfo;
                    continue;
                } else if (chapterInfo.getChapterID() < bookShelfItem.getChapterIndex()) {
                    ChapterInfo curCh2 = curMap.get(chapterInfo.getChapterID());

                    if (curCh2 != null && !TextUtils.isEmpty(curCh2.getDigest()) &&
                            !TextUtils.isEmpty(chapterInfo.getDigest()) && curCh2.getDigest().equals(chapterInfo.getDigest())) {
                        continue;
                    }
                }

                ChapterStore.deleteChapter(context, bookId, chapterInfo.getChapterID());
            }

            if (RelocateMode != 1) {
                // Reading past the new last chapter: for example, reading ID 120 while the new
                // list ends at 100 moves the position to 100 and posts an event for 100 with
                // offset -1. Both cached texts are deleted.
                if (bookShelfItem.getChapterIndex() > endChapterInfo.getChapterID()) {
                    ChapterStore.deleteChapter(context, bookId, bookShelfItem.getChapterIndex());
                    BookShelfManager.getInstance().updateReadPosition(bookId, endChapterInfo.getChapterID(),
                            1, 0);
                    ChapterStore.deleteChapter(context, bookId, endChapterInfo.getChapterID());
                    EventBus.getDefault().post(new ChapterPositionEvent(bookId, endChapterInfo.getChapterID(), -1));
                }

                // When the current chapter's digest differs between the lists, its cache is
                // dropped and an event for the same chapter is posted with offset 0.
                if (liveCh2 != null && curCh != null && !TextUtils.isEmpty(liveCh2.getDigest()) &&
                        !TextUtils.isEmpty(curCh.getDigest()) && !liveCh2.getDigest().equals(curCh.getDigest())) {
                    ChapterStore.deleteChapter(context, bookId, bookShelfItem.getChapterIndex());
                    BookShelfManager.getInstance().updateReadPosition(bookId, bookShelfItem.getChapterIndex(),
                            1, 0);
                    EventBus.getDefault().post(new ChapterPositionEvent(bookId, bookShelfItem.getChapterIndex(), 0));
                }
            } else {
                ChapterInfo target = new ChapterInfo();
                target.setChapterID(bookShelfItem.getChapterIndex());

                // The binary search needs the old list sorted by ascending chapter ID. If the
                // current chapter is not in the old list, the position is left as it is.
                int findIndex = Collections.binarySearch(list, target, new Comparator<ChapterInfo>() {
                    @Override
                    public int compare(ChapterInfo o1, ChapterInfo o2) {
                        return o1.getChapterID() - o2.getChapterID();
                    }
                });

                if (findIndex < 0) {
                    return valList;
                }

                // The digests of the current chapter and of up to two chapters before it in the
                // old list, used to find where the current chapter now sits.
                String thisDigest = list.get(findIndex).getDigest();
                String previous1Digest = findIndex - 1 >= 0 ? list.get(findIndex - 1).getDigest() : null;
                String previous2Digest = findIndex - 2 >= 0 ? list.get(findIndex - 2).getDigest() : null;

                int thisDigestIndex = -1;
                int previous1DigestIndex = -1;
                int previous2DigestIndex = -1;

                // The scan stops at the first new entry with the current digest. Until then, each
                // match of a preceding digest overwrites its index, so the last match before the
                // stop is kept.
                for (int i = 0; i < valList.size(); ++i) {
                    String digest = valList.get(i).getDigest();

                    if (!TextUtils.isEmpty(digest)) {
                        if (digest.equals(thisDigest)) {
                            thisDigestIndex = i;
                            break;
                        } else if (digest.equals(previous1Digest)) {
                            previous1DigestIndex = i;
                        } else if (digest.equals(previous2Digest)) {
                            previous2DigestIndex = i;
                        }
                    }
                }

                int resultChapterId;
                int pos = bookShelfItem.getDisplayOffset();

                // 当前章节摘要未找到时，按前一章或前两章的位置推算
                if (thisDigestIndex < 0) {
                    if (previous1DigestIndex >= 0) {
                        thisDigestIndex = previous1DigestIndex + 1;
                    } else if (previous2DigestIndex >= 0) {
                        thisDigestIndex = previous2DigestIndex + 2;
                    }
                    if (thisDigestIndex >= valList.size()) {
                        thisDigestIndex = -1;
                    }
                    pos = 0;
                }

                if (thisDigestIndex >= 0) {
                    // A chapter found at a different index is the new target, and keeps the
                    // shelf's display offset unless the index was estimated. At the same index the
                    // reader moves only when the digest changed.
                    if (thisDigestIndex != findIndex) {
                        resultChapterId = valList.get(thisDigestIndex).getChapterID();
                    } else {
                        if (liveCh2 != null && curCh != null && !TextUtils.isEmpty(liveCh2.getDigest()) &&
                                !TextUtils.isEmpty(curCh.getDigest()) && !liveCh2.getDigest().equals(curCh.getDigest())) {
                            resultChapterId = bookShelfItem.getChapterIndex();
                        } else {
                            resultChapterId = 0;
                        }
                        pos = 0;
                    }
                } else if (bookShelfItem.getChapterIndex() > endChapterInfo.getChapterID()) {
                    resultChapterId = endChapterInfo.getChapterID();
                    pos = -1;
                } else {
                    if (liveCh2 != null && curCh != null && !TextUtils.isEmpty(liveCh2.getDigest()) &&
                            !TextUtils.isEmpty(curCh.getDigest()) && !liveCh2.getDigest().equals(curCh.getDigest())) {
                        resultChapterId = bookShelfItem.getChapterIndex();
                    } else {
                        resultChapterId = 0;
                    }
                    pos = 0;
                }

                // Result 0 means no move. On a move, the cached texts of the old and the target
                // chapter are deleted, so both are fetched again, and the event carries the chosen
                // offset.
                if (resultChapterId > 0) {
                    ChapterStore.deleteChapter(context, bookId, bookShelfItem.getChapterIndex());

                    if (resultChapterId != bookShelfItem.getChapterIndex()) {
                        ChapterStore.deleteChapter(context, bookId, resultChapterId);
                    }

                    BookShelfManager.getInstance().updateReadPosition(bookId, resultChapterId,
                            1, 0);
                    EventBus.getDefault().post(new ChapterPositionEvent(bookId, resultChapterId, pos));
                }
            }
        }

        return valList;
    }


    public void getChapterEndRecommend(Context context, int bookId, List<Integer> bookIds, ActionListener actionListener) {

        // Joins the IDs with commas and drops the trailing one: [3, 7] gives "3,7,", then "3,7".
        // An empty list gives "". bookIds must not be null.
        String shelfIds = "";
        for (int i = 0; i < bookIds.size(); i++) {
            shelfIds += String.valueOf(bookIds.get(i)) + ",";
        }
        String shelfBookIds = shelfIds.isEmpty() ? "" : shelfIds.substring(0, shelfIds.length() - 1);
        HashMap<String, String> map = new HashMap<String, String>() {
            {
                put("bookId", bookId + "");
                put("platId", "2");//平台id，固定为2
                put("appId", context.getPackageName());
                put("appVersion", CommonUtils.getAppVersion(context));
                put("channelId", CommonUtils.getChannelId(context));
                put("shelfBookIds", shelfBookIds);

            }
        };
        // Asynchronous: a response's code and data go to actionListener. onFailure is empty, so on
        // failure the listener is never called.
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context,
                ActionType.chapterEndRecommend, map), map, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                actionListener.onResponse(response.getCode(), response.getData());
            }

            @Override
            public void onFailure(int errCode, String responseErr) {

            }
        }, null, true);
    }

    /**
     * 批量下载书籍
     *
     * @param context   上下文
     * @param bookId    读物id
     * @param srcAction 调用方法源
     * @param isRand    是否静默下载
     * @param listener  下载过程中的监听, 用于检测
     */
    public DLChapterResult downloadBatchChapter(Context context, int bookId,
                                                String srcAction, int chapterId, boolean isRand,
                                                ChapterCallback listener) {
        // Results carry the code, the server's remaining count and a status: (0, 0, -1) for a
        // request failure, (0, remain, code) when the callback stops the batch, and (1, remain, 0)
        // when every chapter is done.
        try {
            if (isRand && mInBuyView) {
                return new DLChapterResult(0, 0, -1);
            }
            HashMap<String, String> map = new HashMap<String, String>() {
                {
                    put("bookId", bookId + "");
                    put("chapterId", chapterId + "");
                    put("ossSwitch", ossSwitch + "");
                }
            };
            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().showMessage("正在请求数据，请稍后！");
                    }
                });
            }

            ApiResponse response = ApiEngine.postFormSync(context, ActionUrl.getUrl(context,
                    ActionType.downloadBatchChapter, map), map, null, true);

            // Unlike downloadChapter, the buy flag is cleared after every batch request, whatever
            // the flags were when it was sent.
            mInBuyView = false;

            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().hide();
                    }
                });
            }

            if (response == null || response.getCode() != 0) {
                return new DLChapterResult(0, 0, -1);
            } else {
                ChapterBatchInfo batchInfo = CommonUtils.parseJson(response.getData(), ChapterBatchInfo.class);

                if (batchInfo == null) {
                    return new DLChapterResult(0, 0, -1);
                }

                for (ChapterInfo chapterInfo : batchInfo.getList()) {
                    int infoChapterId = chapterInfo.getChapterID();
                    chapterInfo.setBookID(bookId);

                    if (listener != null) {
                        // For each chapter the callback decides first: 3 skips that chapter, 0
                        // downloads it, and any other code ends the batch with that code.
                        int code = listener.checkChapterStatus(bookId, infoChapterId);

                        if (code == 3) {
                            continue;
                        } else if (code != 0) {
                            return new DLChapterResult(0, batchInfo.getRemain(), code);
                        }
                    }

                    // isCount=true keeps batch saves from overwriting mChapterCount. The first
                    // failed chapter ends the batch with that chapter's own result.
                    DLChapterResult chapterResult = downloadChapterCont(context, chapterInfo, srcAction, isRand, true);

                    if (chapterResult.code != 1) {
                        return chapterResult;
                    }
                    if (listener != null) {
                        listener.onChapterSaved(bookId, infoChapterId);
                    }
                }
                return new DLChapterResult(1, batchInfo.getRemain(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new DLChapterResult(0, 0, -1);
        }
    }

    /**
     * 批量下载书籍
     *
     * @param context        上下文
     * @param bookId         读物id
     * @param srcAction      调用方法源
     * @param startChapterId 待下载的第一章的id
     * @param isRand         是否静默下载
     * @param listener       下载过程中的监听, 用于检测
     */
    public DLChapterResult downloadBatchChapterGZip(Context context, int bookId,
                                                    String srcAction, final int startChapterId, boolean isRand,
                                                    final ChapterCallback listener) {
        try {
            if (isRand && mInBuyView) {
                return new DLChapterResult(0, 0, -1);
            }
            final HashMap<String, String> map = new HashMap<String, String>() {
                {
                    put("bookId", bookId + "");
                    put("chapterId", startChapterId + "");
                    put("ossSwitch", ossSwitch + "");
                }
            };
            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().showMessage("正在请求数据，请稍后！");
                    }
                });
            }

            ApiResponse response = ApiEngine.postFormSync(context, ActionUrl.getUrl(context,
                    ActionType.downloadBatchChapterGZIP, map), map, null, true);

            mInBuyView = false;

            if (!isRand && context instanceof ReadActivity) {
                ((ReadActivity) context).runOnUiThread(() -> {
                    if (((ReadActivity) context).readProgressDlg() != null) {
                        ((ReadActivity) context).readProgressDlg().hide();
                    }
                });
            }

            if (response == null || response.getCode() != 0) {
                return new DLChapterResult(0, 0, -1);
            } else {
                ChapterBatchDLRes res = CommonUtils.parseJson(response.getData(), ChapterBatchDLRes.class);

                if (res == null) {
                    return new DLChapterResult(0, 0, -1);
                }

                if (res.getType() == 1) {
                    // The cached chapter list maps chapter IDs to metadata; a file whose ID is not
                    // in it is skipped.
                    final Map<Integer, ChapterInfo> chapterIdxMap = ChapterStore.loadChapterIndexMap(context, bookId);
                    for (String gzipUrl : res.getGzipUrlList()) {
                        DLChapterResult chapterResult = downloadChapterGzip(context, gzipUrl, new GzipUtils.Listener() {
                            @Override
                            public void onFileUnzipped(String fileName, String fileContent) {
                                // The chapter ID comes from the file name: "dir/1024.txt" gives
                                // name "1024.txt" and ID 1024. A name without a dot keeps ID 0,
                                // and like any ID below the start chapter it is skipped.
                                String[] pathParts = fileName.split("/");
                                String name = pathParts.length > 1 ? pathParts[1] : "";
                                int index = 0;

                                String[] nameParts = name.split("\\.");
                                if (nameParts.length > 1) {
                                    index = Integer.parseInt(nameParts[0]);
                                }

                                if (index < startChapterId) { // 文件名中的id比请求的起始id更小
                                    return;
                                }

                                ChapterInfo info = chapterIdxMap.get(index);

                                if (info == null) {
                                    return;
                                }

                                // The same title stripping as in downloadChapterCont; neighbour
                                // IDs and the VIP flag come from the cached list, not from the
                                // archive.
                                String chapterStr = fileContent.replace(info.getChapterName() + "\n", "");
                                if (chapterStr.startsWith("\n")) {
                                    chapterStr = chapterStr.substring(chapterStr.indexOf("\n"));
                                }

                                ChapterContent chapterContent = new ChapterContent();
                                chapterContent.setContent(chapterStr);
                                chapterContent.setTitle(info.getChapterName());
                                chapterContent.setPreviousChapterId(info.getPreviousChapterId());
                                chapterContent.setNextChapterId(info.getNextChapterId());
                                chapterContent.setVip(info.isVipChapter());
                                ChapterStore.saveChapterContent(context, bookId,
                                        index, chapterContent);
                                if (listener != null) {
                                    listener.onChapterSaved(bookId, index);
                                }
                            }
                        });
                        // One failed archive ends the whole download, leaving the chapters already
                        // unpacked saved.
                        if (chapterResult.code != 1) {
                            return chapterResult;
                        }
                        if (listener != null) {
                            // The status is checked only after a whole archive has been
                            // processed, so a stop request takes effect between archives. Code 3
                            // only passes a chapter over, so it does not stop the download.
                            int code = listener.checkChapterStatus(bookId, startChapterId);
                            if (code != 0 && code != 3) {
                                return new DLChapterResult(0, 0, code);
                            }
                        }
                    }
                    return new DLChapterResult(1, 0, 0);
                } else {
                    // The non-archive answer is handled exactly like the per-chapter loop in
                    // downloadBatchChapter.
                    ChapterBatchInfo batchInfo = res.getBatchInfo();
                    for (ChapterInfo info : batchInfo.getList()) {
                        int chapterId = info.getChapterID();
                        info.setBookID(bookId);

                        if (listener != null) {
                            int code = listener.checkChapterStatus(bookId, chapterId);

                            if (code == 3) {
                                continue;
                            } else if (code != 0) {
                                return new DLChapterResult(0, batchInfo.getRemain(), code);
                            }
                        }

                        DLChapterResult chapterResult = downloadChapterCont(context, info, srcAction, isRand, true);

                        if (chapterResult.code != 1) {
                            return chapterResult;
                        }
                        if (listener != null) {
                            listener.onChapterSaved(bookId, chapterId);
                        }
                    }
                    return new DLChapterResult(1, batchInfo.getRemain(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new DLChapterResult(0, 0, -1);
        }
    }

    /**
     * Fetches one archive, flips ossSwitch on failure as downloadChapterCont does, and unpacks it,
     * calling the listener for each file. Returns (0, 0, -1) when no bytes came back.
     */
    private DLChapterResult downloadChapterGzip(Context context, String gzipUrl, GzipUtils.Listener listener) {
        try {
            ApiResponse response = getSyncOssContent(context, gzipUrl);
            if (response.getCode() != 0) {
                if ((ossSwitch & 1) == 1) {
                    ossSwitch = 128 | 2;
                } else {
                    ossSwitch = 128 | 1;
                }
            }

            byte[] bytes = (byte[]) response.getData();

            if (bytes == null) {
                return new DLChapterResult(0, 0, -1);
            }

            GzipUtils.unzip(bytes, listener);

            return new DLChapterResult(1, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new DLChapterResult(0, 0, -1);
        }
    }

    /**
     * Wraps the loader result in an ApiResponse; callers cast the data to String for chapter text
     * or to byte[] for archives.
     */
    ApiResponse getSyncOssContent(Context context, String url) {
        ContentLoader.Result result = ContentLoader.getInstance().load(context, url, null);
        ApiResponse response = new ApiResponse();
        Object data = result.getData();
        // Only present data sets code 0, so callers read a non-zero code as a failed fetch.
        if (data != null) {
            response.setData(data);
            response.setCode(0);
        }
        return response;
    }
}
