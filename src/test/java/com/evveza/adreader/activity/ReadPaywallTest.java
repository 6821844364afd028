package com.evveza.adreader.activity;

import static com.evveza.adreader.activity.ReaderTestSupport.account;
import static com.evveza.adreader.activity.ReaderTestSupport.app;
import static com.evveza.adreader.activity.ReaderTestSupport.largeText;
import static com.evveza.adreader.activity.ReaderTestSupport.open;
import static com.evveza.adreader.activity.ReaderTestSupport.pageView;
import static com.evveza.adreader.activity.ReaderTestSupport.savedPosition;
import static com.evveza.adreader.activity.ReaderTestSupport.settle;
import static com.evveza.adreader.activity.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.util.HostOverride;
import com.evveza.adreaderwp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Path;

import app.landevex.BookCoverCache;
import stubserver.StubServer;

/**
 * The paywall of the stand-in server's paid chapters (chapters 3 and 4 of book 1000 cost 20; a
 * new user has a balance of 30): it shows the server's price and balance, buying with enough
 * balance opens the chapter and lowers the balance, and with too little the chapter stays locked
 * and the recharge page is asked for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadPaywallTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
        largeText();
    }

    @After
    public void stopServer() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void paidChapterShowsThePaywallAndBuyingOpensIt() throws Exception {
        ActivityController<ReadActivity> controller = open(1000, 1003);
        ReadActivity activity = controller.get();
        View paying = activity.findViewById(R.id.read_paying);
        waitFor("the paywall", () -> paying.getVisibility() == View.VISIBLE);
        assertEquals("价格:20阅币", ((TextView) paying.findViewById(R.id.paying_price)).getText().toString());
        assertEquals("余额:30阅币", ((TextView) paying.findViewById(R.id.paying_balance)).getText().toString());
        assertFalse(BookCoverCache.isCached(app(), 1000, 1003));

        paying.findViewById(R.id.paying_button).performClick();
        waitFor("the bought chapter", () -> BookCoverCache.isCached(app(), 1000, 1003)
                && paying.getVisibility() != View.VISIBLE);
        settle(pageView(activity));
        assertEquals(1003, savedPosition(controller, 1000)[0]);
        assertEquals(10, account(server.baseUrl()).get("balance").getAsInt());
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

        ActivityController<ReadActivity> controller = open(1000, 1004);
        ReadActivity activity = controller.get();
        View paying = activity.findViewById(R.id.read_paying);
        waitFor("the paywall of chapter 4", () -> paying.getVisibility() == View.VISIBLE);
        assertEquals("余额:10阅币", ((TextView) paying.findViewById(R.id.paying_balance)).getText().toString());

        Shadows.shadowOf(activity.getApplication()).clearNextStartedActivities();
        paying.findViewById(R.id.paying_button).performClick();
        settle(pageView(activity));
        Intent recharge = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("the recharge page is opened", recharge);
        assertEquals(WebViewActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.toUri(0).contains("recharge"));
        assertFalse(BookCoverCache.isCached(app(), 1000, 1004));
        assertEquals(View.VISIBLE, paying.getVisibility());
        assertEquals(10, account(server.baseUrl()).get("balance").getAsInt());
    }
}
