/*
 * Drives a six-yuan recharge from a reader screen through WebViewActivity and the AliPay screen,
 * with the StubServer holding the balance. payScreenForSixYuan registers a RechargeManager
 * listener that records each report as "fromBuy/autoBuy". It then opens the recharge page, creates
 * an order on the server and calls the page's JavaScript bridge as the page's script would.
 * rechargeSixYuan also waits for the pay screen to finish. Each test reads the server balance
 * before and after, and PayTask.answerNextPaid must be called before the pay screen opens for the
 * paid case.
 */
package com.evveza.adreader.service.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.WebViewActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * A recharge from the paywall's recharge page through the Alipay stand-in. The balance is the
 * server's: no answer of the pay SDK raises it. The app reports a recharge only after a paid
 * answer and AliPay's check of the order with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayRechargeTest {
    private StubServer server;
    /**
     * Copy-on-write, so the listener can append from another thread while the test reads the list.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    /**
     * Set by payScreenForSixYuan, so tests can check whether the recharge page closed.
     */
    private WebViewActivity page;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void unpaidAlipayAnswerReportsNoRechargeAndLeavesBalance() throws Exception {
        int balance = balance();
        AliPay pay = rechargeSixYuan();

        // Without answerNextPaid, the pay screen shows "支付失败" and closes, the recharge page stays
        // open and nothing is reported.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertTrue(reported.isEmpty());
        assertFalse(page.isFinishing());
        assertEquals(balance, balance());
    }

    @Test
    public void paidAnswerIsReportedAfterServerCheckButBalanceStaysServers() throws Exception {
        int balance = balance();
        PayTask.answerNextPaid();
        AliPay pay = rechargeSixYuan();

        assertTrue(pay.isFinishing());
        // "true/false" is the fromBuy and autoBuy pair passed to aliPay in payScreenForSixYuan.
        // The page closes after the report, yet the balance the server returns is unchanged.
        assertEquals(List.of("true/false"), reported);
        assertTrue(page.isFinishing());
        assertEquals(balance, balance());
    }

    @Test
    public void aRecreatedPayScreenClosesWithoutPayingTheOrderAgain() throws Exception {
        ActivityController<AliPay> screen = payScreenForSixYuan();
        // Recreating builds the pay screen again from the same intent. Exactly one toast
        // afterwards shows the order's payment was answered only once.
        AliPay recreated = screen.recreate().get();
        // The stand-in answers every payment "cancelled", and the app shows "支付失败" for each.
        TestSupport.waitFor("the recreated screen to close and the payment's answer",
                () -> recreated.isFinishing() && ShadowToast.shownToastCount() > 0);
        // Drains pending main-looper work, so a second toast, if one were posted, is counted
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(reported.isEmpty());
    }

    /** As payScreenForSixYuan, then waits for the pay screen to close. */
    private AliPay rechargeSixYuan() throws Exception {
        AliPay pay = payScreenForSixYuan().get();
        TestSupport.waitFor("the pay screen to close", pay::isFinishing);
        // Runs whatever the closing posted to the main looper, so the toast and any recharge
        // report are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    /**
     * The paywall waits for a recharge and opens the recharge page (as ChapterApi does); the test
     * then does what the page's script does for "充值6元" and opens the pay screen it asks for.
     */
    private ActivityController<AliPay> payScreenForSixYuan() throws Exception {
        // Registered before the page opens, so a report made at any point of the flow is recorded.
        RechargeManager.register(2, (fromBuy, autoBuy) -> reported.add(fromBuy + "/" + autoBuy));
        FragmentActivity reader = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = "https://main.bookapp.example/h5/recharge?bookId=1000&chapterId=2&auto_buy=false";
        WebViewActivity.showAndSetStatusBarColor(reader, url, "recharge", "充值", "3B3B3B");
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        CustomWebView webView = page.findViewById(R.id.wv_webview);
        // The page loads the StubServer's base URL with the same path and query, not the host
        // given in the opening URL.
        assertEquals(server.baseUrl() + "/h5/recharge?bookId=1000&chapterId=2&auto_buy=false",
                shadowOf(webView).getLastLoadedUrl());

        JsonObject order = JsonParser.parseString(TestSupport.post(server, "/h5/recharge/order?amount=6"))
                .getAsJsonObject().getAsJsonObject("data");
        WebViewHost bridge = (WebViewHost) shadowOf(webView).getJavascriptInterface(WebViewHost.JS_NAME);
        // Calls the bridge directly with the order's payData and orderId, plus true and false, the
        // flags later reported. The page then starts the AliPay activity, which is picked up
        // below.
        bridge.aliPay(order.get("payData").getAsString(), order.get("orderId").getAsString(), true, false);

        Intent payIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(AliPay.class.getName(), payIntent.getComponent().getClassName());
        return Robolectric.buildActivity(AliPay.class, payIntent).setup();
    }

    private int balance() throws Exception {
        // Reads data.balance from the user-center home answer; each call asks the server afresh.
        return JsonParser.parseString(TestSupport.post(server, "/assemble/app/ucenter/home")).getAsJsonObject()
                .getAsJsonObject("data").get("balance").getAsInt();
    }
}
