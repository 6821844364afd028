/*
 * Robolectric tests that drive WebViewActivity against a StubServer that is started before each
 * test and stopped after it. The first test follows the splash dialog's agreement link into the
 * activity. It then checks the loaded address and fetches the page over HTTP. The second test
 * calls the JavaScript bridge object directly and watches its results come back as URLs loaded
 * into the view. The third passes hand-built navigation requests to the view's WebViewClient and
 * checks which ones leave the app as intents.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.view.MainPreView;
import com.evveza.adreader.view.dlg.UserAgreementDialog;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.WebViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;

/**
 * The splash's agreement dialog: tapping 《用户协议》 opens WebViewActivity on the server's
 * agreement page; back on that first page closes the screen. The VIP page exchanges coins for VIP,
 * and its links to outside web sites open in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Its baseUrl is the origin that every expected address in these tests is built from.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void agreementLinkOfSplashOpensAgreementPage() throws Exception {
        // Constructing MainPreView on the set-up activity shows the agreement dialog, which the
        // next line reads back as the latest dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainPreView(main, null);
        UserAgreementDialog dialog = (UserAgreementDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_user_agreement);
        Spanned spanned = (Spanned) text.getText();
        // The text can hold several clickable spans, so only the span that starts exactly where
        // the link text "用户协议" begins is clicked.
        int link = spanned.toString().indexOf("用户协议");
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.getSpanStart(span) == link) {
                span.onClick(text);
            }
        }

        // Other activities may have been started before, so the loop drains started intents until
        // it finds WebViewActivity; if none is found, opened ends as null and assertNotNull fails.
        Intent opened = shadowOf(main).getNextStartedActivity();
        while (opened != null && !WebViewActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(opened);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        CustomWebView webView = page.findViewById(R.id.wv_webview);
        // The shadow records the address that CustomWebView.loadUrl handed on after HostOverride,
        // so this checks the rewritten address and not only the one requested.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/h5/permission/agree", loaded);
        assertEquals(View.VISIBLE, page.findViewById(R.id.wv_top_bar).getVisibility());
        // The shadow only records the address, so the page is fetched directly to prove that the
        // server really serves it.
        HttpURLConnection connection = (HttpURLConnection) new URL(loaded).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>权限说明</title>"));
        }

        page.findViewById(R.id.wv_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * The VIP page's exchange buttons, as its script calls the bridge: with too few coins the
     * server's refusal comes back to the page; with enough the user is VIP.
     */
    @Test
    public void vipPageExchangesCoinsForVip() throws Exception {
        FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewActivity.show(account, ActionUrl.URL_AD_VIP, "vip", "");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        CustomWebView webView = page.findViewById(R.id.wv_webview);
        // The page's script must call the bridge under the same name that CustomWebView registers,
        // or the calls below would never come from a real page.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("AppBridge.exchangeVip("));
        }
        // The shadow returns the object that CustomWebView's constructor registered under JS_NAME,
        // so calling it here does what the page's script does.
        WebViewHost bridge = (WebViewHost) shadowOf(webView).getJavascriptInterface(WebViewHost.JS_NAME);

        // The result reaches the view as a loaded URL, so waitFor polls the shadow's last loaded
        // URL for the refusal text.
        bridge.exchangeVip(1, 0, "vipPage", "onVip");
        TestSupport.waitFor("the refusal", () -> shadowOf(webView).getLastLoadedUrl().contains("金币不足"));
        // Ten posts to this endpoint give the account enough coins for the second exchange to
        // succeed.
        for (int i = 0; i < 10; i++) {
            TestSupport.post(server, "/goway/act/app/task/updateFullScreenStatus");
        }
        bridge.exchangeVip(1, 0, "vipPage", "onVip");
        TestSupport.waitFor("the VIP", () -> shadowOf(webView).getLastLoadedUrl().contains("\"code\":0"));
        // The success reply alone is not trusted; the server's own record must now show the user
        // as VIP.
        assertTrue(TestSupport.post(server, "/assemble/app/read/getVipInfo").contains("\"isVip\":1"));
    }

    /**
     * A link on the VIP page: to the app's own page it stays in the view, whose bridge the page
     * reaches; to an outside web site it opens in the system's browser, away from the bridge.
     */
    @Test
    public void linkToAnOutsideSiteOpensInTheBrowser() {
        FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewActivity.show(account, ActionUrl.URL_AD_VIP, "vip", "");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        CustomWebView webView = page.findViewById(R.id.wv_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The server host entered appHosts when the page loaded, and HostOverride leaves the
        // address unchanged, so handleUrl returns false and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, link(server.baseUrl() + "/cash")));
        assertNull(shadowOf(page).getNextStartedActivity());

        // The outside host was never loaded, so handleUrl fires an ACTION_VIEW intent for it and
        // returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://outside.example/page")));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/page", browser.getDataString());
    }

    /**
     * A minimal request object: handleUrl reads only getUrl, and isForMainFrame is true so that it
     * looks like a top-level link tap.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
