/*
 * Robolectric tests of the book detail page and the feed page, each run against a StubServer
 * started in setUp and stopped in tearDown. Pages are opened with intents carrying a book id, and
 * waitFor polls until the server's answers appear. The tests then tap the bottom buttons and check
 * where the book ends up. It can be in BookShelfStore, which lives for the whole process, or among
 * the rows TaskDatabase has stored, which storedOnShelf reads. Each test works on its own book id,
 * and the id chooses what the server answers, from a normal book to a removed one.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.model.BookShelfItem;
import com.umeng.umzid.pro.BookShelfStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.landevex.SpeechPrefs;
import app.landevex.TaskDatabase;
import stubserver.StubServer;

/**
 * A book's detail page and a feed book's page against the stand-in server. The shelf is one per
 * process, so each test uses a book of its own and starts without it on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    private StubServer server;
    /**
     * The Robolectric application, used for string resources and TaskDatabase; Robolectric gives
     * each test a fresh one.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void bookFromTheAppShowsItsDetailAndSimilarBooks() throws Exception {
        // startBookDetail only starts an intent from main. The shadow records that intent without
        // launching anything, so the test builds the detail activity from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookDetailActivity.startBookDetail(main, 1000, "33_33-2-1:1000");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, opened).setup().get();

        waitFor("the similar books", () -> texts(activity).contains("青石巷的猫"));
        List<String> texts = texts(activity);
        assertTrue(texts.contains("星河拾遗"));
        assertTrue(texts.contains("林远舟"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_book_desc)).getText().toString().startsWith("一座沉默四十年"));
        // The first chapter is previewed under the intro.
        assertEquals("第一章 废弃的观测站", ((TextView) activity.findViewById(R.id.tv_chapter_one_title)).getText().toString());
    }

    @Test
    public void addToShelfKeepsTheBook() throws Exception {
        BookDetailActivity activity = openDetail(3000).get();
        TextView add = activity.findViewById(R.id.btn_left);
        // The layout's own text is the same; the detail's answer brings the button's action.
        waitFor("the add button", add::hasOnClickListeners);

        // A plain performClick with no looper time after it, so the checks below see only what the
        // tap did at once.
        add.performClick();

        // No wait between the tap and these checks: the add and the button's new text must happen
        // within performClick.
        assertTrue(BookShelfStore.getInstance().contains(3000));
        assertTrue("stored, not only shown", storedOnShelf(3000));
        assertEquals(app.getString(R.string.book_detail_already_in_bookshelf), add.getText().toString());
    }

    @Test
    public void tryReadingABookNotOnTheShelfOpensItAsTemporary() throws Exception {
        // The reader reports the position to the main screen's shelf, once that has its books.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The built-in books and the server's pushed ones (5000 among them) come in either order.
        waitFor("the shelf's books", () -> storedOnShelf(1000) && storedOnShelf(5000));
        // Both books are awaited first, so the checks below do not depend on when the pushed books
        // arrive.
        BookDetailActivity activity = openDetail(5000).get();
        TextView tryRead = activity.findViewById(R.id.btn_right);
        waitFor("the try-read button", () -> app.getString(R.string.book_detail_try_read).contentEquals(tryRead.getText()));

        tryRead.performClick();

        // getNextStartedActivity pops the recorded intent, so each call sees a later start or
        // null.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(5000, reader.getIntExtra("keyBookId", 0));
        assertTrue(reader.getBooleanExtra("keyIsTmpBook", false));
        assertFalse("a temporary book is not stored", storedOnShelf(5000));

        // Nor is it once read: the reader saves the position as it goes to the background.
        ActivityController<ReadActivity> read = Robolectric.buildActivity(ReadActivity.class, reader).setup();
        // Polls the reader's saved position until its first element is 5001. The shelf checks run
        // only once the reader has saved.
        waitFor("the first chapter", () -> ReaderTestSupport.savedPosition(read, 5000)[0] == 5001);
        // The book is in the process's BookShelfStore but has no stored row, which is how these
        // checks tell a temporary book.
        assertTrue(BookShelfStore.getInstance().contains(5000));
        assertFalse("a temporary book read is not stored", storedOnShelf(5000));
    }

    @Test
    public void offlineDownloadLeadsAUserWithoutVipToTheVipPageAndDownloadsOnceVipIsBought() throws Exception {
        // The controller is kept so the page can be paused and resumed after the VIP purchase.
        ActivityController<BookDetailActivity> controller = openDetail(2000);
        BookDetailActivity activity = controller.get();
        TextView download = activity.findViewById(R.id.btn_right);
        waitFor("the download button", download::hasOnClickListeners);

        download.performClick();

        // Without VIP the tap starts only the WebViewActivity; the shelf check confirms no
        // download started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("/h5/ucenter/privilegeAd"));
        assertFalse("no download puts the book on the shelf", BookShelfStore.getInstance().contains(2000));

        // On that page coins from ten videos buy a VIP day; back on the detail page the download starts.
        for (int i = 0; i < 10; i++) {
            // The POSTs go straight to the server, because the WebViewActivity was only recorded
            // as an intent and never built.
            TestSupport.post(server, "/goway/act/app/task/updateFullScreenStatus");
        }
        TestSupport.post(server, "/goway/act/app/coinVip/exchange?id=1&isFirst=0&source=test");
        // Pausing and resuming the detail page makes it pick up the new state, which the wait
        // below sees.
        controller.pause().resume();
        waitFor("the VIP state", () -> SpeechPrefs.isVip(app));
        Thread.sleep(200);
        // Through TestSupport.click, a second later on the looper clock, because this is the
        // second tap on the same button.
        TestSupport.click(download);
        // Null: no page was started this time, and the download ran instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue("the download puts the book on the shelf", BookShelfStore.getInstance().contains(2000));
    }

    @Test
    public void bookTheServerRemovedSaysSoWithoutTheBottomBar() throws Exception {
        // 9999 is the id the server answers as removed.
        BookDetailActivity activity = openDetail(9999).get();
        View error = activity.findViewById(R.id.view_no_net_layout);

        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);

        // The page stays open and shows the error view in place of its content.
        assertFalse(activity.isFinishing());
        assertEquals(List.of(app.getString(R.string.book_detail_removed)), TestSupport.texts(error));
        assertFalse(activity.findViewById(R.id.book_detail_bottom_container).isShown());
    }

    @Test
    public void feedPageShowsTheFirstChapterAndContinuesInTheReader() throws Exception {
        // Cleared here just as openDetail does, because this test builds its own intent.
        BookShelfStore.getInstance().resetBook(4000);
        Intent intent = new Intent(app, FeedDetailActivity.class);
        intent.putExtra("feed_detail_bookid", "4000");
        intent.putExtra("feed_detail_title", "长安月下");
        intent.putExtra("feed_detail_trace", "33_33-5-1:4000");
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        // The expected text comes from the same data folder the server reads, so the test follows
        // edits to it. The first line is the chapter title and the second its opening text.
        List<String> lines = Files.readAllLines(Path.of("stubs/server/data/books/4000/1.txt"));
        TextView title = activity.findViewById(R.id.feed_detail_title);

        waitFor("the chapter title", () -> lines.get(0).contentEquals(title.getText()));
        String text = ((TextView) activity.findViewById(R.id.feed_detail_des)).getText().toString();
        // Whitespace is stripped and only the first 10 characters are compared, so the page's line
        // breaks and indentation do not matter. That line needs at least 10 characters after
        // stripping.
        assertTrue(text.contains(lines.get(1).replaceAll("\\s", "").substring(0, 10)));

        activity.findViewById(R.id.feed_detail_bottom_button).performClick();

        // One tap both puts the book on the shelf and starts the reader with its id.
        assertTrue(BookShelfStore.getInstance().contains(4000));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(4000, reader.getIntExtra("keyBookId", 0));
    }

    private ActivityController<BookDetailActivity> openDetail(int bookId) {
        // The shelf is the process's: an earlier test's main screen may have put the book there.
        BookShelfStore.getInstance().resetBook(bookId);
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra(BookDetailActivity.KEY_BOOK_INFO, "bookId=" + bookId + "&trace=test");
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
    }

    /**
     * Loads every stored BookShelfItem row and scans for the id. The result reflects what was
     * written to the database, not BookShelfStore's memory.
     */
    private boolean storedOnShelf(int bookId) {
        List<BookShelfItem> rows = new ArrayList<>();
        TaskDatabase.getInstance(app).loadAll(rows, BookShelfItem.class);
        for (BookShelfItem row : rows) {
            if (row.getBookId() == bookId) {
                return true;
            }
        }
        return false;
    }

    private static List<String> texts(BookDetailActivity activity) {
        // false counts hidden views too, so the checks do not depend on scroll position or on
        // which parts are visible.
        return TestSupport.texts(activity.getWindow().getDecorView(), false);
    }
}
