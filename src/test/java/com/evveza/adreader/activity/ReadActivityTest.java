/*
 * Drives ReadActivity under Robolectric with native graphics against a StubServer that is
 * restarted for each test, with the reader's stored state reset by freshReader. ReaderTestSupport
 * helpers open the reader by book and chapter, tap or drag pages, and read back the saved position
 * as {chapter, page}. Chapters load on background threads, so most tests wait until they are in
 * BookCoverCache before acting. Page content is checked by drawing the page view into a bitmap and
 * counting pixels. Server effects are checked through the server's account data or the app's
 * preferences.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.waitFor;
import static com.evveza.adreader.activity.ReaderTestSupport.account;
import static com.evveza.adreader.activity.ReaderTestSupport.app;
import static com.evveza.adreader.activity.ReaderTestSupport.dragUp;
import static com.evveza.adreader.activity.ReaderTestSupport.freshReader;
import static com.evveza.adreader.activity.ReaderTestSupport.open;
import static com.evveza.adreader.activity.ReaderTestSupport.openFromShelf;
import static com.evveza.adreader.activity.ReaderTestSupport.pageView;
import static com.evveza.adreader.activity.ReaderTestSupport.savedPosition;
import static com.evveza.adreader.activity.ReaderTestSupport.settle;
import static com.evveza.adreader.activity.ReaderTestSupport.tapNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.ReaderPage.paging.FloatCoinView;
import com.evveza.adreader.view.ReaderPage.paging.RecomView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ad.view.manager.AdLoader;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;
import stubserver.StubServer;

/**
 * Reading a book of the stand-in server: the chapter text from the server on the first page,
 * turning into the next chapter, every page-turn mode, the saved position (and the chapter the
 * shelf lists), and coins for reading time. Opened from the shelf: the cover, the battery, the night
 * mask, and the chapter end's reward video (slot 14 of the server's data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {

    /**
     * One test stops this server and assigns a new one, so tearDown always stops whichever server
     * is current.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        // Clears what the previous test left in the reader's storage, so saved positions start
        // from nothing.
        freshReader();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void opensOnTheFirstChapterAndShowsItsTextAfterTheCover() throws Exception {
        // Opened with chapter 0; the waits below show that the reader then lands on chapter 1001.
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitFor("chapter 1001", () -> BookCoverCache.isCached(app(), 1000, 1001));
        waitFor("first page", () -> savedPosition(controller, 1000)[0] == 1001);
        View page = pageView(controller.get());
        // Drawn while the cover is shown, as the reference the text page is compared against.
        Bitmap cover = draw(page);

        // The first chapter opens on the book's cover; the next page is the chapter's first page.
        tapNext(page);
        assertArrayEquals(new int[]{1001, 0}, savedPosition(controller, 1000));
        // The chapter file is read straight from the server's data directory; the first ten
        // characters of its second line must appear in the cached content.
        String serverText = new String(Files.readAllBytes(Path.of("stubs/server/data/books/1000/1.txt")), "UTF-8");
        String firstLine = serverText.split("\n")[1].substring(0, 10);
        assertTrue(BookCoverCache.getCachedContent(app(), 1000, 1001).getContent().contains(firstLine));
        Bitmap text = draw(page);
        // inkPixels samples every second pixel of the middle band, so more than 500 differing
        // samples means text was drawn; the inequality with the cover shows that the picture
        // changed.
        assertTrue("the page shows text", inkPixels(text) > 500);
        assertNotEquals(inkPixels(cover), inkPixels(text));
    }

    @Test
    public void fromTheShelfTheCoverTheBatteryAndTheNightMaskShow() throws Exception {
        // The title opens book 1000, as the cache check on book 1000 below shows.
        ActivityController<ReadActivity> controller = openFromShelf("星河拾遗");
        ReadActivity activity = controller.get();
        waitFor("chapter 1001", () -> BookCoverCache.isCached(app(), 1000, 1001));
        View cover = activity.findViewById(R.id.read_cover);
        assertEquals("星河拾遗", ((TextView) cover.findViewById(R.id.tv_bookname)).getText().toString());
        assertEquals("林远舟", ((TextView) cover.findViewById(R.id.tv_author)).getText().toString());

        // The battery on the text page follows the level the system sends (sticky, as on a device).
        View page = pageView(activity);
        tapNext(page);
        // Drawn before the broadcast, so the battery level is the only change between the two
        // bitmaps.
        Bitmap empty = draw(page);
        // A sticky broadcast is kept, so a receiver registered at any time still gets level 100 of
        // scale 100.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("scale", 100));
        settle(page);
        Bitmap full = draw(page);
        assertTrue("the battery is drawn full", differingPixels(empty, full) > 10);
        // The note centred on the bottom line keeps its left half, next to the battery and time.
        int width = page.getWidth() / 8, band = page.getHeight() / 16, top = page.getHeight() - band;
        // Zero differing pixels shows the battery change left that strip untouched.
        assertEquals(0, differingPixels(Bitmap.createBitmap(empty, width * 3, top, width, band), Bitmap.createBitmap(full, width * 3, top, width, band)));

        // Night mode dims the reader's ad overlay with its mask.
        activity.findViewById(R.id.read_menu_night).performClick();
        View mask = activity.findViewById(R.id.read_ad_container).findViewById(R.id.screen_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        activity.findViewById(R.id.read_menu_night).performClick();
        // The second click must turn the mask off entirely, GONE rather than INVISIBLE.
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void theChapterEndOffersTheRewardVideoWhichUnfilledUnlocksNothing() throws Exception {
        ActivityController<ReadActivity> controller = openFromShelf("星河拾遗");
        waitForTheFirstChapters(controller);
        waitFor("the reward video's config (slot 14)", () -> AdLoader.getInstance().isRewardVideoEnabled());
        View page = pageView(controller.get());
        View recommend = controller.get().findViewById(R.id.read_recommend);
        // Turns at most ten pages and stops once the recommendation view is visible; if it never
        // shows, the loop still ends and the assertions below fail.
        for (int i = 0; i < 10 && recommend.getVisibility() != View.VISIBLE; i++) {
            tapNext(page);
        }
        // Still chapter 1001: the view shows at the end of the first chapter, before the turn into
        // the next one.
        assertEquals(1001, savedPosition(controller, 1000)[0]);
        View video = recommend.findViewById(R.id.ll_reward_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("看视频免广告", ((TextView) video.findViewById(R.id.tv_reward_video)).getText().toString());

        // The GDT stand-in fills nothing: no video plays, no reward, no ad-free time.
        video.performClick();
        // Lets the click's posted work run before checking that nothing completed and no ad-free
        // access was granted.
        settle(page);
        assertFalse(RewardVideoAD.completeForTest());
        assertFalse(ReaderUtils.hasAdFreeAccess(app()));
    }

    @Test
    public void turningPastTheLastPageOpensTheNextChapter() throws Exception {
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitForTheFirstChapters(controller);
        View page = pageView(controller.get());
        int[] position = savedPosition(controller, 1000);
        // The position read after each tap is what ends the loop, with at most ten taps.
        for (int i = 0; i < 10 && position[0] == 1001; i++) {
            tapNext(page);
            position = savedPosition(controller, 1000);
        }
        assertArrayEquals(new int[]{1002, 0}, position);
    }

    @Test
    public void chapterEndRecommendsABookAtTheConfiguredStepAndItsTapOpensTheBook() throws Exception {
        // The app's start comes first: the reader leaves the shelf's books out of its recommendation.
        DeviceInfo.putBoolean(app(), "user_agreement", true);
        // Started and then dropped; only its startup side effects matter to the reader opened
        // next.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ReadActivity> controller = open(1000, 0);
        View recommend = controller.get().findViewById(R.id.read_recommend);
        // The chapter's pages take the recommendation in as they are built on the main looper,
        // which is held here until the server's answer has come.
        Field answer = RecomView.class.getDeclaredField("recommendData");
        answer.setAccessible(true);
        for (long end = System.currentTimeMillis() + 20_000; answer.get(recommend) == null; Thread.sleep(20)) {
            assertTrue("the chapter-end recommendation", System.currentTimeMillis() < end);
        }
        waitForTheFirstChapters(controller);
        View page = pageView(controller.get());
        // The server's chapterEnd setting: from chapter 1 on, every second chapter.
        for (int i = 0; i < 10 && !recommend.isShown(); i++) {
            tapNext(page);
        }
        assertEquals(1001, savedPosition(controller, 1000)[0]);
        TextView name = recommend.findViewById(R.id.tv_book_name);
        assertTrue(recommend.isShown() && name.length() > 0);

        // The shown name decides which book id the click must open; any other name makes get
        // return null, and unboxing that into int throws.
        int shown = Map.of("雾港旧事", 2000, "青石巷的猫", 3000, "长安月下", 4000, "北境守灯人", 5000)
                .get(name.getText().toString());
        // Each call removes one recorded intent, so the loop drains them all and the next intent
        // read is the one the click starts.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // screens the start opened
        }
        recommend.findViewById(R.id.recommend_container).performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra is a query string; requiring the "&" after the id stops 2000 from matching
        // 20000.
        assertTrue(detail.getStringExtra(BookDetailActivity.KEY_BOOK_INFO).startsWith("bookId=" + shown + "&"));
    }

    @Test
    public void readerKeepsTheRewardVideoButtonOfTheServersSettings() throws Exception {
        // The running server is stopped first, so the reader only ever sees the edited data.
        TestSupport.stopServer(server);
        Path data = TestSupport.copyServerData(Files.createTempDirectory("reader-data"));
        // Slot 14 gets a single entry; the wait below expects the reader to store flag_jl_btn_show
        // as true after reading it.
        TestSupport.editConfig(data, "ads", "slots",
                "{\"14\": [{\"cp\": \"guangdiantong\", \"placeId\": \"gdt-reward\", \"appKey\": \"gdt-app\"}]}");
        server = TestSupport.startServer(data);
        // The same preference file the reader writes, so the value can be polled directly.
        SharedPreferences prefs = app().getSharedPreferences(SpeechPrefs.PREFS_NAME, Context.MODE_PRIVATE);
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitFor("the reward-video button switched on", () -> prefs.getBoolean("flag_jl_btn_show", false));
        // Before the server stops: a chapter load still going would fail and toast into the next test.
        waitForTheFirstChapters(controller);
        settle(pageView(controller.get()));
    }

    @Test
    public void everyFlipModeTurnsAPage() throws Exception {
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitForTheFirstChapters(controller);
        ReadActivity activity = controller.get();
        View page = pageView(activity);
        // Past the cover and the chapter's first page, which share the chapter's start.
        for (int i = 0; i < 3 && savedPosition(controller, 1000)[1] == 0; i++) {
            tapNext(page);
        }
        // Modes 0 to 3 turn by tap and mode 4 by dragging up. Each turn must move forward, to a
        // later page or a later chapter, and the mode must be stored in the read settings.
        for (int mode = 0; mode <= 4; mode++) {
            activity.setFlipMode(mode);
            // Settles after the switch, so the new mode is in place before the position is read.
            settle(page);
            int[] before = savedPosition(controller, 1000);
            if (mode == 4) {
                dragUp(page);
            } else {
                tapNext(page);
            }
            int[] after = savedPosition(controller, 1000);
            assertTrue("mode " + mode + " turns a page", after[0] > before[0]
                    || (after[0] == before[0] && after[1] > before[1]));
            assertEquals(mode, SpeechPrefs.getReadSettingInfo(app()).getFlipPageMode());
        }
    }

    @Test
    public void reopeningTheBookReturnsToTheSavedChapter() throws Exception {
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitForTheFirstChapters(controller);
        View page = pageView(controller.get());
        for (int i = 0; i < 10 && savedPosition(controller, 1000)[0] == 1001; i++) {
            tapNext(page);
        }
        int[] saved = savedPosition(controller, 1000);
        assertArrayEquals(new int[]{1002, 0}, saved);
        // The first reader is destroyed before reopening, so the second one starts from the stored
        // position alone.
        controller.pause().stop().destroy();

        // Reopened at chapter 1002, the next page is that chapter's second page (at chapter 1001
        // it would be the first chapter's text after the cover).
        ActivityController<ReadActivity> again = open(1000, 0);
        settle(pageView(again.get()));
        ShadowLooper.idleMainLooper();
        tapNext(pageView(again.get()));
        int[] next = savedPosition(again, 1000);
        assertEquals(1002, next[0]);
        assertTrue(next[1] > 0);
    }

    @Test
    public void theShelfListsTheChapterLastRead() throws Exception {
        RecyclerView shelf = Robolectric.buildActivity(MainActivity.class).setup().get().bookShelfView().getView()
                .findViewById(com.evveza.adreader.R.id.book_shelf_recyclerview);
        waitFor("book 3000 on the shelf", 100, () -> TestSupport.rowTexts(shelf).contains("青石巷的猫"));
        // The last chapter, opened from the catalogue.
        ActivityController<ReadActivity> controller = open(3000, 3003);
        waitFor("chapter 3003", () -> BookCoverCache.isCached(app(), 3000, 3003));
        settle(pageView(controller.get()));
        controller.pause().stop().destroy();

        // The chapter file's first line is what the shelf row must show after its prefix.
        String title = Files.readAllLines(Path.of("stubs/server/data/books/3000/3.txt")).get(0);
        waitFor("the chapter on the shelf", 100, () -> TestSupport.rowTexts(shelf).contains("读至最新·" + title));
    }

    @Test
    public void readingTimeEarnsCoinsFromTheServer() throws Exception {
        SpeechPrefs.saveIsBind(app(), 1);
        // Read before reading starts, so the check below needs only an increase and ignores coins
        // already on the account.
        int coinsBefore = account(server).get("coins").getAsInt();
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitFor("chapter 1001", () -> savedPosition(controller, 1000)[0] == 1001);
        View coin = controller.get().findViewById(com.evveza.adreaderwp.R.id.read_float_coin);
        waitFor("the reading reward starts", () -> coin.getVisibility() == View.VISIBLE);

        // A minute of reading with a page turn in between; the server's duration is 60 seconds.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        tapNext(pageView(controller.get()));
        ShadowLooper.idleMainLooper(24, TimeUnit.SECONDS);
        // A failed account query counts as not yet, so the poll keeps going instead of failing.
        waitFor("coins added", () -> {
            try {
                return account(server).get("coins").getAsInt() > coinsBefore;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void pageTurnsFasterThanTheTimersTickStillCountAsReadingTime() throws Exception {
        SpeechPrefs.saveIsBind(app(), 1);
        ActivityController<ReadActivity> controller = open(1000, 0);
        waitForTheFirstChapters(controller);
        FloatCoinView coin = controller.get().findViewById(com.evveza.adreaderwp.R.id.read_float_coin);
        waitFor("the reading reward starts", () -> coin.getVisibility() == View.VISIBLE);

        // 10 s of reading with a page turn about every 1.4 s (up to chapter 1002's end, before the
        // paid chapter 1003); the timer counts in ticks of 2 s.
        View page = pageView(controller.get());
        // Seven turns, each followed by 300 ms of looper time; the assertion only needs the ring's
        // progress to be above zero.
        for (int i = 0; i < 7; i++) {
            tapNext(page);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        assertTrue("the coin's ring shows the reading time, " + coin.getProgress(), coin.getProgress() > 0);
    }

    /**
     * Chapter 1001, where the reader opens, and the next one, which it fetches ahead: they load on
     * two threads, in either order.
     */
    private static void waitForTheFirstChapters(ActivityController<ReadActivity> controller) {
        // The position check comes first, so the cache is looked up only once the reader is on
        // chapter 1001.
        waitFor("chapters 1001 and 1002", () -> savedPosition(controller, 1000)[0] == 1001
                && BookCoverCache.isCached(app(), 1000, 1001) && BookCoverCache.isCached(app(), 1000, 1002));
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's own size, so the view must be laid out first; a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Walks the bounds of a only: a larger b has its extra pixels ignored, and a smaller b throws.
     */
    private static int differingPixels(Bitmap a, Bitmap b) {
        int count = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Pixels of the page's middle that differ from its background (the corner's colour).
     */
    private static int inkPixels(Bitmap bitmap) {
        // The background colour is sampled at x 2, halfway down the page.
        int background = bitmap.getPixel(2, bitmap.getHeight() / 2);
        int count = 0;
        // Covers rows from one fifth to four fifths of the height, taking every second row and
        // column. On a 1080 by 1920 page that is rows 384 to 1534 with 540 samples each, 311,040
        // samples in all.
        for (int y = bitmap.getHeight() / 5; y < bitmap.getHeight() * 4 / 5; y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) != background) {
                    count++;
                }
            }
        }
        return count;
    }
}
