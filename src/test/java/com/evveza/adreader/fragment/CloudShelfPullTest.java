package com.evveza.adreader.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.HostOverride;
import com.evveza.adreader.view.dlg.MessageDialog;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.bv;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * After a phone login the app reads the cloud shelf; when it holds books, the shelf offers them once it
 * is shown again, and accepting replaces the books on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfPullTest {
    private static final String PHONE = "13800000014";

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // As in a new process: the event bus and the tap guard of earlier tests' activities go.
        reset(EventBus.class, "defaultInstance", null);
        reset(ClickGuard.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void acceptingTheCloudShelfReplacesTheLocalOne() throws Exception {
        // Book 2000 was read on another device of this account.
        post("/goway/uc/app/user/pcode/send?phone=" + PHONE);
        String token = JsonParser.parseString(post("/goway/uc/app/user/login/loginByPhone?phone=" + PHONE + "&code=8888"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        post("/goway/uland/app/cloudyShelf/save?bookId=2000&chapterId=2002&token=" + token);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        ShadowLooper.idleMainLooper();
        BookShelfFragment shelf = main.bookShelfView();
        BookInfo local = new BookInfo();
        local.setSiteBookID(1000);
        local.setName("local");
        shelf.addCloudyBook(local, 1001, true, false, true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_code)).setText("8888");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        login.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> bv.o0(app));

        // The user comes back to the shelf tab.
        main.selectTab(MainActivity.TAB_BOOK_WELFARE);
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        waitFor(() -> offer() != null);
        offer().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(shelf.getBook(2000));
        assertNull(shelf.getBook(1000));
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Dialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private String post(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new byte[0]);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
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
