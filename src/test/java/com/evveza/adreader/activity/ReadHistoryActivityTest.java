/*
 * Checks the read history screen end to end. Two history entries are saved directly, and then book
 * 1000 is read again through the reader. The list opened from the personal tab must then show 2
 * rows with 1000 first. The test also compares the first row's button text with its background
 * image, and checks that the clear action empties both the list and the stored history. A stub
 * server is started before each test and stopped after it.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreaderwp.R;
import com.umeng.umzid.pro.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void bookReadLastComesFirstAndClearingEmptiesTheHistory() throws Exception {
        // readEarlier gives each entry chapter bookId + 2, so book 1000 starts at chapter 1002 and
        // book 2000 at 2002. Times 1 and 2 make 2000 the more recent entry before the reader runs.
        BookReadHistoryEngine engine = new BookReadHistoryEngine(ReaderTestSupport.app());
        // 1000 was read long ago, 2000 later; now 1000 is opened again in the reader.
        engine.save(readEarlier(1000, 1L));
        engine.save(readEarlier(2000, 2L));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Book 1000 comes with the shelf's built-in books: stored there, the reader opens it at the
        // shelf's chapter (not at the history's) and the history screen's button reads the shelf.
        TestSupport.waitFor("the built-in books", () -> AppPrefs.isBuiltinFetched(ReaderTestSupport.app()));
        // Chapter id 0 leaves the chapter extra out, so the reader picks the chapter itself. The
        // wait is for 1001, not the 1002 saved above, which shows it did not take the history's
        // chapter.
        ActivityController<ReadActivity> reader = ReaderTestSupport.open(1000, 0);
        TestSupport.waitFor("chapter 1001 read", () -> ReaderTestSupport.savedPosition(reader, 1000)[0] == 1001);
        // Ending the reader's lifecycle here leaves only MainActivity alive before the history
        // screen is opened from it.
        reader.pause().stop().destroy();

        // The read history entry on the personal tab.
        main.selectTab(MainActivity.TAB_PERSONAL);
        // Runs the tab switch's queued main-thread work so the history button is in place before
        // it is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.person_user_history).performClick();
        // The click only queues the intent; building the activity from it below is what shows the
        // history screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ReadHistoryActivity activity = Robolectric.buildActivity(ReadHistoryActivity.class, opened).setup().get();
        ListView list = activity.findViewById(R.id.lv_cloudy_bookshelf_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1000, ((BookReadHistoryItem) list.getAdapter().getItem(0)).getBookId());
        // 1000 is on the shelf: its outlined button keeps the red "去阅读" readable.
        TextView toRead = list.getAdapter().getView(0, null, list).findViewById(R.id.button);
        assertEquals("去阅读", toRead.getText().toString());
        BufferedImage button = ImageIO.read(activity.getResources().openRawResource(
                shadowOf(toRead.getBackground()).getCreatedFromResId()));
        // Reads the image behind the button's background resource and compares its centre pixel
        // with the text colour; equal values would mean the text merges into the fill.
        assertNotEquals(toRead.getCurrentTextColor(), button.getRGB(button.getWidth() / 2, button.getHeight() / 2));

        activity.findViewById(R.id.tv_clear_history).performClick();

        assertEquals(0, list.getAdapter().getCount());
        // Clearing must reach the engine's stored list as well as the adapter.
        assertTrue(engine.getHistoryList().isEmpty());
        assertEquals(List.of("Nothing here yet"), TestSupport.texts(activity.findViewById(R.id.rl_default)));
    }

    private static BookReadHistoryItem readEarlier(int bookId, long time) {
        BookShelfItem book = new BookShelfItem();
        book.setBookId(bookId);
        book.setChapterIndex(bookId + 2);
        BookReadHistoryItem item = new BookReadHistoryItem(book);
        item.setLastReadTime("" + time);
        return item;
    }
}
