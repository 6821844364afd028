package com.evveza.adreader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.util.HostOverride;
import com.evveza.adreader.view.dlg.GCCommonDialog;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.WebViewConfig;
import com.evveza.adreader.view.webview.WebViewHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.wo;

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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * The welfare tab against the stand-in server: it loads the server's benefit page, and the page's
 * calls of the bridge (AppBridge) reach the app. The web view runs no JavaScript here, so the test
 * does what the page's script does: the server calls over HTTP, the bridge calls on the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BookWelfareFragmentTest {
    private StubServer server;
    private ActivityController<FragmentActivity> controller;
    private BookWelfareFragment fragment;
    private CustomWebView webView;
    private final List<wo> events = new CopyOnWriteArrayList<>();

    @Before
    public void openWelfareTab() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
        WebViewConfig.hasPendingJs = false;
        WebViewConfig.hasPendingExtraJs = false;
        WebViewConfig.pendingEventValue = 0;
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = BookWelfareFragment.newInstance();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        webView = fragment.getView().findViewById(R.id.webview);
    }

    @After
    public void stopServer() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        HostOverride.setBase(null);
        server.stop();
    }

    @Subscribe
    public void onReward(wo event) {
        events.add(event);
    }

    @Test
    public void loadsBenefitPageAndSignInFromPageShowsAppDialog() throws Exception {
        assertEquals(server.baseUrl() + "/benefit?preload=1", shadowOf(webView).getLastLoadedUrl());
        String page = http("GET", shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.contains("function showSignInDialog") && page.contains("AppBridge.showDialog("));

        // The tab comes back into view: the app asks the page for its sign-in.
        controller.get().getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        assertEquals("javascript:showSignInDialog()", shadowOf(webView).getLastLoadedUrl());

        JsonObject signed = JsonParser.parseString(http("POST", server.baseUrl() + "/h5/signIn"))
                .getAsJsonObject().getAsJsonObject("data");
        assertTrue(signed.get("newly").getAsBoolean());
        String message = "获得" + signed.get("coins").getAsInt() + "金币，当前金币：" + signed.get("total").getAsInt();
        bridge().showDialog("签到成功", message);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GCCommonDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scriptLeftByPageRunsOnceWhenTabResumesAndReportsItsEventOnce() {
        EventBus.getDefault().register(this);
        bridge().setPendingJs("reloadDataByJs()");
        bridge().setPendingEvent("signIn", 10);

        controller.pause().resume();
        assertEquals("javascript:reloadDataByJs()", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, events.size());
        assertEquals("signIn", events.get(0).a);
        assertEquals(10, events.get(0).b);

        controller.pause().resume();
        assertEquals(1, events.size());
    }

    private WebViewHost bridge() {
        return (WebViewHost) shadowOf(webView).getJavascriptInterface(WebViewHost.JS_NAME);
    }

    static String http(String method, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new byte[0]);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> texts(View view) {
        List<String> found = new CopyOnWriteArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
