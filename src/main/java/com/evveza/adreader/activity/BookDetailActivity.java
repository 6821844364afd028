/*
 * Builds a book's detail page from the query string in the intent. The static starters encode a
 * book id and trace into KEY_BOOK_INFO, onCreate parses it into mParams, and loadBookDetail sends
 * those parameters to the detail request and hands the answer to the three fragments. The
 * fragments call back into the public methods to report events, put the book on the shelf, open
 * the reader or VIP page, and drive the offline download. Download progress comes from a bound
 * DLBookService, whose listener passes each change to the status listeners registered on the page.
 * mIsTmpBook is fixed in onCreate and changes afterwards only through setIsTmpBook.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookChapterInfo;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.fragment.bookdetail.BookDetailBottomFragment;
import com.evveza.adreader.frament.BookDetailFragment;
import com.evveza.adreader.frament.BookDetailHeaderFragment;
import com.evveza.adreader.service.api.BookApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book's detail page: the header (cover, name, author, category, readers, tag) coloured after the
 * cover, the intro with the first chapter and similar books, and the bottom bar (add to shelf,
 * read, offline download, VIP).
 * <p>
 * The page is opened with KEY_BOOK_INFO, a query string "bookId=12&trace=..." (KEY_BOOK_ID and
 * KEY_BOOK_TRACE are the names of the detail request's parameters), which is sent to the server as
 * it is. A book not on the shelf when the page opens is a temporary book: reading it puts it on
 * the shelf in memory only, and the reader is told so; the add button keeps it for good.
 */
public class BookDetailActivity extends BaseActivity {

    public static final String KEY_BOOK_INFO = "KEY_BOOK_INFO";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_TRACE = "trace";

    // BI event ids of the page's parts (page 11); the read buttons pass theirs as the reader's
    // source as well.
    public static final String SITE_ADD_TO_BOOKSHELF = "11-1-8";
    public static final String SITE_READ_TRY = "11-1-9";
    public static final String SITE_READ_FREE = "11-1-10";
    public static final String SITE_DOWNLOAD = "11-1-11";
    public static final String SITE_RECOMMEND = "11-1-12";
    public static final String SITE_RECOMMEND_CHANGE = "11-1-13";
    public static final String SITE_READ_CONTINUE = "11-1-14";
    public static final String SITE_READ_NEXT_CHAPTER = "11-1-15";

    public static final String BI_ACTION_SHOW = "show";
    public static final String BI_ACTION_CLICK = "click";

    /**
     * Told of the offline download of the shown book: the status text for the download button
     * and the chapter the download has reached.
     */
    public interface OnBookDownloadStatusChangedListener {
        void onStatusDescChanged(String statusDesc);

        void onChapterIdChanged(int chapterId);
    }

    /**
     * Told once when the user puts the shown book on the shelf from this page.
     */
    public interface OnBookAddedListener {
        void onAction();
    }

    /**
     * The listener of the page opened last through startActivityFromUrlListener. The page takes
     * it over when it is created, so a page opened otherwise tells nobody.
     */
    private static OnBookAddedListener sPendingAddedListener;

    private int mBookId;
    private String mTrace;
    /**
     * Every parameter read from KEY_BOOK_INFO, with null values stored as "" and trace always
     * present. Each detail request gets a copy of it.
     */
    private final Map<String, String> mParams = new HashMap<>();
    /**
     * Null until the first detail answer is bound, and onResume skips the shelf refresh while it
     * is null.
     */
    private BookInfo mBookInfo;
    /**
     * Comes from the last detail answer, and goToVip does nothing while it is empty.
     */
    private String mJumpVipUrl;
    /**
     * True when the book was not on the shelf as the page was created. It decides how
     * addBookToBookShelf stores the book and is passed to the reader.
     */
    private boolean mIsTmpBook;
    /**
     * Together with mIsTmpBook, it decides whether onResume refreshes the bottom bar's shelf
     * state.
     */
    private boolean mAddedToBookshelf;
    private OnBookAddedListener mAddedListener;

    private BookDetailHeaderFragment mHeaderFragment;
    private BookDetailFragment mDetailFragment;
    private BookDetailBottomFragment mBottomFragment;
    private View mTopBar;
    private View mHeaderContainer;
    private View mNoNetLayout;

    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onDestroy, and
     * every download call checks it first.
     */
    private DLBookService.DownloadApi mDownloadApi;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean mServiceBound;
    /**
     * Zero until registerBookDownload or switchDLBookTaskStatus sets it. While it stays zero,
     * notifyDownloadStatus sends nothing.
     */
    private int mDownloadChapterCount;
    private final List<OnBookDownloadStatusChangedListener> mDownloadStatusListeners = new ArrayList<>();

    /**
     * Registered for mBookId once the service connects. Both callbacks end by pushing fresh status
     * text to the listeners.
     */
    private final DLBookService.DownloadListener2 mDownloadListener = new DLBookService.DownloadListener2() {
        @Override
        public void onDownloadChange(int bookId, int chapterCount, int currentChapterId, int status) {
            // Iterates over a copy, so the list may change while listeners are being called
            // without breaking the loop.
            for (OnBookDownloadStatusChangedListener listener : new ArrayList<>(mDownloadStatusListeners)) {
                // Only the current chapter id is passed on. The status text is read back from the
                // service by notifyDownloadStatus instead of being built from status.
                listener.onChapterIdChanged(currentChapterId);
            }
            notifyDownloadStatus();
        }

        @Override
        public void onDownloadResponse(int bookId, int chapterCount, int currentChapterId, int status, String message) {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(BookDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            notifyDownloadStatus();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder that is not the service's DownloadApi is ignored and mDownloadApi stays
            // null, so the download calls do nothing.
            if (!(service instanceof DLBookService.DownloadApi)) {
                return;
            }
            mDownloadApi = (DLBookService.DownloadApi) service;
            // The activity itself is the key that removeListener uses in onDestroy.
            mDownloadApi.addListener(BookDetailActivity.this, mBookId, mDownloadListener);
            // Pushes the status once now, since the bottom bar may have registered before the
            // service connected and shown the default text.
            notifyDownloadStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadApi = null;
        }
    };

    /**
     * Opens the detail page of bookId; trace is the path that led to it.
     */
    public static void startBookDetail(Activity activity, int bookId, String trace) {
        // A null activity opens nothing.
        if (activity == null) {
            return;
        }
        // Goes through newIntent, so the id and trace arrive in the same encoded form as on a page
        // opened from a URL.
        activity.startActivity(newIntent(activity, String.valueOf(bookId), trace));
    }

    /**
     * Opens the detail page a jump URL names, e.g. ".../bookStore/bookDetail?bookId=12&trace=20".
     */
    public static void startActivityFromUrl(Context context, String url) {
        startActivityFromUrl(context, url, null);
    }

    /**
     * As startActivityFromUrl(context, url); a non-empty ext is the trace, in place of the URL's.
     * A URL without a book id opens nothing.
     */
    public static void startActivityFromUrl(Context context, String url, String ext) {
        openFromUrl(context, url, ext);
    }

    /**
     * As startActivityFromUrl(context, url, refer); listener is told when the user puts the book on
     * the shelf from the page that opens.
     */
    public static void startActivityFromUrlListener(Context context, String url, String refer, OnBookAddedListener listener) {
        // The static is set before starting, so the new page's onCreate can take it over. It is
        // cleared again when nothing opens, so a later page does not pick up a stale listener.
        sPendingAddedListener = listener;
        if (!openFromUrl(context, url, refer)) {
            sPendingAddedListener = null;
        }
    }

    private static boolean openFromUrl(Context context, String url, String ext) {
        // A null context or an empty URL opens nothing and returns false.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // For ".../bookDetail?bookId=12&trace=20" this gives "12". With an empty ext the trace is
        // "20", and with ext "home" it is "home".
        String bookId = uri.getQueryParameter(KEY_BOOK_ID);
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        String trace = TextUtils.isEmpty(ext) ? uri.getQueryParameter(KEY_BOOK_TRACE) : ext;
        Intent intent = newIntent(context, bookId, trace);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static Intent newIntent(Context context, String bookId, String trace) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        // Both values are URI-encoded, so an & or = inside them cannot split the query, and a null
        // trace becomes empty. For example, id 12 with trace "a&b" gives "bookId=12&trace=a%26b".
        intent.putExtra(KEY_BOOK_INFO, KEY_BOOK_ID + "=" + Uri.encode(bookId) + "&" + KEY_BOOK_TRACE + "="
                + Uri.encode(trace == null ? "" : trace));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew with the data of the request, so none is restored.
        super.onCreate(null);
        // Takes the pending listener and clears the static at once, so only this page is told and
        // no later page inherits it.
        mAddedListener = sPendingAddedListener;
        sPendingAddedListener = null;
        // Without a parsable book id the page closes before any layout, binding or request.
        if (!readParams(getIntent().getStringExtra(KEY_BOOK_INFO))) {
            finish();
            return;
        }
        setContentView(R.layout.activity_book_detail);
        mTopBar = findViewById(R.id.book_detail_top);
        mHeaderContainer = findViewById(R.id.book_detail_header_container);
        findViewById(R.id.top_bar_l_button).setOnClickListener(v -> finish());
        mNoNetLayout = findViewById(R.id.view_no_net_layout);
        // Tapping the error view retries the whole detail request.
        mNoNetLayout.setOnClickListener(v -> loadBookDetail());

        mHeaderFragment = new BookDetailHeaderFragment();
        mDetailFragment = BookDetailFragment.newInstance(String.valueOf(mBookId));
        mBottomFragment = new BookDetailBottomFragment();
        // commitNow attaches the fragments before this method goes on, because updateUserVip and
        // the later binding call into them directly.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.book_detail_header_container, mHeaderFragment)
                .add(R.id.book_detail_content_container, mDetailFragment)
                .add(R.id.book_detail_bottom_container, mBottomFragment)
                .commitNow();

        // Decided once, before any read from this page can put the book on the shelf.
        mIsTmpBook = !isInBookShelf(mBookId);
        mBottomFragment.updateUserVip(AppPrefs.v0(this));
        // If bindService returns false, no connection will come and onDestroy must not unbind.
        mServiceBound = bindService(new Intent(this, DLBookService.class), mConnection, Context.BIND_AUTO_CREATE);
        loadBookDetail();
    }

    /**
     * Reads "bookId=12&trace=..." into the request parameters; false when no book id is given.
     */
    private boolean readParams(String bookInfo) {
        if (TextUtils.isEmpty(bookInfo)) {
            return false;
        }
        // The "?" prefix lets Uri parse the string as a query, and the values are decoded again.
        // For example, "bookId=12&trace=a%26b" yields bookId "12" and trace "a&b".
        Uri uri = Uri.parse("?" + bookInfo);
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            mParams.put(name, value == null ? "" : value);
        }
        try {
            // A missing id (null) or text such as "abc" makes parseInt throw, and the page gives
            // up.
            mBookId = Integer.parseInt(mParams.get(KEY_BOOK_ID));
        } catch (Exception e) {
            return false;
        }
        // Guarantees that the request always carries a trace parameter, empty when none was given.
        mTrace = mParams.containsKey(KEY_BOOK_TRACE) ? mParams.get(KEY_BOOK_TRACE) : "";
        mParams.put(KEY_BOOK_TRACE, mTrace);
        return true;
    }

    private void loadBookDetail() {
        mNoNetLayout.setVisibility(View.GONE);
        BookApi.instance().getBookDetail(this, new HashMap<>(mParams), new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                BookDetailFull detail = null;
                // Only code 0 is parsed. Any other code, or data that gives no book, shows the
                // error view with the server's code and message.
                if (response != null && response.getCode() == 0) {
                    detail = CommonUtils.parseJson(response.getData(), BookDetailFull.class);
                }
                final BookDetailFull result = detail;
                final String message = response == null ? null : response.getMsg();
                final int code = response == null ? 0 : response.getCode();
                // The views are touched only through runOnUiThread, and not at all once the page
                // is finishing or destroyed.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (result == null || result.getBook() == null) {
                        showLoadError(code, message);
                    } else {
                        bindDetail(result);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        // A transport failure always shows the no-network text, because code 0
                        // never matches the removed case.
                        showLoadError(0, null);
                    }
                });
            }
        });
        // Runs alongside the detail request, including on every retry from the error view.
        refreshUserVip();
    }

    /**
     * The VIP state decides whether the download button downloads or leads to the VIP page.
     */
    private void refreshUserVip() {
        // The callback's code and data are unused. Once the request returns, the bar is refreshed
        // from AppPrefs.v0.
        UserApi.instance().getUserVipInfo(this, mBookId, (code, data) -> runOnUiThread(() -> {
            if (mBottomFragment != null) {
                mBottomFragment.updateUserVip(AppPrefs.v0(this));
            }
        }));
    }

    private void showLoadError(int code, String message) {
        mNoNetLayout.setVisibility(View.VISIBLE);
        // 113008: the server took the book off, so the page says so and the bottom bar goes.
        boolean removed = code == 113008;
        ((TextView) findViewById(R.id.view_no_net_text)).setText(removed ? R.string.book_detail_removed : R.string.app_no_network);
        // The bottom bar shows again for any error other than removal, which matters after a
        // retry.
        findViewById(R.id.book_detail_bottom_container).setVisibility(removed ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void bindDetail(BookDetailFull detail) {
        Book book = detail.getBook();
        mJumpVipUrl = detail.getJumpVipUrl();
        mBookInfo = toBookInfo(book);
        String name = book.getBookName() == null ? "" : book.getBookName();
        ((TextView) findViewById(R.id.top_bar_title)).setText(name);

        // Only show tag 1 passes the unit price to the header; otherwise the header gets 0.
        boolean bestChoice = book.getShowTag() == 1;
        mHeaderFragment.bindHeader(name, book.getAuthorName(), book.getClassifySecondName(), book.getFullFlag(),
                detail.getScore(), formatReaders(book.getReaders()), bestChoice ? book.getUnitCprice() : 0,
                book.getBookPic(), book.getShowTag(), book.getIsVipFree(), colorName -> {
                    // Skipped when no colour name comes back or the page has been destroyed by
                    // then.
                    if (colorName != null && !isDestroyed()) {
                        int color = Color.parseColor(colorName);
                        mTopBar.setBackgroundColor(color);
                        mHeaderContainer.setBackgroundColor(color);
                    }
                });

        BookChapterInfo chapterOne = book.getChapterInfo();
        // Chapter ids are global: the first chapter of book 1000 is 1001.
        int firstChapterId = chapterOne != null && chapterOne.getChapterId() > 0 ? chapterOne.getChapterId() : mBookId + 1;
        // A null list becomes empty, so the detail fragment always gets a list.
        List<Book> recommendBooks = book.getRecommendList() == null ? new ArrayList<>() : book.getRecommendList();
        mDetailFragment.bindData(book.getRecommend(), book.getIntro() == null ? "" : book.getIntro(), chapterOne,
                book.getCopyrightName() == null ? "" : book.getCopyrightName(), recommendBooks, mBookInfo,
                book.getTemplateId());
        if (chapterOne != null) {
            // For example, a first chapter of 1001 sets the index to 1002. When the answer has no
            // chapter, no index is set.
            mDetailFragment.setChapterIndex(firstChapterId + 1);
        }
        // The bottom bar gets the same BookInfo as the detail fragment, plus the listener taken
        // over in onCreate.
        mBottomFragment.update(mBookInfo, firstChapterId, book.getIsFee(), book.getIsVipFree(), mAddedListener);
    }

    private static BookInfo toBookInfo(Book book) {
        BookInfo info = new BookInfo();
        info.setSiteBookID(book.getId());
        info.setName(book.getBookName());
        info.setAuthor(book.getAuthorName());
        info.setImageUrl(book.getBookPic());
        // Only fullFlag 1 counts as finished.
        info.setFinished(book.getFullFlag() == 1);
        info.setChapterCount(book.getChapterCount());
        info.setCopyrightName(book.getCopyrightName() == null ? "" : book.getCopyrightName());
        info.setSource(book.getSource() == null ? "" : book.getSource());
        info.setTips(book.getRecommend() == null ? "" : book.getRecommend());
        return info;
    }

    /**
     * 52300 readers read as "5.2万", below ten thousand the plain count.
     */
    private static String formatReaders(float readers) {
        // Counts below 10000 are truncated, so 9999.7 shows as "9999".
        if (readers < 10000) {
            return String.valueOf((int) readers);
        }
        return CommonUtils.formatTenThousands((int) readers) + "万";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the reader or the VIP page: the shelf and the VIP state may have changed.
        if (mBookInfo != null && (mAddedToBookshelf || !mIsTmpBook) && isInBookShelf(mBookId)) {
            mBottomFragment.updateBookInBookshelfStatus();
        }
        // The VIP state is fetched again on every resume.
        refreshUserVip();
    }

    @Override
    protected void onDestroy() {
        // The download listener is removed before unbinding, so no callback reaches a destroyed
        // page.
        if (mDownloadApi != null) {
            mDownloadApi.removeListener(this);
            mDownloadApi = null;
        }
        if (mServiceBound) {
            unbindService(mConnection);
            mServiceBound = false;
        }
        // Dropping the listeners ends any further status pushes to the fragments.
        mDownloadStatusListeners.clear();
        super.onDestroy();
    }

    /**
     * Records event site ("11-1-8", ...) with action BI_ACTION_SHOW or BI_ACTION_CLICK for the
     * shown book.
     */
    public void bookDetailReport(String site, String action) {
        // Every event of this visit carries the trace from the opening intent.
        BiEventRecorder.getInstance().record(site, action, BiEventRecorder.getInstance().itemParams(mBookId, mTrace, ""));
    }

    /**
     * Puts the book on the shelf at chapterIndex, or updates it when it is there already (its
     * reading position is kept). A temporary book stays on the shelf in memory only.
     *
     * @param userAdded  the user asked to keep the book: confirms it and reports the first book
     * @param openReader opens the reader on the book afterwards
     * @param source     event id of the button that opened the reader, part of the reader's trace
     */
    public void addBookToBookShelf(BookInfo info, int chapterIndex, boolean userAdded, boolean openReader, String source) {
        if (info == null) {
            return;
        }
        // Whether the entry is kept depends on mIsTmpBook alone, not on userAdded.
        BookShelfStore.getInstance().putBook(info, chapterIndex, true, false, !mIsTmpBook);
        if (userAdded) {
            Toast.makeText(this, R.string.book_detail_already_in_bookshelf2, Toast.LENGTH_SHORT).show();
            // Sent on every add the user asks for, with the id as text.
            BookApi.instance().setFirstBook(this, String.valueOf(info.getSiteBookID()));
        }
        if (openReader) {
            Intent intent = new Intent(this, ReadActivity.class);
            intent.putExtra("keyBookId", info.getSiteBookID());
            intent.putExtra("keyIsTmpBook", mIsTmpBook);
            // The reader's trace is mTrace extended by the button's event id and the book id, for
            // example extendTrace(trace, "11-1-9", "12").
            intent.putExtra("keyIsTmpBookTrace", BiEventRecorder.getInstance().extendTrace(mTrace, source, String.valueOf(info.getSiteBookID())));
            startActivity(intent);
        }
    }

    public boolean isInBookShelf(int bookId) {
        return BookShelfStore.getInstance().contains(bookId);
    }

    /**
     * Changes how later addBookToBookShelf calls store the book and what the reader is told, and
     * feeds onResume's refresh check.
     */
    public void setIsTmpBook(boolean isTmpBook) {
        mIsTmpBook = isTmpBook;
    }

    public boolean ismIsTmpBook() {
        return mIsTmpBook;
    }

    /**
     * The user put the book on the shelf here (the bottom bar tells the page that asked to know,
     * a chapter end's recommendation, through the listener it was handed).
     */
    public void setAddedToBookshelf(boolean added) {
        mAddedToBookshelf = added;
    }

    /**
     * The VIP page of the book, from the detail answer.
     */
    public void goToVip() {
        // Nothing opens when the detail answer has not arrived or carried no VIP link.
        if (TextUtils.isEmpty(mJumpVipUrl)) {
            return;
        }
        WebViewActivity.show(this, mJumpVipUrl, "bookDetail", "");
    }

    public void addOnBookDownloadStatusChangedListener(OnBookDownloadStatusChangedListener listener) {
        // Null and duplicate listeners are refused, so each listener is told once per change.
        if (listener != null && !mDownloadStatusListeners.contains(listener)) {
            mDownloadStatusListeners.add(listener);
        }
    }

    /**
     * Follows the offline download of bookId (of chapterCount chapters) and returns its status
     * text now; later changes reach the OnBookDownloadStatusChangedListeners.
     */
    public String registerBookDownload(int bookId, int chapterCount) {
        // Storing the count is what lets notifyDownloadStatus start pushing changes. The status
        // text is always asked for mBookId.
        mDownloadChapterCount = chapterCount;
        return downloadStatusText();
    }

    /**
     * Starts the book's offline download, or pauses or resumes it, as the download service
     * decides from the task's state.
     */
    public void switchDLBookTaskStatus(BookInfo info) {
        if (info == null || mDownloadApi == null) {
            return;
        }
        // Takes the count from the book, so status pushes work even when nothing was registered
        // before.
        mDownloadChapterCount = info.getChapterCount();
        mDownloadApi.startDownload(info.getSiteBookID(), info.getName(), info.getChapterCount());
        notifyDownloadStatus();
    }

    private String downloadStatusText() {
        if (mDownloadApi == null) {
            // The service's text for a book without a download task.
            return "离线缓存";
        }
        // Asks the service for mBookId's text, using the chapter count last stored.
        return mDownloadApi.getStatusText(mBookId, mDownloadChapterCount);
    }

    private void notifyDownloadStatus() {
        if (mDownloadChapterCount <= 0) {
            // Nothing registered yet: the bottom bar asks for the status when it is built.
            return;
        }
        String status = downloadStatusText();
        // Every listener gets the same text, read once per change.
        for (OnBookDownloadStatusChangedListener listener : new ArrayList<>(mDownloadStatusListeners)) {
            listener.onStatusDescChanged(status);
        }
    }
}
