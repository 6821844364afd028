package com.evveza.adreader.service.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.util.HostOverride;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.WebViewHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.RechargeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
 * A recharge from the paywall's recharge page through the Alipay stand-in, which answers every
 * payment unpaid: the screen reports no recharge and the server's balance stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayRechargeTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
    }

    @After
    public void stopServer() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void unpaidAlipayAnswerReportsNoRechargeAndLeavesBalance() throws Exception {
        int balance = balance();
        // The reader's paywall waits for the recharge and opens the recharge page (ChapterApi).
        List<String> reported = new CopyOnWriteArrayList<>();
        RechargeManager.register(2, (fromBuy, autoBuy) -> reported.add(fromBuy + "/" + autoBuy));
        FragmentActivity reader = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = "https://main.bookapp.example/h5/recharge?bookId=1000&chapterId=2&auto_buy=false";
        WebViewActivity.showAndSetStatusBarColor(reader, url, "recharge", "充值", "3B3B3B");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        CustomWebView webView = page.findViewById(R.id.wv_webview);
        assertEquals(server.baseUrl() + "/h5/recharge?bookId=1000&chapterId=2&auto_buy=false",
                shadowOf(webView).getLastLoadedUrl());

        // What the page's script does for "充值6元": the order from the server, then the bridge.
        JsonObject order = JsonParser.parseString(post(server.baseUrl() + "/h5/recharge/order?amount=6"))
                .getAsJsonObject().getAsJsonObject("data");
        WebViewHost bridge = (WebViewHost) shadowOf(webView).getJavascriptInterface(WebViewHost.JS_NAME);
        bridge.aliPay(order.get("payData").getAsString(), order.get("orderId").getAsString(), true, false);

        Intent payIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(AliPay.class.getName(), payIntent.getComponent().getClassName());
        AliPay pay = Robolectric.buildActivity(AliPay.class, payIntent).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        while (!pay.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(reported.isEmpty());
        assertFalse(page.isFinishing());
        assertEquals(balance, balance());
    }

    private int balance() throws Exception {
        JsonObject home = JsonParser.parseString(post(server.baseUrl() + "/assemble/app/ucenter/home")).getAsJsonObject();
        return home.getAsJsonObject("data").get("balance").getAsInt();
    }

    private static String post(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new byte[0]);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
