/*
 * Fills a cloud shelf by calling the StubServer's send-code, loginByPhone and cloudyShelf save
 * endpoints directly, as another device of the account would. Then, in the app, the test puts a
 * local book 1000 on the shelf and logs in through LoginActivity with the same number. After it
 * leaves the shelf tab and returns, it accepts the MessageDialog offer and checks that the shelf
 * holds book 2000 with the server's read time and no longer holds 1000. setUp discards EventBus's
 * default instance and the tap guard, so subscribers and taps from earlier tests do not interfere.
 */
package com.evveza.adreader.fragment;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.view.dlg.MessageDialog;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.AppPrefs;

import org.greenrobot.eventbus.EventBus;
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

import stubserver.StubServer;

/**
 * After a phone login the app reads the cloud shelf; when it holds books, the shelf offers them once it
 * is shown again, and accepting replaces the books on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfPullTest {
    /**
     * Every server call and the in-app login use this number, so the cloud shelf saved here
     * belongs to the account the app logs into.
     */
    private static final String PHONE = "13800000014";

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // As in a new process: the event bus and the tap guard of earlier tests' activities go.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        TestSupport.resetClickGuard();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void acceptingTheCloudShelfReplacesTheLocalOne() throws Exception {
        // Book 2000 was read on another device of this account.
        TestSupport.post(server, "/goway/uc/app/user/pcode/send?phone=" + PHONE);
        // The token from the login's data is what the save call needs to store book 2000, with
        // chapter 2002, for this account.
        String token = JsonParser.parseString(TestSupport.post(server, "/goway/uc/app/user/login/loginByPhone?phone=" + PHONE + "&code=8888"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        String saved = TestSupport.post(server, "/goway/uland/app/cloudyShelf/save?bookId=2000&chapterId=2002&token=" + token);
        // updateTime is the read time the server recorded; it is kept to compare with the pulled
        // book later.
        String readTime = JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("data").get("updateTime").getAsString();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shelf's built-in books come first, or they would come back after the cloud shelf.
        waitFor("the built-in books", () -> AppPrefs.isBuiltinFetched(app));
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        ShadowLooper.idleMainLooper();
        BookShelfFragment shelf = main.bookShelfView();
        BookInfo local = new BookInfo();
        local.setSiteBookID(1000);
        local.setName("local");
        // Book 1000 stands on the shelf before the login, so the final check can show that
        // accepting the offer removes it.
        shelf.addCloudyBook(local, 1001, true, false, true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.logInByPhone(login, PHONE, "8888");
        // The wait ends once the app has marked the cloud shelf as ready to pull after the login.
        waitFor("the login", () -> AppPrefs.isPullCloudyShelf(app));

        // The user comes back to the shelf tab.
        main.selectTab(MainActivity.TAB_BOOK_WELFARE);
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        waitFor("the offer", () -> offer() != null);
        // Tapping ok accepts the offer, and the idle runs the replacement the tap posted.
        offer().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        // The pulled book keeps the time it was read at, as the server holds it.
        assertEquals(TimeUtils.string2Millis(readTime) / 1000, shelf.getBook(2000).getReadTimer());
        assertNull(shelf.getBook(1000));
    }

    /**
     * Returns the first MessageDialog still showing, or null. It is looked up again after the wait
     * because the dialog only appears once the tab is shown.
     */
    private static Dialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
