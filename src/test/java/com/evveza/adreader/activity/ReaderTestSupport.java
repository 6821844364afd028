/*
 * Helpers the reader tests share, all driving ReadActivity under Robolectric on the main looper.
 * freshReader resets the shelf, settings, history and purchase flags, and runs before a reader is
 * opened. open and openFromShelf build the activity. tapNext, dragUp and settle feed touches to
 * the page view and run its animation to rest. savedPosition reads back what the reader stored
 * locally, and account reads what the server holds.
 */
package com.evveza.adreader.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreaderwp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.BookShelfStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.landevex.SpeechPrefs;
import stubserver.StubServer;

/**
 * What the reader tests share: opening the reader the way the book lists do, touching the page,
 * waiting for the chapter downloads, and reading the position the reader saved.
 */
final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Large text, so that a chapter of the stand-in books spans several pages; no reading history
     * or shelf (an earlier test's may outlive it) and, as in a new process, no purchase pending
     * from an earlier test's paywall.
     */
    static void freshReader() {
        // Iterates the store's own id list, so books added by any earlier test are reset too.
        for (int bookId : BookShelfStore.getInstance().getBookIds()) {
            BookShelfStore.getInstance().resetBook(bookId);
        }
        ReadSettingInfo settings = new ReadSettingInfo();
        // Saved through ReadSettingInfo.save so that a reader built afterwards finds these values
        // rather than an earlier test's.
        settings.setFontSize(30);
        settings.setLineSpace(10);
        settings.setFlipPageMode(1);
        settings.save(app());
        new BookReadHistoryEngine(app()).clearHistory();
        // Both flags live on the ChapterApi singleton and would otherwise carry over between
        // tests.
        ChapterApi.instance().setInBuyView(false);
        ChapterApi.instance().setAutoBuy(false);
    }

    /**
     * The reader as CommonUtils.startReadActivity opens it from a book list.
     */
    static ActivityController<ReadActivity> open(int bookId, int chapterId) {
        Intent intent = new Intent(app(), ReadActivity.class);
        intent.putExtra("keyBookId", bookId);
        // A chapter id of 0 or less leaves the extra out and the choice of chapter to the reader,
        // as open(1000, 0) does in the history test.
        if (chapterId > 0) {
            intent.putExtra("keyChapterId", chapterId);
        }
        intent.putExtra("keyIsTmpBook", true);
        intent.putExtra("keyIsTmpBookTrace", "test");
        // setup runs create, start, resume and the first layout, so the returned controller holds
        // a live reader.
        return Robolectric.buildActivity(ReadActivity.class, intent).setup();
    }

    /**
     * The reader as a returning user opens it: the app started on MainActivity (agreement accepted,
     * sex chosen, permissions granted), the splash closed, and the book's row on the shelf tapped.
     */
    static ActivityController<ReadActivity> openFromShelf(String bookName) throws ReflectiveOperationException {
        TestSupport.returningUser((Application) app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = main.findViewById(R.id.main_pre_view);
        // Polls until the splash view is GONE; 500 is the poll limit handed to
        // TestSupport.waitFor.
        TestSupport.waitFor("the splash to close", 500, () -> splash.getVisibility() == View.GONE);
        RecyclerView shelf = main.bookShelfView().getView().findViewById(R.id.book_shelf_recyclerview);
        // Taps on the shelf need the user the app logs in at start. Books the server pushes come
        // first, so the book's row may be below the screen's end.
        TestSupport.waitFor("the book on the shelf and the user", 100, () -> TestSupport.findRow(shelf, bookName) != null
                && !SpeechPrefs.getUserId(app()).isEmpty());
        TestSupport.resetClickGuard();
        TestSupport.findRow(shelf, bookName).performClick();
        // The shelf tap only queues the intent; building the activity from it here is what starts
        // the reader.
        return Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Lets the page animation run to its end, drawing frames as the screen would.
     */
    static void settle(View pageView) {
        // Math.max(1, ...) keeps the bitmap at least 1 by 1, since Bitmap.createBitmap rejects a
        // zero width or height, which a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, pageView.getWidth()), Math.max(1, pageView.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Forty rounds of 20 ms advance the main looper 800 ms in all; in each round the scroller
        // moves and then a frame is drawn.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pageView.computeScroll();
            pageView.draw(canvas);
        }
        // A final idle runs whatever the last frame posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A tap on the right edge of the page, which turns forward.
     */
    static void tapNext(View pageView) {
        float x = pageView.getWidth() * 0.9f;
        float y = pageView.getHeight() * 0.5f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap at 90% of the width and half the
        // height.
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(pageView);
    }

    /**
     * A drag from the bottom of the page upwards, as in the scrolling page mode.
     */
    static void dragUp(View pageView) {
        float x = pageView.getWidth() * 0.5f;
        float from = pageView.getHeight() * 0.9f;
        float to = pageView.getHeight() * 0.1f;
        // Unlike settle, the size is used as it is, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        long t = SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves go from 90% to 10% of the height in equal steps 16 ms apart. For a height
            // of 1000 that is 900 down to 100 in steps of 80, so step 5 is at 500.
            float y = from + (to - from) * i / 10f;
            pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            // Drawing after each move renders the scroll state while the finger moves.
            pageView.draw(canvas);
        }
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
        settle(pageView);
    }

    static View pageView(ReadActivity activity) {
        return activity.findViewById(R.id.read_page_view);
    }

    /**
     * The position the reader saves when it goes to the background: {chapter id, offset}, read
     * from the reading history.
     */
    static int[] savedPosition(ActivityController<ReadActivity> controller, int bookId) {
        // Pausing makes the reader save its position into the history, and resuming brings it back
        // so the test can go on using it.
        controller.pause().resume();
        for (BookReadHistoryItem item : new BookReadHistoryEngine(app()).getHistoryList()) {
            if (item.getBookId() == bookId) {
                return new int[]{item.getChapterIndex(), item.getDisplayOffset()};
            }
        }
        // Returns {0, 0} when the book has no history entry, so a wait on the chapter keeps
        // polling instead of failing.
        return new int[]{0, 0};
    }

    /**
     * The current user's account on the stand-in server (balance, coins), as the reader's own
     * read-config request answers it.
     */
    static JsonObject account(StubServer server) throws Exception {
        // Posts the same init-config request with bookId 1000 and returns its data object, from
        // which the tests read the balance.
        String body = TestSupport.post(server, "/assemble/app/read/getInitCfg?bookId=1000");
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }
}
