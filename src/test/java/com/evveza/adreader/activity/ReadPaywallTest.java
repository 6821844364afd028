/*
 * Drives ReadActivity onto paid chapters of book 1000 and checks the paywall view against the stub
 * server. It covers the shown price and balance, that the controls sit over blank page, buying,
 * refusal when the balance is too low, and unlocking by a reward video. Each test gets a fresh
 * server whose data adds a video slot, and freshReader clears the shelf, history and purchase
 * flags. A chapter counts as opened once BookCoverCache reports it cached.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.waitFor;
import static com.evveza.adreader.activity.ReaderTestSupport.account;
import static com.evveza.adreader.activity.ReaderTestSupport.app;
import static com.evveza.adreader.activity.ReaderTestSupport.freshReader;
import static com.evveza.adreader.activity.ReaderTestSupport.open;
import static com.evveza.adreader.activity.ReaderTestSupport.pageView;
import static com.evveza.adreader.activity.ReaderTestSupport.savedPosition;
import static com.evveza.adreader.activity.ReaderTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreaderwp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;

import app.landevex.BookCoverCache;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import ad.view.manager.AdLoader;
import stubserver.StubServer;

/**
 * The paywall of the stand-in server's paid chapters (chapters 3 and 4 of book 1000 cost 20; a
 * new user has a balance of 30): it shows the server's price and balance, buying with enough
 * balance opens the chapter and lowers the balance, and with too little the chapter stays locked
 * and the recharge page is asked for. A reward video (slot 19, the GDT stand-in) unlocks the
 * chapter when it ends with its reward, and not when it is closed before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadPaywallTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started on a temporary copy of its data in which slot 19 is configured,
        // built by withVideoUnlockAds.
        server = TestSupport.startServer(withVideoUnlockAds());
        freshReader();
    }

    @After
    public void stopServer() {
        // Turns the reward video fill off again so it does not carry into the next test, since two
        // tests switch it on.
        RewardVideoAD.setFillForTest(false);
        TestSupport.stopServer(server);
    }

    @Test
    public void paidChapterShowsThePaywallAndBuyingOpensIt() throws Exception {
        ActivityController<ReadActivity> controller = open(1000, 1003);
        ReadActivity activity = controller.get();
        View paying = activity.findViewById(R.id.read_paying);
        waitFor("the paywall", () -> paying.getVisibility() == View.VISIBLE);
        assertEquals("价格:20阅币", ((TextView) paying.findViewById(R.id.paying_price)).getText().toString());
        assertEquals("余额:30阅币", ((TextView) paying.findViewById(R.id.paying_balance)).getText().toString());
        // Before buying, chapter 1003 is not in the cache, so the later cache check shows the
        // purchase's effect.
        assertFalse(BookCoverCache.isCached(app(), 1000, 1003));
        // Price, balance and buttons sit over the blank part of the page, below the preview text.
        settle(pageView(activity));
        View container = paying.findViewById(R.id.paying_container);
        Bitmap page = ((BitmapDrawable) paying.findViewById(R.id.paying_bg).getBackground()).getBitmap();
        // Counts pixels of the page image, over the rows the container spans, that differ from the
        // pixel at the left edge of its top row. Any text drawn under the price or buttons would
        // raise the count; 0 means one flat colour there.
        int ink = 0;
        for (int y = container.getTop(); y < container.getBottom(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                ink += page.getPixel(x, y) == page.getPixel(0, container.getTop()) ? 0 : 1;
            }
        }
        assertEquals(0, ink);

        paying.findViewById(R.id.paying_button).performClick();
        // Waits for both signs of success together: the bought chapter in the cache and the
        // paywall no longer visible.
        waitFor("the bought chapter", () -> BookCoverCache.isCached(app(), 1000, 1003)
                && paying.getVisibility() != View.VISIBLE);
        settle(pageView(activity));
        // savedPosition pauses and resumes the reader so it writes its position; chapter 1003
        // shows the reader stayed on the bought chapter.
        assertEquals(1003, savedPosition(controller, 1000)[0]);
        // The starting 30 minus the price of 20 leaves 10.
        assertEquals(10, account(server).get("balance").getAsInt());
    }

    @Test
    public void withTooLittleBalanceTheChapterStaysLockedAndRechargeOpens() throws Exception {
        // Buying chapter 3 leaves 10, less than chapter 4's price.
        ActivityController<ReadActivity> first = open(1000, 1003);
        View firstPaying = first.get().findViewById(R.id.read_paying);
        waitFor("the paywall of chapter 3", () -> firstPaying.getVisibility() == View.VISIBLE);
        firstPaying.findViewById(R.id.paying_button).performClick();
        waitFor("chapter 3 bought", () -> BookCoverCache.isCached(app(), 1000, 1003));
        first.pause().stop().destroy();

        // With 10 left and a price of 20, the same button now cannot buy chapter 4.
        ActivityController<ReadActivity> controller = open(1000, 1004);
        ReadActivity activity = controller.get();
        View paying = activity.findViewById(R.id.read_paying);
        waitFor("the paywall of chapter 4", () -> paying.getVisibility() == View.VISIBLE);
        assertEquals("余额:10阅币", ((TextView) paying.findViewById(R.id.paying_balance)).getText().toString());

        // Drops the starts queued so far, so the next started activity read after the click is the
        // one the click caused.
        Shadows.shadowOf(activity.getApplication()).clearNextStartedActivities();
        paying.findViewById(R.id.paying_button).performClick();
        settle(pageView(activity));
        Intent recharge = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("the recharge page is opened", recharge);
        assertEquals(WebViewActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge page is recognised by that word in the intent's URI form, which includes
        // its extras.
        assertTrue(recharge.toUri(0).contains("recharge"));
        // No charge and no unlock: the chapter is still not cached, the paywall stays visible, and
        // the balance is still 10.
        assertFalse(BookCoverCache.isCached(app(), 1000, 1004));
        assertEquals(View.VISIBLE, paying.getVisibility());
        assertEquals(10, account(server).get("balance").getAsInt());
    }

    @Test
    public void aCompletedVideoUnlocksTheChapterWithoutCharging() throws Exception {
        // Sets the reward video class to fill, and the check below expects the paywall's video
        // button to be visible.
        RewardVideoAD.setFillForTest(true);
        // The ad loader follows the app's activities from its first use, as from the splash.
        AdLoader.getInstance().isReady();
        ActivityController<ReadActivity> controller = open(1000, 1003);
        View paying = controller.get().findViewById(R.id.read_paying);
        waitFor("the paywall", () -> paying.getVisibility() == View.VISIBLE);
        View video = paying.findViewById(R.id.paying_ll_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("观看视频兑换1章内容（剩余3次）",
                ((TextView) paying.findViewById(R.id.paying_tv_video)).getText().toString());

        video.performClick();
        // completeForTest is the wait's condition and is polled until it returns true; this is how
        // the test ends the video with its reward.
        waitFor("the video plays and ends", RewardVideoAD::completeForTest);
        waitFor("the unlocked chapter", () -> BookCoverCache.isCached(app(), 1000, 1003)
                && paying.getVisibility() != View.VISIBLE);
        // Unlocked through the video, the balance stays at the new user's 30.
        assertEquals(30, account(server).get("balance").getAsInt());
    }

    @Test
    public void aVideoClosedBeforeItsEndUnlocksNothing() throws Exception {
        RewardVideoAD.setFillForTest(true);
        AdLoader.getInstance().isReady();
        ActivityController<ReadActivity> controller = open(1000, 1003);
        View paying = controller.get().findViewById(R.id.read_paying);
        waitFor("the paywall", () -> paying.getVisibility() == View.VISIBLE);

        paying.findViewById(R.id.paying_ll_video).performClick();
        // Uses the same polling as the completed case, but closeForTest ends the video without its
        // reward.
        waitFor("the video plays and is closed", RewardVideoAD::closeForTest);
        // Gives the app time after the close, so a late unlock would show in the checks below.
        TestSupport.idleFor(1000, 0);
        assertFalse(BookCoverCache.isCached(app(), 1000, 1003));
        assertEquals(View.VISIBLE, paying.getVisibility());
    }

    /**
     * The stand-in server's data with the video-unlock slot (19) served by the GDT stand-in.
     */
    private static Path withVideoUnlockAds() throws Exception {
        Path dir = TestSupport.copyServerData(Files.createTempDirectory("reader-data"));
        // Replaces the ads slots in the copied config with one entry for slot 19, the slot the
        // paywall's video button uses in these tests.
        TestSupport.editConfig(dir, "ads", "slots",
                "{\"19\": [{\"cp\": \"guangdiantong\", \"placeId\": \"gdt-unlock\", \"appKey\": \"gdt-app\"}]}");
        return dir;
    }
}
