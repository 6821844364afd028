/*
 * Hosts BookWelfareFragment in a FragmentActivity whose ActivityController is kept, so tests can
 * pause, resume, hide and show the tab. setUp clears WebViewConfig's static pending script, extra
 * script and event value, so nothing left by an earlier test runs at this test's resume. Because
 * the web view runs no JavaScript, tests fetch the page from the last loaded URL themselves and
 * call WebViewHost directly through the registered JavaScript interface. They read the app's
 * replies from the last loaded "javascript:" URL, which answer and data unpack. tearDown turns
 * reward-video fill off, unregisters the EventBus subscriber and stops the server.
 */
package com.evveza.adreader.fragment;

import static com.evveza.adreader.TestSupport.click;
import static com.evveza.adreader.TestSupport.findText;
import static com.evveza.adreader.TestSupport.texts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.ui.user.account.AccountManagerActivity;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.view.dlg.GCCommonDialog;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.WebViewConfig;
import com.evveza.adreader.view.webview.WebViewHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.umeng.umzid.pro.H5RewardEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.view.manager.AdLoader;
import stubserver.StubServer;

/**
 * The welfare tab against the stand-in server: it loads the server's benefit page, loads it again
 * after a login or logout, and the page's calls of the bridge (AppBridge) reach the app. The web
 * view runs no JavaScript here, so the test does what the page's script does: the server calls
 * over HTTP, the bridge calls on the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BookWelfareFragmentTest {
    private StubServer server;
    private ActivityController<FragmentActivity> controller;
    private BookWelfareFragment fragment;
    private CustomWebView webView;
    /**
     * A thread-safe list is used because, with the default thread mode, EventBus calls onReward on
     * whichever thread posts the event.
     */
    private final List<H5RewardEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void openWelfareTab() throws Exception {
        server = TestSupport.startServer();
        WebViewConfig.hasPendingJs = false;
        WebViewConfig.hasPendingExtraJs = false;
        WebViewConfig.pendingEventValue = 0;
        // setup() brings the activity to resumed before the fragment is added, so the fragment
        // goes straight to resumed when commitNow runs.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = BookWelfareFragment.newInstance();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        webView = fragment.getView().findViewById(R.id.webview);
    }

    @After
    public void stopServer() {
        // The fill flag is static, so it is reset here; a test that turned it on would otherwise
        // leave later tests with filled videos.
        RewardVideoAD.setFillForTest(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TestSupport.stopServer(server);
    }

    /**
     * EventBus delivers to this method only while the test is registered, which only
     * scriptLeftByPageRunsOnceWhenTabResumesAndReportsItsEventOnce does.
     */
    @Subscribe
    public void onReward(H5RewardEvent event) {
        events.add(event);
    }

    @Test
    public void loadsBenefitPageAndSignInFromPageShowsAppDialog() throws Exception {
        assertEquals(server.baseUrl() + "/benefit?preload=1", shadowOf(webView).getLastLoadedUrl());
        String page;
        // The page is fetched over HTTP so its source can be searched for the script functions and
        // bridge calls the test then plays by hand.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("function showSignInDialog") && page.contains("AppBridge.showDialog("));

        // The tab comes back into view: the app asks the page for its sign-in.
        controller.get().getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        assertEquals("javascript:showSignInDialog()", shadowOf(webView).getLastLoadedUrl());

        // Calls the sign-in endpoint as the page's script would; the data object it returns
        // carries newly, coins and total.
        JsonObject signed = JsonParser.parseString(TestSupport.post(server, "/h5/signIn"))
                .getAsJsonObject().getAsJsonObject("data");
        assertTrue(signed.get("newly").getAsBoolean());
        // The message is built the same way the page builds it; for example, coins 10 and total
        // 110 give "获得10金币，当前金币：110".
        String message = "获得" + signed.get("coins").getAsInt() + "金币，当前金币：" + signed.get("total").getAsInt();
        bridge().showDialog("签到成功", message);
        // The bridge's dialog is shown through the main looper, so the looper is idled before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GCCommonDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView(), false).contains(message));
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scriptLeftByPageRunsOnceWhenTabResumesAndReportsItsEventOnce() {
        EventBus.getDefault().register(this);
        // Leaves a script and an event pending, as the page does before the tab leaves view.
        bridge().setPendingJs("reloadDataByJs()");
        bridge().setPendingEvent("signIn", 10);

        // One pause and resume runs the pending script and posts exactly one H5RewardEvent that
        // carries the pending key and value.
        controller.pause().resume();
        assertEquals("javascript:reloadDataByJs()", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, events.size());
        assertEquals("signIn", events.get(0).key);
        assertEquals(10, events.get(0).value);

        // A second cycle adds no event, which shows the pending event was cleared after it was
        // delivered once.
        controller.pause().resume();
        assertEquals(1, events.size());
    }

    @Test
    public void pageLoadsAgainAfterLoginAndLogout() throws Exception {
        TestSupport.resetClickGuard();
        String home = shadowOf(webView).getLastLoadedUrl();
        // Loading another URL first means the later wait passes only when the app loads the home
        // page again, not because it was already last.
        webView.loadUrl("javascript:showSignInDialog()");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.logInByPhone(login, "13800000000", "8888");
        // Passes only once the login has made the web view load the benefit page again.
        waitFor("the page after the login", () -> home.equals(shadowOf(webView).getLastLoadedUrl()));

        webView.loadUrl("javascript:showSignInDialog()");
        // Logging out through AccountManagerActivity has to reload the page the same way the login
        // did.
        click(Robolectric.buildActivity(AccountManagerActivity.class).setup().get().findViewById(R.id.tv_logout_account));
        waitFor("the page after the logout", () -> home.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    /**
     * The page's video buttons: a video the ad stand-in does not fill earns nothing; one a test
     * fills and plays to its end lets the page ask for its coins.
     */
    @Test
    public void rewardVideoOfPageEarnsCoinsOnlyWhenPlayedToItsEnd() throws Exception {
        String page;
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("AppBridge.loadVideoAd(") && page.contains("AppBridge.isVideoAdCompleted()")
                && page.contains("AppBridge.addFullScreenCoins(") && page.contains("AppBridge.addWblAdCoins("));
        // The server is restarted on a copy of its data whose ads.slots gives one guangdiantong
        // reward place, so the video load has an ad source.
        TestSupport.stopServer(server);
        Path data = TestSupport.copyServerData(Files.createTempDirectory("welfare-data"));
        TestSupport.editConfig(data, "ads", "slots", "{\"14\": [{\"cp\": \"guangdiantong\", \"placeId\": \"gdt-reward\"}]}");
        server = TestSupport.startServer(data);
        AdLoader.getInstance().isReady();
        controller.pause().resume();

        // With fill off, the load gets nothing: after idling, the video is neither loaded nor
        // completed.
        bridge().loadVideoAd("", "看视频领金币");
        TestSupport.idleFor(1000, 0);
        assertFalse(bridge().isVideoAdLoaded() || bridge().isVideoAdCompleted());

        RewardVideoAD.setFillForTest(true);
        bridge().loadVideoAd("", "看视频领金币");
        // waitFor keeps calling completeForTest until it reports that the filled video has played
        // to its end.
        waitFor("the video plays and ends", RewardVideoAD::completeForTest);
        assertTrue(bridge().isVideoAdCompleted());
        bridge().addFullScreenCoins(1, "onCoins");
        // Each coin call answers through its own callback name, and the asserted value is the
        // coins field of that answer's data.
        assertEquals(10, data(answer("onCoins")).get("coins").getAsInt());
        bridge().addWblAdCoins(1, "onTaskCoins");
        assertEquals(20, data(answer("onTaskCoins")).get("coins").getAsInt());
    }

    @Test
    public void cashRaffleAnswersFromTheServersSettingsUntilTodaysDrawsAreUsed() throws Exception {
        bridge().getRaffleConfig("onConf");
        JsonObject conf = data(answer("onConf"));
        // drawnCnt is 0 on a freshly started server, so all maxDraws draws are still open.
        assertEquals(0, conf.get("drawnCnt").getAsInt());
        List<Integer> prizes = new ArrayList<>();
        conf.getAsJsonArray("condList").forEach(p -> prizes.add(p.getAsJsonObject().get("am").getAsInt()));
        assertEquals(List.of(10, 50, 200), prizes);

        int coins = 0;
        // Each draw's prize must be one of the condList amounts, and coins is the running sum of
        // the prizes; for example, prizes 50 then 10 give coins 50 then 60.
        for (int i = 1; i <= conf.get("maxDraws").getAsInt(); i++) {
            bridge().drawRaffle("onDraw" + i);
            JsonObject won = data(answer("onDraw" + i));
            assertTrue(prizes.contains(won.get("am").getAsInt()));
            coins += won.get("am").getAsInt();
            assertEquals(coins, won.get("coins").getAsInt());
        }
        // One draw beyond maxDraws is refused with code 1, so it is read with answer; data would
        // fail on its code-0 check.
        bridge().drawRaffle("onDrawMore");
        assertEquals(1, answer("onDrawMore").get("code").getAsInt());
    }

    /** What the app hands the page's callback: {code, msg, data}. */
    private JsonObject answer(String callback) {
        // The app replies by loading a URL such as "javascript:onConf({\"code\":0,...})"; the
        // prefix and the final parenthesis are cut off, leaving the JSON.
        String call = "javascript:" + callback + "(";
        TestSupport.waitFor(callback, () -> shadowOf(webView).getLastLoadedUrl().startsWith(call));
        String url = shadowOf(webView).getLastLoadedUrl();
        return JsonParser.parseString(url.substring(call.length(), url.length() - 1)).getAsJsonObject();
    }

    private static JsonObject data(JsonObject answer) {
        assertEquals(0, answer.get("code").getAsInt());
        // data holds a JSON string rather than an object, so it is parsed a second time.
        return JsonParser.parseString(answer.get("data").getAsString()).getAsJsonObject();
    }

    private WebViewHost bridge() {
        // Returns the object the fragment registered on the web view under WebViewHost.JS_NAME,
        // the same object the page's script would call.
        return (WebViewHost) shadowOf(webView).getJavascriptInterface(WebViewHost.JS_NAME);
    }
}
