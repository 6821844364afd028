package com.evveza.adreader.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.util.HostOverride;
import com.umeng.umzid.pro.bv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ad.request.CloudyShelfManager;
import app.landevex.SpeechPrefs;
import stubserver.StubServer;

/**
 * After a login the app reads the cloud shelf; when it holds books, the shelf offers them once it
 * is shown again, and accepting replaces the books on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfPullTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        SpeechPrefs.saveIsBind(app, 1);
    }

    @After
    public void tearDown() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void acceptingTheCloudShelfReplacesTheLocalOne() throws Exception {
        // Book 3000 was read on another device of this account.
        CountDownLatch saved = new CountDownLatch(1);
        CloudyShelfManager.getInstance().updateCloudyShelf(app, null, 3000, 3002, 0, "2024-05-01 10:00:00", "",
                (code, data) -> saved.countDown());
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        ShadowLooper.idleMainLooper();
        BookShelfFragment shelf = main.bookShelfView();
        BookInfo local = new BookInfo();
        local.setSiteBookID(1000);
        local.setName("local");
        shelf.addCloudyBook(local, 1001, true, false, true);

        // The login's cloud step, then the user comes back to the shelf tab.
        CloudyBookShelfApi.reLoadBookShelfBooks(main, false);
        waitFor(() -> bv.o0(app));
        main.selectTab(MainActivity.TAB_BOOK_WELFARE);
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(shelf.getBook(3000));
        assertNull(shelf.getBook(1000));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
