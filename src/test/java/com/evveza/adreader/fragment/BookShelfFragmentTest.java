/*
 * Runs MainActivity's shelf tab under Robolectric against a StubServer started fresh for each
 * test, and checks what the shelf RecyclerView shows. The cases are the first start, the header
 * link, ads closed by the server, deleting in edit mode, a book added from elsewhere, a pushed
 * book, and the banner. Before each test, setUp accepts the agreement, grants the two permissions
 * and removes books 1000, 4000, 2000 and 5000 from the BookShelfStore singleton. Each test builds
 * the activity with startShelf and then polls with waitFor until the server's asynchronous answers
 * reach the views. It finds rows by title with item and checks the TaskDatabase rows with stored.
 */
package com.evveza.adreader.fragment;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.DialogUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.view.dlg.BookShelfDeleteDialog;
import com.umeng.umzid.pro.BookShelfStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.landevex.SpeechPrefs;
import app.landevex.TaskDatabase;
import stubserver.StubServer;

/**
 * The shelf tab as the app starts against the stand-in server, whose built-in books for a user of
 * unknown sex are 1000 and 4000. The shelf is one per process, so each test first takes the books
 * it looks for off it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    /**
     * restartServer replaces this instance, and tearDown stops whichever one is current at the
     * end.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // At this first start the user accepts the agreement and grants the permissions, so the
        // app logs in.
        DeviceInfo.putBoolean(app, "user_agreement", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These are all the book ids the tests look for: the two built-in books, 2000 added in
        // bookAddedLikeTheFeedPageAppearsOnTheShelf, and 5000 brought by the push.
        for (int bookId : new int[]{1000, 4000, 2000, 5000}) {
            BookShelfStore.getInstance().resetBook(bookId);
        }
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void firstStartShowsTheBuiltinBooks() throws Exception {
        RecyclerView shelf = startShelf();

        // Polls until both built-in titles have a laid-out row, since the books arrive from the
        // server after startShelf returns.
        waitFor("the built-in books", 100, () -> item(shelf, "星河拾遗") != null && item(shelf, "长安月下") != null);
        // The top bar's cloud shelf and search buttons show.
        View root = shelf.getRootView();
        // A non-null drawable means the cloud shelf button was given its image, not just inflated.
        assertNotNull(((ImageView) root.findViewById(R.id.iv_top_yun_bookshelf)).getDrawable());
        assertTrue(root.findViewById(R.id.top_bar_r_button).isShown());
        assertEquals("Search", ((TextView) root.findViewById(R.id.top_bar_r_button)).getText().toString());
    }

    @Test
    public void headerInAdModeShowsTheServersHeaderLink() throws Exception {
        // The entries are read in triples of section, key and JSON: shelf.adBannerType becomes
        // "2", and ads.slots gets one entry whose appKey is the text the test expects in the
        // header.
        restartServer("shelf", "adBannerType", "2", "ads", "slots",
                "{\"13\": [{\"cp\": \"evveza\", \"placeId\": \"/bookStore/bookDetail?bookId=3000\", \"appKey\": \"Header link\"}]}");
        RecyclerView shelf = startShelf();
        TextView link = shelf.getRootView().findViewById(R.id.gridview_header_title);

        // Both checks are needed, because the header view exists in the layout before the server's
        // answer fills it.
        waitFor("the header link", 100, () -> link.isShown() && "Header link".contentEquals(link.getText()));
    }

    @Test
    public void adsClosedInTheServersAppInfoKeepTheCoverAdOffTheShelf() throws Exception {
        restartServer("appInfo", "isAdClosed", "true",
                "ads", "slots", "{\"11\": [{\"cp\": \"evveza\", \"placeId\": \"own-1\", \"appKey\": \"\"}]}",
                "ads", "own", "[{\"code\": \"own-1\", \"title\": \"Own ad title\", \"image\": \"/cover/1000\"}]");
        // As in a new process: ads on, and the app info not asked for yet.
        EvveZaApplication.isAdClosed = false;
        // The field is private and static, so it has to be made accessible and then set with a
        // null target.
        Field requested = DialogUtils.class.getDeclaredField("signInConfigRequested");
        requested.setAccessible(true);
        requested.set(null, false);
        RecyclerView shelf = startShelf();
        // isAdClosed turns true only once the app has read the server's appInfo, so the wait
        // proves that answer arrived and was not just left at its reset value.
        waitFor("the books and the app info", 100, () -> item(shelf, "星河拾遗") != null && EvveZaApplication.isAdClosed);
        // A cover ad on its way would show meanwhile.
        TestSupport.idleFor(400, 100);

        // rowTexts gathers the texts of the shelf's rows; if the cover ad had been placed, its
        // title "Own ad title" would be among them.
        assertFalse(TestSupport.rowTexts(shelf).contains("Own ad title"));
    }

    @Test
    public void bookCheckedInEditModeIsDeletedFromShelfAndDatabase() throws Exception {
        RecyclerView shelf = startShelf();
        // Taps on the shelf need the user the app logs in at start.
        waitFor("the stored books and the user", 100, () -> item(shelf, "星河拾遗") != null && item(shelf, "长安月下") != null && stored(4000)
                && !SpeechPrefs.getUserId(app).isEmpty());
        View root = shelf.getRootView();

        // "Done" leaves edit mode and brings the tab bar back.
        assertTrue(item(shelf, "星河拾遗").performLongClick());
        // The long press has to switch the shelf into edit mode, which shows edit_menu.
        assertEquals(View.VISIBLE, root.findViewById(R.id.edit_menu).getVisibility());
        View done = root.findViewById(R.id.top_bar_right_edittext);
        assertTrue(done.isShown());
        done.performClick();
        assertEquals(View.GONE, root.findViewById(R.id.edit_menu).getVisibility());
        // Leaving edit mode restores the Search button and hides "Done".
        assertTrue(root.findViewById(R.id.top_bar_r_button).isShown() && !done.isShown());
        assertTrue(root.findViewById(R.id.main_tab_bar).isShown());

        // The long-pressed book is checked; the user checks the other one and unchecks it again.
        assertTrue(item(shelf, "星河拾遗").performLongClick());
        assertEquals(View.VISIBLE, root.findViewById(R.id.edit_menu).getVisibility());
        // The first tap checks 长安月下 and the second unchecks the long-pressed 星河拾遗, so only 长安月下 is
        // deleted below. The check view of 星河拾遗 still has to be visible.
        item(shelf, "长安月下").performClick();
        item(shelf, "星河拾遗").performClick();
        assertEquals(View.VISIBLE, item(shelf, "星河拾遗").findViewById(R.id.book_check).getVisibility());
        root.findViewById(R.id.edit_menu_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof BookShelfDeleteDialog && confirm.isShowing());
        // button_download is the dialog's confirm button; tapping it starts the deletion.
        confirm.findViewById(R.id.button_download).performClick();
        // Runs the work that the confirm posted to the main thread, so the shelf, the store and
        // the database are updated before the asserts.
        ShadowLooper.idleMainLooper();

        // The deletion is checked in all three places: the row is gone, the store no longer holds
        // 4000, and the database has no row for 4000. The unchecked book keeps its row and its
        // database entry.
        assertNull(item(shelf, "长安月下"));
        assertFalse(BookShelfStore.getInstance().contains(4000));
        assertFalse(stored(4000));
        assertTrue(item(shelf, "星河拾遗") != null && stored(1000));
        assertEquals(View.GONE, root.findViewById(R.id.edit_menu).getVisibility());
    }

    @Test
    public void bookAddedLikeTheFeedPageAppearsOnTheShelf() throws Exception {
        RecyclerView shelf = startShelf();
        waitFor("the built-in book", 100, () -> item(shelf, "星河拾遗") != null);

        // FeedDetailActivity's "read on" button adds the book this way.
        BookInfo book = new BookInfo();
        book.setSiteBookID(2000);
        book.setName("雾港旧事");
        // The store is changed directly with no new start, so the wait below proves the open shelf
        // reacts to store changes.
        BookShelfStore.getInstance().putBook(book, 2001, true, false, true);

        waitFor("the added book", 100, () -> item(shelf, "雾港旧事") != null);
        assertTrue(stored(2000));
    }

    @Test
    public void pushedBookTheUserDeletedStaysOffTheShelfAtTheNextStart() throws Exception {
        RecyclerView shelf = startShelf();
        // The server's push brings book 5000 (北境守灯人) once.
        waitFor("the pushed book and the user", 100, () -> item(shelf, "北境守灯人") != null
                && !SpeechPrefs.getUserId(app).isEmpty());
        // The long press checks only 北境守灯人, so the confirmed delete removes just that book.
        assertTrue(item(shelf, "北境守灯人").performLongClick());
        shelf.getRootView().findViewById(R.id.edit_menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(stored(5000));

        // A second MainActivity in the same process against the same server plays the next start.
        RecyclerView again = startShelf();
        waitFor("the built-in books", 100, () -> item(again, "星河拾遗") != null);
        // the start's push request and its answer
        TestSupport.idleFor(2000, 0);
        assertNull(item(again, "北境守灯人"));
        assertFalse(stored(5000));
    }

    @Test
    public void bannerBookOpensItsDetailPage() throws Exception {
        RecyclerView shelf = startShelf();
        RecyclerView banner = shelf.getRootView().findViewById(R.id.bp);
        waitFor("the banner", 100, () -> item(shelf, "星河拾遗") != null && banner.getChildCount() > 0);
        // Drains the intents queued by screens the start opened, so the next
        // getNextStartedActivity returns the one the banner tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened
        }

        banner.getChildAt(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra has to be a query string beginning with a numeric bookId followed by further
        // parameters, for example "bookId=3000&x=1".
        assertTrue(detail.getStringExtra(BookDetailActivity.KEY_BOOK_INFO).matches("bookId=\\d+&.*"));
    }

    /** The stand-in server again, on its data with the given config entries: section, key, JSON, ... */
    private void restartServer(String... entries) throws Exception {
        // The current server is stopped first, before a new one is started on the edited copy.
        TestSupport.stopServer(server);
        // The edits go to a copy in a fresh temporary directory, so the shared server data stays
        // as other tests expect.
        Path data = TestSupport.copyServerData(Files.createTempDirectory("shelf-data"));
        // The entries are consumed three at a time; a count that is not a multiple of three makes
        // entries[i + 1] or entries[i + 2] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i += 3) {
            TestSupport.editConfig(data, entries[i], entries[i + 1], entries[i + 2]);
        }
        server = TestSupport.startServer(data);
    }

    private static RecyclerView startShelf() {
        // setup() drives the activity through create, start and resume, and the idle then runs
        // what those steps posted, so the shelf fragment's view exists when it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main.bookShelfView().getView().findViewById(R.id.book_shelf_recyclerview);
    }

    /** The shelf row showing the book's name, after the layout pass a screen would make. */
    private static View item(RecyclerView shelf, String name) {
        View root = shelf.getRootView();
        // Measures and lays out the whole window at an exact 1080×1920. Without this, the
        // RecyclerView may have no child views yet, and the search finds nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Only laid-out children are searched, so a book whose row falls outside the 1920-pixel
        // height yields null just as a missing one does.
        for (int i = 0; i < shelf.getChildCount(); i++) {
            TextView title = shelf.getChildAt(i).findViewById(R.id.book_name);
            // contentEquals is used because getText returns a CharSequence, which may not be a
            // String.
            if (title != null && name.contentEquals(title.getText())) {
                return shelf.getChildAt(i);
            }
        }
        return null;
    }

    private boolean stored(int bookId) {
        List<BookShelfItem> rows = new ArrayList<>();
        // Loads every BookShelfItem row into the list, and then checks whether any row carries the
        // id.
        TaskDatabase.getInstance(app).loadAll(rows, BookShelfItem.class);
        return rows.stream().anyMatch(row -> row.getBookId() == bookId);
    }
}
