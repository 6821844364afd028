/*
 * Keeps one in-memory list of render rows guarded by the instance lock. Loading fills it once from
 * TaskDatabase; adds, deletes, resets and server updates change it. rebuildOrder strips the tiles,
 * sorts, and puts them back, and save writes the books back. Changes the store makes by itself
 * reach the shown shelf through the listener given to load, always called outside the lock. Of the
 * changes a caller asks for, only putBook and putBookAt announce themselves. A main-thread handler
 * drives the ten-minute update check, and a BookShelfCover created on demand feeds the ad tile.
 */
package com.umeng.umzid.pro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.shelf.BookState;
import com.evveza.adreader.bean.shelf.CheckBookStateBean;
import com.evveza.adreader.fragment.BookShelfFragment;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ad.request.RecommendApi;
import ad.view.manager.AdListener;
import app.ad.screen.BookShelfCover;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;
import app.landevex.TaskDatabase;

/**
 * The bookshelf: the books the user keeps, in display order, with the two tiles the shelf adds
 * itself (the cover ad and the "add more" tile). Books are stored in TaskDatabase; the tiles never
 * are. One instance serves the whole app through getInstance().
 * <p>
 * Display order: books by last read time, newest first; the ad tile, when an ad is loaded, at
 * index 3 (or after the last book when there are fewer than three); the "add more" tile last.
 * The tiles are shown only while the shelf holds at least one book.
 */
public class BookShelfStore {
    /**
     * Book id of the ad tile; no real book has a negative id.
     */
    private static final int AD_BOOK_ID = -268435457;
    /**
     * Index of the ad row: the fourth row, after the three most recently read books.
     */
    private static final int AD_INDEX = 3;
    /**
     * Book types set on the items of the ad and add-more tiles.
     */
    private static final int TYPE_AD = 3;
    private static final int TYPE_ADD_MORE = 5;
    /**
     * Chapter updates are checked again every 10 minutes while the shelf is shown.
     */
    private static final long UPDATE_INTERVAL = 10 * 60 * 1000L;
    /**
     * Event id of a shelf book's show and click events when its source names no event itself.
     */
    private static final String SHELF_BOOK_EVENT = "20-17-1";
    private static final Pattern EVENT_ID = Pattern.compile("\\d+-\\d+-\\d+");

    private static volatile BookShelfStore instance;

    /**
     * Books and tiles as rows; every read and change goes through a method holding the instance
     * lock.
     */
    private final List<BookShelfRenderObject> shelf = new ArrayList<>();
    /**
     * Tied to the main looper, so updateTask always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Checks, then schedules itself again; the chain stops only when removeCallbacks drops
            // the pending run.
            checkUpdates();
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };
    /**
     * Set by the first ensureLoaded and never cleared, so the database is read once per process.
     */
    private boolean loaded;
    /**
     * Told whenever the shelf changes by itself (a pushed book, an update check, an ad), so the
     * shown shelf redraws. Set by load, cleared by detach.
     */
    private Runnable changeListener;

    /**
     * Created by the first loadAd and dropped by detach.
     */
    private BookShelfCover shelfCover;
    /**
     * The loaded ad's view; while it is non-null and ads are not closed, rebuildOrder inserts the
     * ad tile.
     */
    private View adView;
    /**
     * False from the moment an ad is displayed until setAdShown(true); loadAd keeps a loaded ad
     * that is not yet seen.
     */
    private boolean adShown;

    private BookShelfStore() {
    }

    public static BookShelfStore getInstance() {
        if (instance == null) {
            synchronized (BookShelfStore.class) {
                if (instance == null) {
                    instance = new BookShelfStore();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return EvveZaApplication.getContext();
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads the shelf on a background thread, then calls listener. The listener is also called
     * after every later change the shelf makes by itself, until detach.
     */
    public void load(Runnable listener) {
        synchronized (this) {
            // A second load replaces the listener of the first.
            changeListener = listener;
        }
        // The first call of the listener runs on this new thread, not the main thread; later calls
        // run on whichever thread caused the change.
        new Thread(() -> {
            ensureLoaded();
            notifyChanged();
        }).start();
    }

    /**
     * Loads the stored books now, unless they are loaded already. Everything that reads or
     * changes the shelf calls this first, so it works before the background load has finished.
     */
    public synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        final List<BookShelfItem> stored = new ArrayList<>();
        TaskDatabase.getInstance(context()).loadAll(stored, BookShelfItem.class);
        for (BookShelfItem item : stored) {
            // Tile rows and a second row with the same book id are skipped, so the first stored
            // row of each book wins.
            if (item.isAd() || item.isAddMore() || indexOf(item.getBookId()) >= 0) continue;
            shelf.add(renderObject(item));
        }
        // Sorts the loaded books and adds the tiles, so the shelf is in display order as soon as
        // it is loaded.
        rebuildOrder();
    }

    /**
     * Starts the periodic check for new chapters.
     */
    public void startUpdateCheck() {
        // Removing first keeps a single schedule however often this is called; the first check
        // comes one interval (600,000 ms) later, not at once.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, UPDATE_INTERVAL);
    }

    /**
     * The shelf is no longer shown: the update check stops, the shown shelf is no longer told of
     * changes and the ad is released.
     */
    public synchronized void detach() {
        handler.removeCallbacks(updateTask);
        changeListener = null;
        if (shelfCover != null) {
            shelfCover.unregister();
            shelfCover = null;
        }
        adView = null;
        // adView is now null, so the rebuild drops the ad tile and keeps the add-more tile.
        rebuildOrder();
    }

    private void notifyChanged() {
        final Runnable listener;
        synchronized (this) {
            // The listener is read under the lock and run outside it, so the store is not held
            // while the shown shelf redraws.
            listener = changeListener;
        }
        if (listener != null) {
            listener.run();
        }
    }

    // ------------------------------------------------------------------ reading

    /**
     * A copy of the shelf in display order, tiles included.
     */
    public synchronized List<BookShelfRenderObject> getRenderObjects() {
        ensureLoaded();
        // The list is new, but the rows and their items are the shelf's own, so changes to an item
        // reach the shelf.
        return new ArrayList<>(shelf);
    }

    /**
     * Number of rows, tiles included.
     */
    public synchronized int getCount() {
        ensureLoaded();
        // Five books with an ad loaded count seven rows: the five books, the ad, and the add-more
        // tile.
        return shelf.size();
    }

    /**
     * The item at a display position, or null outside the shelf.
     */
    public synchronized BookShelfItem getItem(int position) {
        final BookShelfRenderObject object = getRenderObject(position);
        return object == null ? null : object.bookShelfItem;
    }

    /**
     * The row at a display position, or null outside the shelf.
     */
    public synchronized BookShelfRenderObject getRenderObject(int position) {
        ensureLoaded();
        if (position < 0 || position >= shelf.size()) return null;
        return shelf.get(position);
    }

    public synchronized boolean contains(int bookId) {
        ensureLoaded();
        return indexOf(bookId) >= 0;
    }

    /**
     * Ids of the books on the shelf, tiles left out, as a copy the caller may change the shelf
     * while walking.
     */
    public synchronized List<Integer> getBookIds() {
        ensureLoaded();
        final List<Integer> ids = new ArrayList<>();
        for (BookShelfRenderObject object : shelf) {
            if (isBook(object.bookShelfItem)) {
                ids.add(object.bookShelfItem.getBookId());
            }
        }
        return ids;
    }

    /**
     * Event id for a shelf book's show and click events. A source that is an event id itself
     * ("20-3-1") names the event; any other source uses the shelf book event.
     */
    public String getEventId(String source) {
        // matches() must cover the whole source: "20-3-1" passes, "20-3" and "20-3-1a" do not, and
        // null or empty falls to the default.
        if (!TextUtils.isEmpty(source) && EVENT_ID.matcher(source).matches()) {
            return source;
        }
        return SHELF_BOOK_EVENT;
    }

    // ------------------------------------------------------------------ adding

    /**
     * Adds a book at a chapter, or updates it when it is on the shelf already. Nothing is saved.
     *
     * @param rebuild       put the shelf in display order now; false leaves it to the caller (rebuildOrder)
     * @param resetProgress for a book already on the shelf, move its position to chapterId
     * @return true when the book was not on the shelf before
     */
    public synchronized boolean addOrUpdate(BookInfo book, int chapterId, boolean rebuild, boolean resetProgress) {
        // Same as putBookAt with offset 0 and persist off, but it does not tell the listener.
        return add(book, chapterId, 0, rebuild, resetProgress);
    }

    /**
     * Adds or updates a book at the start of a chapter, and saves the shelf when persist is set.
     * See addOrUpdate for the other flags.
     */
    public void putBook(BookInfo book, int chapterId, boolean rebuild, boolean resetProgress, boolean persist) {
        putBookAt(book, chapterId, 0, rebuild, resetProgress, persist);
    }

    /**
     * Adds or updates a book at a chapter and an offset within it, and saves the shelf when
     * persist is set. Without persist the book is on the shelf in memory only, until the next save
     * (save) writes it.
     */
    public void putBookAt(BookInfo book, int chapterId, int displayOffset, boolean rebuild, boolean resetProgress,
                  boolean persist) {
        synchronized (this) {
            add(book, chapterId, displayOffset, rebuild, resetProgress);
            if (persist) {
                save();
            }
        }
        // Called after the lock is released, as in notifyChanged's other callers.
        notifyChanged();
    }

    private boolean add(BookInfo book, int chapterId, int displayOffset, boolean rebuild, boolean resetProgress) {
        // A null book changes nothing and counts as not added.
        if (book == null) return false;
        ensureLoaded();
        // The shelf is keyed by the site book id.
        final int index = indexOf(book.getSiteBookID());
        final boolean added = index < 0;
        if (added) {
            final BookShelfItem item = new BookShelfItem(book);
            // A chapterId of 0 or less leaves the start position that BookShelfItem(book) set.
            if (chapterId > 0) {
                item.setChapterIndex(chapterId);
                item.setListenChapterIndex(chapterId);
            }
            item.setDisplayOffset(displayOffset);
            // Appended at the end, behind the add-more tile, until rebuildOrder sorts it into
            // place.
            shelf.add(renderObject(item));
            // Only a new book is reported; updates are not.
            report(item, "add");
        } else {
            final BookShelfItem item = shelf.get(index).bookShelfItem;
            // The fresh read time makes the next rebuildOrder put the book first.
            item.refreshReadTime();
            // The reset moves both the reading and the listening position to the chapter, with
            // listening and data offsets at 0 and the reading offset at displayOffset; a chapterId
            // of 0 or less resets nothing.
            if (resetProgress && chapterId > 0) {
                item.setChapterIndex(chapterId);
                item.setDisplayOffset(displayOffset);
                item.setDataOffset(0);
                item.setListenChapterIndex(chapterId);
                item.setListenOffset(0);
            }
            item.setCopyrightName(book.getCopyrightName());
            item.setAuthor(book.getAuthor());
            // The chapter count only grows: a stored 120 stays 120 when the book says 118.
            if (book.getChapterCount() > item.getChapterCount()) {
                item.setChapterCount(book.getChapterCount());
            }
        }
        if (rebuild) {
            rebuildOrder();
        }
        return added;
    }

    // ------------------------------------------------------------------ removing

    /**
     * The user deletes a book: its row, its cover and cached chapters go, and its id is kept in
     * the deleted-books list. The ad tile cannot be deleted. The order is rebuilt by the caller.
     */
    public synchronized void deleteBook(int bookId) {
        ensureLoaded();
        final int index = indexOf(bookId);
        if (index < 0) return;
        final BookShelfItem item = shelf.get(index).bookShelfItem;
        // The ad and add-more tiles fail isBook and stay.
        if (!isBook(item)) return;
        // No rebuild here: the tiles stay in place, and if this was the last book dropTilesIfEmpty
        // removes them.
        shelf.remove(index);
        // The database row goes with the cover and the cached chapters, and then the deletion is
        // reported.
        TaskDatabase.getInstance(context()).delete(item);
        BookCoverCache.deleteBookData(context(), bookId);
        report(item, "del");
        // The id is appended to the stored list, e.g. "|12" becomes "|12|15" after deleting 15.
        SpeechPrefs.setDeletedBooks(context(), SpeechPrefs.getDeletedBooks(context()) + "|" + bookId);
    }

    /**
     * Takes a book's row off the shelf so that the next add starts it afresh. Its cover and
     * chapters stay, and it does not count as deleted.
     */
    public synchronized void resetBook(int bookId) {
        ensureLoaded();
        final int index = indexOf(bookId);
        if (index < 0 || !isBook(shelf.get(index).bookShelfItem)) return;
        // Unlike deleteBook, nothing is reported, the deleted list is left alone and the order is
        // rebuilt here.
        TaskDatabase.getInstance(context()).delete(shelf.remove(index).bookShelfItem);
        rebuildOrder();
    }

    /**
     * Drops the tiles when no book is left, so an empty shelf counts 0 rows.
     */
    public synchronized void dropTilesIfEmpty() {
        // getBookIds counts books only, so a shelf holding just the two tiles counts as empty.
        if (getBookIds().isEmpty()) {
            removeTiles();
        }
    }

    // ------------------------------------------------------------------ order and saving

    /**
     * Puts the shelf in display order (see the class comment).
     */
    public synchronized void rebuildOrder() {
        // Tiles are removed first so that only books are sorted.
        removeTiles();
        // Newest read time first: times 5, 9 and 7 give 9, 7, 5; the sort is stable, so equal
        // times keep their previous order.
        Collections.sort(shelf, (left, right) ->
                Integer.compare(right.bookShelfItem.getReadTimer(), left.bookShelfItem.getReadTimer()));
        // An empty shelf gets no tiles and stays at 0 rows.
        if (shelf.isEmpty()) {
            return;
        }
        if (adView != null && !EvveZaApplication.isAdClosed) {
            // With five books the ad goes to index 3; with two it goes to index 2, right after
            // them.
            shelf.add(Math.min(AD_INDEX, shelf.size()), adRenderObject());
        }
        // A fresh add-more item is made on each rebuild and always goes last.
        final BookShelfItem addMore = new BookShelfItem();
        addMore.setBookType(TYPE_ADD_MORE);
        shelf.add(renderObject(addMore));
    }

    /**
     * Writes every book on the shelf to the database.
     */
    public synchronized void save() {
        // Tiles are never written; each book is inserted whether or not it changed.
        ensureLoaded();
        final TaskDatabase database = TaskDatabase.getInstance(context());
        for (BookShelfRenderObject object : shelf) {
            if (isBook(object.bookShelfItem)) {
                database.insert(object.bookShelfItem);
            }
        }
    }

    /**
     * After a batch of adds (the cloud shelf pull): puts the shelf in order and saves it.
     */
    public synchronized void finishBatch() {
        // Order first, then save, then upload, so the server gets the ids of the saved shelf.
        rebuildOrder();
        save();
        uploadBookIds();
    }

    /**
     * Sends the ids of the books on the shelf to the server, which keeps them to leave those
     * books out of what it recommends and pushes.
     */
    public void uploadBookIds() {
        // Ids are joined with commas, e.g. books 12 and 15 as "12,15"; an empty shelf sends an
        // empty string.
        final List<Integer> ids = getBookIds();
        ShelfApi.instance().uploadBookIds(context(), TextUtils.join(",", ids));
    }

    // ------------------------------------------------------------------ server state

    /**
     * Asks the server which books have new chapters or are finished, marks them, saves and
     * redraws.
     */
    public void checkUpdates() {
        // Ids and chapter counts are collected under the lock, and the request is sent after the
        // lock is released.
        final CheckBookStateBean bean = new CheckBookStateBean();
        synchronized (this) {
            ensureLoaded();
            for (BookShelfRenderObject object : shelf) {
                if (isBook(object.bookShelfItem)) {
                    bean.addBook(object.bookShelfItem.getBookId(), object.bookShelfItem.getChapterCount());
                }
            }
        }
        // With no books, no request is sent.
        if (bean.getBookBeanList().isEmpty()) return;
        ShelfApi.instance().getUpdateBook(context(), bean, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Any code but 0 leaves the shelf as it is.
                if (response.getCode() != 0) return;
                try {
                    final Type type = new TypeToken<List<BookState>>() {
                    }.getType();
                    final List<BookState> states = CommonUtils.parseJson(response.getData(), type);
                    if (states == null) return;
                    // applyStates takes the lock itself; the listener is told afterwards, outside
                    // the lock.
                    applyStates(states);
                    notifyChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure changes nothing; the next check asks again.
            @Override
            public void onFailure(int errCode, String message) {
            }
        });
    }

    private synchronized void applyStates(List<BookState> states) {
        final TaskDatabase database = TaskDatabase.getInstance(context());
        for (BookState state : states) {
            final int index = indexOf(state.getBookId());
            // Books removed since the request was sent are skipped.
            if (index < 0) continue;
            final BookShelfItem item = shelf.get(index).bookShelfItem;
            // updated 1 marks new chapters; any other value clears the mark.
            item.setUpdate(state.getUpdated() == 1);
            item.setFullFlag(state.getFullFlag());
            database.update(item);
        }
    }

    /**
     * Downloads, on a background thread, the cover of every book whose cover is not stored yet,
     * for the screens that show the stored cover (listening, the floating button, the reader).
     */
    public void downloadMissingCovers() {
        final List<BookShelfItem> missing = new ArrayList<>();
        synchronized (this) {
            ensureLoaded();
            for (BookShelfRenderObject object : shelf) {
                final BookShelfItem item = object.bookShelfItem;
                // Books without a cover url are skipped.
                if (!isBook(item) || TextUtils.isEmpty(item.getBookCover())) continue;
                final File cover = BookCoverCache.getCoverFile(context(), item.getBookId());
                // A null cover file counts as missing too.
                if (cover == null || !cover.exists()) {
                    missing.add(item);
                }
            }
        }
        if (missing.isEmpty()) return;
        // One thread downloads the covers in turn; a failing cover is printed and the rest still
        // load.
        new Thread(() -> {
            for (BookShelfItem item : missing) {
                try {
                    RecommendApi.getInstance().saveBytes(context(), item.getBookCover(), item.getBookId(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a book added to or deleted from the shelf.
     */
    private void report(BookShelfItem item, String action) {
        final Map<String, String> params = new HashMap<>();
        params.put("bookId", item.getBookId() + "");
        params.put("chapterId", item.getChapterIndex() + "");
        params.put("action", action);
        params.put("source", item.getSource() == null ? "" : item.getSource());
        // Posted asynchronously with no listener, so the result is not awaited and is ignored.
        ApiEngine.postFormASync(context(), ActionUrl.URL_RECOMMEND_ADD_DEL_BOOK_REPORT, params, null, null, false);
    }

    // ------------------------------------------------------------------ the ad tile

    /**
     * Marks the ad tile as seen by the user (true once its view is on screen).
     */
    public synchronized void setAdShown(boolean shown) {
        adShown = shown;
    }

    /**
     * Loads the shelf's cover ad into the shelf. A new ad is loaded when none is loaded yet, when
     * the loaded one has been seen, or when reset asks for one (the shelf's layout or contents
     * changed); otherwise the loaded ad stays. The shown shelf (fragment) redraws through the
     * listener given to load once the ad is in.
     */
    public synchronized void loadAd(Activity activity, RecyclerView container, BookShelfFragment fragment, boolean reset) {
        // Nothing happens while ads are closed, or without both an activity and a container.
        if (EvveZaApplication.isAdClosed || activity == null || container == null) return;
        // An ad loaded but not seen yet, with reset false, is kept and no request is made.
        if (!reset && adView != null && !adShown) return;
        // The cover is created once and reused by later calls until detach unregisters it.
        if (shelfCover == null) {
            shelfCover = new BookShelfCover(new BookShelfCover.CoverAdListener() {
                @Override
                public void display(AdContent bean, ViewGroup parent, View view, AdListener adListener) {
                    // The lock is taken because the callback changes the shelf that other threads
                    // read.
                    synchronized (BookShelfStore.this) {
                        adView = view;
                        // A new ad starts as not seen, so later loadAd calls keep it until
                        // setAdShown(true).
                        adShown = false;
                        rebuildOrder();
                    }
                    notifyChanged();
                }

                @Override
                public void onDismiss() {
                    synchronized (BookShelfStore.this) {
                        // Without adView the rebuild drops the ad tile.
                        adView = null;
                        rebuildOrder();
                    }
                    notifyChanged();
                }

                @Override
                public void onAdEvent(AdContent adContent) {
                }
            });
        }
        // The ad arrives later through display, not from this call.
        shelfCover.load(container);
    }

    // ------------------------------------------------------------------ helpers

    private int indexOf(int bookId) {
        // Linear search over every row, tiles included.
        for (int i = 0; i < shelf.size(); i++) {
            if (shelf.get(i).bookShelfItem.getBookId() == bookId) return i;
        }
        return -1;
    }

    private static boolean isBook(BookShelfItem item) {
        return item != null && !item.isAd() && !item.isAddMore();
    }

    private void removeTiles() {
        // The iterator's remove lets rows be removed during the walk.
        for (Iterator<BookShelfRenderObject> iterator = shelf.iterator(); iterator.hasNext(); ) {
            if (!isBook(iterator.next().bookShelfItem)) {
                iterator.remove();
            }
        }
    }

    private static BookShelfRenderObject renderObject(BookShelfItem item) {
        final BookShelfRenderObject object = new BookShelfRenderObject();
        object.bookShelfItem = item;
        return object;
    }

    private BookShelfRenderObject adRenderObject() {
        // A new item on each rebuild, carrying the current adView.
        final BookShelfItem item = new BookShelfItem();
        item.setBookType(TYPE_AD);
        item.setBookId(AD_BOOK_ID);
        final BookShelfRenderObject object = renderObject(item);
        object.adView = adView;
        return object;
    }
}
