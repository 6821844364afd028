/*
 * Opens each screen with no server running, so its requests fail. retryShown then checks that an
 * error view with the no-network string is visible, holds only that text and is at least 48 dp
 * tall. The last step starts a server, taps the book store's retry view and waits for the channel
 * tabs to load, which proves the retry fetches again.
 */
package com.evveza.adreader;

import static com.evveza.adreader.TestSupport.texts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evveza.adreader.activity.BookStorePageActivity;
import com.evveza.adreader.activity.BookVaultActivity;
import com.evveza.adreader.activity.BookVaultConditionActivity;
import com.evveza.adreader.activity.FeedDetailActivity;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.MatrixListActivity;
import com.evveza.adreader.fragment.BookStoreFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubserver.StubServer;

/**
 * Screens opened while the server cannot be reached (requests go to a closed local port): each
 * says so on a view big enough to tap, and a tap on the store's tries again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {
    /**
     * Null until the last step starts a server, so every screen before it fails its requests.
     */
    private StubServer server;

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void errorViewsSaySoAndATapRetries() throws Exception {
        // Most screens are searched through the whole decor view; two pass a specific error layout
        // so the text found is the one inside it.
        retryShown(open(BookVaultActivity.class, new Intent()).getWindow().getDecorView());
        retryShown(open(MatrixListActivity.class, new Intent().putExtra("matrix_title", "推荐应用")).getWindow().getDecorView());
        retryShown(open(BookStorePageActivity.class, new Intent().putExtra(BookStorePageActivity.PAGE_CHANNEL_ID, 11))
                .getWindow().getDecorView());
        retryShown(open(FeedDetailActivity.class, new Intent().putExtra("feed_detail_bookid", "4000"))
                .getWindow().getDecorView().findViewById(R.id.view_no_net_layout));
        retryShown(open(BookVaultConditionActivity.class, new Intent().putExtra("book_vault_condition_key_second", "11"))
                .findViewById(R.id.view_no_content_layout));

        // The store tab is selected and the looper drained so that the BookStoreFragment exists
        // with its view.
        MainActivity main = open(MainActivity.class, new Intent());
        main.selectTab(MainActivity.TAB_BOOK_STORE);
        ShadowLooper.idleMainLooper();
        View store = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If several match, the last BookStoreFragment wins; if none match, store stays null.
            if (f instanceof BookStoreFragment) store = f.getView();
        }
        View retry = retryShown(store);
        // The server starts only after the error view is shown, so the retry tap is what fetches
        // the channels.
        server = TestSupport.startServer();
        TestSupport.click(retry);
        View tabs = store.findViewById(R.id.magic_indicator);
        // A channel name the server returns must appear in the tab indicator.
        waitFor("the channels", 20, () -> texts(tabs).contains("女生"));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass points the caller's Intent, extras included, at the screen, and setup() runs it
        // to resumed.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Waits for the retry view under root: it says the network failed and is a tap high. */
    private static View retryShown(View root) {
        String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.error_no_network);
        // The view must be shown, not merely found, because a found view can still sit inside a
        // hidden parent.
        waitFor("the error view", 20, () -> TestSupport.findText(root, noNetwork) != null
                && TestSupport.findText(root, noNetwork).isShown());
        View retry = TestSupport.findText(root, noNetwork);
        // texts(retry) holds nothing but that string, so the view carries no other text.
        assertEquals(List.of(noNetwork), texts(retry));
        // 48 times density turns 48 dp into pixels; at density 1.0 the view must be at least 48 px
        // tall.
        assertTrue(retry.getHeight() >= 48 * retry.getResources().getDisplayMetrics().density);
        return retry;
    }
}
