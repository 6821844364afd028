/*
 * Sends real requests through BookApi, UserApi and ConfigApi to LocalApiServer, which NetTestApp
 * starts before the app's own start-up. Each test puts the JSON answer for its path into
 * LocalApiServer.answers, makes one call, then reads the listener's queue or the returned bean and
 * checks what the server recorded. The asynchronous calls report through listener into heard,
 * which the test polls with a timeout, while ConfigApi.getTtsConfig returns its bean directly. One
 * test points HostOverride at a closed port and sets it back in a finally block.
 */
package com.evveza.adreader.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evveza.adreader.activity.base.YYActivityManager;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.service.api.BookApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.HostOverride;
import com.evveza.adreader.view.dlg.CancelUserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ad.request.ConfigApi;
import app.landevex.SpeechPrefs;

/**
 * Both request stacks against a local server: they send to the app's paths, parse the answers into
 * beans and route the codes (6 saves the user, 256 shows the dialog instead of the listener,
 * transport failures reach onFailure).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class RequestStacksTest {
    private NetTestApp app;

    /** What reached an ApiListener: an ApiResponse, or "failure:<code>". */
    private final BlockingQueue<Object> heard = new ArrayBlockingQueue<>(4);
    /**
     * May be called on whatever thread the stack delivers on; the queue hands the result to the
     * test thread, and add throws once four results wait unread.
     */
    private final ApiListener listener = new ApiListener() {
        @Override
        public void onResponse(ApiResponse response) {
            heard.add(response);
        }

        @Override
        public void onFailure(int code, String msg) {
            heard.add("failure:" + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The cast holds because @Config makes NetTestApp the application.
        app = (NetTestApp) RuntimeEnvironment.getApplication();
        // The server already runs from NetTestApp; this call sets HostOverride back to it, so a
        // base changed by another test cannot leak in.
        LocalApiServer.start();
    }

    @Test
    public void newerStackSendsAndParsesBookDetail() throws Exception {
        LocalApiServer.answers.put("/goway/goread/app/book/detail",
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"book\":{\"bookName\":\"Night Road\"},\"jumpVipUrl\":\"/vip\",\"style\":2}}");
        Map<String, String> params = new HashMap<>();
        params.put("bookId", "7");
        // bookId 7 goes in the params map, which the stack sends in the request body, as checked
        // below.
        BookApi.instance().getBookDetail(app, params, listener);

        ApiResponse response = (ApiResponse) heard.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertEquals(0, response.getCode());
        // The listener gets the raw response; the test parses getData into the bean itself.
        BookDetailFull detail = CommonUtils.parseJson(response.getData(), BookDetailFull.class);
        assertEquals("Night Road", detail.getBook().getBookName());
        assertEquals(2, detail.getStyle());
        LocalApiServer.Received sent = LocalApiServer.last("/goway/goread/app/book/detail");
        assertTrue(sent.body.contains("bookId=7"));
        // platId=2 was never in params, so its presence shows the stack adds it to the query.
        assertTrue(sent.query.contains("platId=2"));
    }

    @Test
    public void code6SavesTheUserAndReachesTheListener() throws Exception {
        LocalApiServer.answers.put("/assemble/app/auth/autoLogin",
                "{\"code\":6,\"msg\":\"\",\"data\":{\"userId\":\"u-6\",\"token\":\"t-6\",\"isBind\":1}}");
        // The answer carries code 6, not 0; the test shows the stack still delivers it to the
        // listener and stores the user.
        UserApi.instance().login(app, listener);

        ApiResponse response = (ApiResponse) heard.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertEquals(6, response.getCode());
        // Read back from SpeechPrefs, where the stack wrote the user id and token from the
        // answer's data.
        assertEquals("u-6", SpeechPrefs.getUserId(app));
        assertEquals("t-6", SpeechPrefs.getToken(app));
    }

    @Test
    public void code256ShowsTheDialogNotTheListener() throws Exception {
        LocalApiServer.answers.put("/goway/act/app/coinVip/exchange",
                "{\"code\":256,\"msg\":\"\",\"data\":{\"title\":\"Closed\",\"content\":\"Account closed\",\"url\":\"/h5/closed\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog needs an activity to show on; a bare Activity set as current is enough.
        YYActivityManager.getInstance().setCurrentActivity(activity);
        UserApi.instance().exchangeVip(app, 1, 0, "test", listener);

        Dialog dialog = null;
        // Polls up to 200 times 25 ms, about five seconds, idling the main looper each round so a
        // dialog posted to it gets shown.
        for (int i = 0; i < 200 && !(dialog instanceof CancelUserDialog); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof CancelUserDialog);
        assertTrue(dialog.isShowing());
        // 300 ms with nothing queued shows the listener got neither onResponse nor onFailure.
        assertEquals(null, heard.poll(300, TimeUnit.MILLISECONDS));
        // The dialog manager shows one dialog at a time: closing it lets later answers show theirs.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transportFailureReachesOnFailure() throws Exception {
        int closedPort;
        // Port 0 binds a free port; closing the socket leaves nothing listening there, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HostOverride.setBase("http://127.0.0.1:" + closedPort);
        try {
            BookApi.instance().getBookDetail(app, new HashMap<>(), listener);
            Object result = heard.poll(10, TimeUnit.SECONDS);
            // Only the prefix is checked, since the code passed to onFailure depends on how the
            // stack maps a refused connection.
            assertTrue(String.valueOf(result).startsWith("failure:"));
        } finally {
            // Sets HostOverride back to the live server even when the assertion fails, so later
            // tests are not sent to the closed port.
            LocalApiServer.start();
        }
    }

    @Test
    public void olderStackSendsAndParsesTtsConfig() throws Exception {
        LocalApiServer.answers.put("/api/act/tts/get_config",
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"isClosed\":false,\"unlockCount\":3,\"unlockMinute\":30,\"audioSize\":1024}}");
        // Synchronous: the bean comes back on this thread, so the request is already recorded when
        // the checks below run.
        TtsConfigBean config = ConfigApi.getInstance().getTtsConfig(app);

        assertNotNull(config);
        assertFalse(config.isClosed());
        assertEquals(30, config.getUnlockMinute());
        assertEquals(1024, config.getAudioSize());
        LocalApiServer.Received sent = LocalApiServer.last("/api/act/tts/get_config");
        assertTrue(sent.query.contains("platId=2"));
        // appVersion never appears in the test's input, so the stack must add it to the body
        // itself.
        assertTrue(sent.body.contains("appVersion"));
    }
}
