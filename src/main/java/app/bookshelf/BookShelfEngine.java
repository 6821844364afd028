/*
 * Keeps the bookshelf as an in-memory list of BookShelfItem objects, loaded once from TaskDatabase
 * and reordered by rebuildList. After a rebuild the books are sorted most recently read first, an
 * ad item sits at index 3 (or at the end on short shelves), and a generated type-5 entry closes
 * the list. Changes to books are written to TaskDatabase and usually reported through
 * ShelfListener.onChanged. A Handler runs a chapter-update check every ten minutes once
 * startRefreshTimer is called, and the cover ad callback adds its own shelf item. Most methods
 * lock on the engine, including the background threads that walk the same list.
 */
package app.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.SimpleGridView;

import app.ad.screen.BookShelfCoverAd;
import ad.view.manager.AdListener;
import app.reader.bookmark.ChapterContentLoader;
import com.evveza.adreader.service.api.ChapterApi;
import ad.request.RemoteSync;
import app.reader.core.base.report.AdErrorLogger;
import app.reader.ad.core.stats.AdStatsReporter;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;
import app.landevex.TaskDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookShelfEngine {
    private Context context;
    private SimpleGridView gridView;
    private ShelfListener listener;
    /**
     * Ordered by rebuildList; it is created only in loadShelf, so each method that reads it
     * assumes the constructor has run.
     */
    private List<BookShelfItem> shelfItems;
    /**
     * adReady and requestCount gate requestAd; reset puts both back to their starting values.
     */
    private boolean adReady;
    private int requestCount;

    /**
     * Message 1 runs a chapter sync and then queues itself again 600000 ms (ten minutes) later.
     * Message 2 shows the cover ad over the grid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                syncChapterCounts();
                // Re-posting after each run keeps the timer going until stopRefreshTimer removes
                // pending message 1.
                handler.sendEmptyMessageDelayed(1, 600000);
            } else if (msg.what == 2) {
                adCover.show(gridView);
            }
        }
    };

    /**
     * These hold the most recently loaded ad: its view, its provider (passed to the next
     * adCover.load) and its listener (released when replaced).
     */
    private View adView;
    private String adProvider;
    private AdListener adHolder;

    /**
     * Load callback that turns a loaded cover ad into a shelf item and keeps its view. Failure and
     * shown events are ignored.
     */
    private BookShelfCoverAd adCover = new BookShelfCoverAd(new BookShelfCoverAd.CoverAdListener() {
        @Override
        public void onLoaded(AdContent content, ViewGroup container, View view, final AdListener viewListener) {
            try {
                ReaderUtils.logInfo("BookShelfEngine", "onLoaded: " + "AdBookShelfCover", new Object[0]);
                BookShelfItem bookShelfItemNew = new BookShelfItem();
                bookShelfItemNew.setBookType(3);
                // fixed book id of the shelf cover ad item
                bookShelfItemNew.setBookId(-268435457);
                bookShelfItemNew.setBookName(content.getAppKey());
                bookShelfItemNew.setDataOffset(content.getSiteId());
                bookShelfItemNew.setAuthor(content.getCp());
                bookShelfItemNew.refreshReadTime();
                // Sets the read time 360000 ms (six minutes) before the moment just refreshed.
                bookShelfItemNew.setReadTimer(bookShelfItemNew.getReadTimer() - 360000);
                // addItem ignores an id already on the shelf, so a repeat load adds no second
                // entry, yet the view below is still swapped.
                addItem(bookShelfItemNew);
                // The previous ad listener is released before its view is replaced, so only one ad
                // view and listener are held at a time.
                if (adView != null && adHolder != null) {
                    adHolder.release();
                    adView = null;
                    adHolder = null;
                }
                adView = view;
                adProvider = content.getCp();
                adHolder = viewListener;
                ((EvveZaApplication) context.getApplicationContext()).getMainActivity().bookShelfView().refreshView();
            } catch (Exception e) {
                // Any failure here, including the cast to the application class, is printed and
                // the shelf is left as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {}

        @Override
        public void onShown(AdContent pendingAd) {}
    });

    public interface ShelfListener {
        void onChanged();
    }

    public BookShelfEngine(Context context, SimpleGridView grid, ShelfListener listener) {
        this.context = context;
        this.gridView = grid;
        this.listener = listener;
        // Loads and orders the list before the ad flags are set.
        loadShelf();
        adReady = false;
        requestCount = 0;
    }

    /**
     * Runs on a worker thread started by syncChapterCounts. The listener hears about it only when
     * syncShelf returns true.
     */
    private synchronized void saveShelf() {
        try {
            if (RemoteSync.getInstance().syncShelf(context, shelfItems)) {
                listener.onChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadShelf() {
        // A second call is a no-op because the list already exists.
        if (shelfItems != null) return;
        shelfItems = new ArrayList<>();
        TaskDatabase.getInstance(context).loadAll(shelfItems, BookShelfItem.class);
        rebuildList();
    }

    private synchronized void clearUpdateFlags() {
        for (BookShelfItem item : shelfItems) {
            item.setUpdate(false);
        }
    }

    /**
     * The first sync fires after 10 seconds, then the handler repeats every ten minutes.
     */
    public void startRefreshTimer() {
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    /**
     * An empty shelf gets no ad; otherwise the ad is shown 100 ms later.
     */
    public void scheduleAdRefresh() {
        if (getCount() > 0) {
            handler.sendEmptyMessageDelayed(2, 100);
        }
    }

    public void stopRefreshTimer() {
        // Only the sync timer is cancelled; a pending ad message (what 2) still runs.
        handler.removeMessages(1);
    }

    public void reset() {
        adReady = false;
        requestCount = 0;
    }

    public void resumeAd() {
        if (adView != null && adHolder != null) {
            adHolder.resume();
        }
    }

    /**
     * The count includes the ad item and the trailing type-5 entry.
     */
    public int getCount() {
        return shelfItems.size();
    }

    /**
     * Strips the ad and add-more entries, sorts the rest by descending read time, reinserts the ad
     * and appends a new add-more entry. Example: 5 books plus an ad gives books at 0-2, the ad at
     * 3, books at 4-5 and add-more at 6. With 2 books the ad goes to index 2 and add-more to 3.
     */
    public synchronized void rebuildList() {
        BookShelfItem removedAd = null;
        for (Iterator<BookShelfItem> iterator = shelfItems.iterator(); iterator.hasNext(); ) {
            BookShelfItem current = iterator.next();
            if (current.isAd()) {
                iterator.remove();
                // If several ad items are present, only the last one seen is kept.
                removedAd = current;
            } else if (current.isAddMore()) {
                iterator.remove();
            }
        }
        Collections.sort(shelfItems, (left, right) ->
            Long.compare(right.getReadTimer(), left.getReadTimer()));
        if (removedAd != null) {
            if (shelfItems.size() >= 3) {
                shelfItems.add(3, removedAd);
            } else {
                shelfItems.add(shelfItems.size(), removedAd);
            }
        }
        // An empty shelf stays empty, with no add-more entry.
        if (shelfItems.size() > 0) {
            BookShelfItem addMore = new BookShelfItem(new BookInfo());
            addMore.setBookType(5);
            shelfItems.add(shelfItems.size(), addMore);
        }
    }

    /**
     * Uploads entries as "id-source," with a trailing comma. For example, books 12 (source 1) and
     * 7 (source 2) give "12-1,7-2,". Only isAd items are skipped.
     */
    public synchronized void saveShelfIds() {
        try {
            StringBuilder ids = new StringBuilder();
            for (BookShelfItem item : shelfItems) {
                if (item.isAd()) continue;
                ids.append(item.getBookId());
                ids.append("-");
                ids.append(item.getSource());
                ids.append(",");
            }
            RemoteSync.getInstance().uploadShelfBooks(context, ids.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan returning the first match, or -1.
     */
    private synchronized int indexOfBook(int bookId) {
        for (int i = 0; i < shelfItems.size(); i++) {
            if (shelfItems.get(i).getBookId() == bookId) return i;
        }
        return -1;
    }

    private synchronized void markUpdated(int bookId) {
        for (BookShelfItem item : shelfItems) {
            if (item.getBookId() == bookId) {
                item.setUpdate(true);
                break;
            }
        }
    }

    public synchronized BookShelfItem getItem(int position) {
        // An out-of-range position falls back to 0; on an empty list get(0) still throws.
        if (position < 0 || position >= shelfItems.size()) position = 0;
        return shelfItems.get(position);
    }

    public synchronized BookShelfItem findByBookId(int bookId) {
        int index = indexOfBook(bookId);
        if (index < 0) return null;
        return shelfItems.get(index);
    }

    public synchronized boolean containsBook(int bookId) {
        try {
            return indexOfBook(bookId) >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized void addItem(BookShelfItem item) {
        // An item whose id is already present is dropped, and no rebuild happens.
        if (indexOfBook(item.getBookId()) < 0) {
            shelfItems.add(item);
            rebuildList();
        }
    }

    public synchronized void clear() {
        shelfItems.clear();
    }

    /**
     * Ids come in list order and include the ad and add-more entries.
     */
    public List<Integer> getBookIds() {
        List<Integer> ids = new ArrayList<>();
        try {
            if (shelfItems != null && shelfItems.size() > 0) {
                for (BookShelfItem item : shelfItems) {
                    ids.add(item.getBookId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Returns the engine's own list, so changes made through it bypass the engine's locking.
     */
    public List<BookShelfItem> getShelfItems() {
        return shelfItems;
    }

    public View getAdView() {
        return adView;
    }

    public synchronized boolean updateChapterCount(int bookId, int chapterCount) {
        int index = indexOfBook(bookId);
        if (index < 0) return false;
        // A count lower than the stored one is refused; an equal count is still written. With 120
        // stored, 118 returns false and 120 returns true.
        if (chapterCount < shelfItems.get(index).getChapterCount()) {
            return false;
        }
        shelfItems.get(index).setChapterCount(chapterCount);
        TaskDatabase.getInstance(context).update(shelfItems.get(index));
        return true;
    }

    /**
     * Sends "id:count;" pairs for real books, for example "12:120;7:45;". The callback treats code
     * 0 as success and reads a JSON list of id strings.
     */
    public synchronized void syncChapterCounts() {
        try {
            StringBuilder params = new StringBuilder();
            for (BookShelfItem item : shelfItems) {
                if (item.isAd() || item.isAddMore()) continue;
                params.append(item.getBookId());
                params.append(":");
                params.append(item.getChapterCount());
                params.append(";");
            }
            RemoteSync.getInstance().checkChapterUpdates(context, params.toString(), (code, response) -> {
                if (code != 0) return;
                // StringListTypeToken tells Gson to produce a List<String>. A non-numeric id makes
                // parseInt below throw.
                List<String> bookIds = (List<String>) CommonUtils.parseJson((Object) response, new StringListTypeToken(this).getType());
                // Clearing first means a book missing from the latest response loses its update
                // flag.
                clearUpdateFlags();
                if (bookIds.size() > 0) {
                    Set<Integer> updatedIds = new HashSet<>();
                    for (String id : bookIds) {
                        markUpdated(Integer.parseInt(id));
                        updatedIds.add(Integer.parseInt(id));
                    }
                    fetchUpdatedChapters(updatedIds);
                }
                listener.onChanged();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The save thread starts whether or not the request succeeded. Looper.prepare gives the
        // new thread a Looper.
        new Thread(() -> {
            Looper.prepare();
            saveShelf();
        }).start();
    }

    public synchronized void touchItem(BookShelfItem item) {
        item.refreshReadTime();
        TaskDatabase.getInstance(context).update(item);
        try {
            // Reordering and notifying happen only when the item is not already first. On an empty
            // list, get(0) throws and the error is logged.
            if (shelfItems.get(0) != item) {
                rebuildList();
                listener.onChanged();
            }
        } catch (Exception e) {
            AdErrorLogger.log(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Holds the engine lock on a new thread for the whole loop, so other synchronized calls wait
     * until it ends. For each updated non-ad book whose cached current chapter has text, a
     * next-chapter index of 0 (no next id, "lastpage", or an id of 0) triggers a download of that
     * book's current chapter.
     */
    private void fetchUpdatedChapters(Set<Integer> updatedIds) {
        new Thread(() -> {
            Looper.prepare();
            synchronized (this) {
                try {
                    ChapterContentLoader loader = new ChapterContentLoader();
                    for (final BookShelfItem item : shelfItems) {
                        if (item.isAd() || !updatedIds.contains(item.getBookId())) continue;
                        if (loader.load(context, item.getBookId(), item.getChapterIndex())) {
                            if (loader.getNextChapterIndex(context) == 0) {
                                ReaderUtils.logInfo("bookShelfEngine", "updateLatestChapter: " + item.getBookId() + " " + item.getBookName(), new Object[0]);
                                ChapterApi.instance().downloadChapter(context, item.getBookId(), item.getBookName(), item.getChapterIndex(), true, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @return true when {@code bookInfo.getSiteBookID()} was not on the shelf
     *     before this call and has been added now.
     */
    public synchronized boolean addOrUpdateBook(BookInfo bookInfo, int chapterIndex, boolean rebuild, boolean resetProgress) {
        int pos = 0;
        try {
            pos = indexOfBook(bookInfo.getSiteBookID());
            if (pos < 0) {
                AdStatsReporter.reportShelfAction(context, bookInfo.getSiteBookID(), chapterIndex, "add", bookInfo.getSource());
                BookShelfItem item = new BookShelfItem(bookInfo);
                item.setChapterIndex(chapterIndex);
                shelfItems.add(item);
                TaskDatabase.getInstance(context).insert(item);
            } else {
                shelfItems.get(pos).refreshReadTime();
                if (resetProgress) {
                    shelfItems.get(pos).setDisplayOffset(0);
                    shelfItems.get(pos).setDataOffset(0);
                    shelfItems.get(pos).setChapterIndex(chapterIndex);
                }
                shelfItems.get(pos).setCopyrightName(bookInfo.getCopyrightName());
                shelfItems.get(pos).setAuthor(bookInfo.getAuthor());
                TaskDatabase.getInstance(context).update(shelfItems.get(pos));
            }
            if (rebuild) rebuildList();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // if the index was negative, this was a fresh add.
        return pos < 0;
    }

    /**
     * Ad items cannot be removed. The database row, list entry and cached book data go first, then
     * the list is rebuilt and the id is appended to the deleted-books string with "|". For
     * example, "|5" plus book 9 becomes "|5|9".
     */
    public synchronized boolean removeBook(int bookId) {
        int index = indexOfBook(bookId);
        if (index < 0) return false;
        if (shelfItems.get(index).isAd()) return false;
        AdStatsReporter.reportShelfAction(context, shelfItems.get(index).getBookId(), shelfItems.get(index).getChapterIndex(), "del", shelfItems.get(index).getSource());
        TaskDatabase.getInstance(context).delete(shelfItems.get(index));
        shelfItems.remove(index);
        BookCoverCache.deleteBookData(context, bookId);
        rebuildList();
        String offset = SpeechPrefs.getDeletedBooks(context) + "|" + bookId;
        SpeechPrefs.setDeletedBooks(context, offset);
        return true;
    }

    /**
     * An unforced first call only counts. From the second call on, or on any forced call, adReady
     * stays true until reset, and every call loads using the last provider, which is null before
     * any ad has loaded.
     */
    public void requestAd(boolean force) {
        requestCount++;
        if (force || requestCount > 1) {
            adReady = true;
        }
        if (adReady) {
            adCover.load(adProvider);
        }
    }
}
