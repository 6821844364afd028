/*
 * Gives H5 pages in CustomWebView a set of app actions: payments, dialogs, upgrade checks, raffle
 * and coin requests, reward videos, and scripts kept for later. Bridge calls arrive off the main
 * thread, so every action that touches an activity, a dialog or the view goes through runOnMain.
 * Server requests start straight from the bridge thread, and answerTo turns their answers into
 * JSON for callJs, which re-enters the page by loading a javascript: URL on the same web view.
 * Video-ad state and pending scripts are static, so every web view reads the same values.
 */
package com.evveza.adreader.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.service.api.RaffleApi;
import com.evveza.adreader.service.api.TaskApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.pay.AliPay;
import com.evveza.adreader.service.pay.PayCallback;
import com.evveza.adreader.service.pay.WechatPay;
import com.evveza.adreader.view.dlg.GCAuthRealNameDialog;
import com.evveza.adreader.view.dlg.GCChoicePayDialog;
import com.evveza.adreader.view.dlg.GCCommonDialog;
import com.evveza.adreader.view.popup.PopupStack;
import com.google.gson.Gson;
import com.umeng.umzid.pro.RechargeManager;
import com.umeng.umzid.pro.AccountTabManager;

import java.util.HashMap;
import java.util.Map;

import ad.view.manager.AdLoader;
import app.ad.screen.VideoAdLoader;
import app.upgrade.AppUpgrader;

/**
 * The JavaScript bridge of CustomWebView: the object an H5 page reaches as
 * {@value #JS_NAME}. Its methods run on the web view's bridge thread; whatever touches the screen
 * is moved to the main thread. Answers go back to the page as "javascript:callback(...)".
 *
 * Payment: the page creates the order with its server and hands the order to aliPay or
 * wechatPay. The app reports a recharge only the way AliPay does, after a paid answer and its
 * check of the order with the server (onPayResult): then the page reloads, the pages that show
 * the balance reload, and a reader waiting in the paywall is told.
 */
public class WebViewHost implements PayCallback {
    /**
     * Pages reach the bridge as a global object under this name, so changing it breaks every page
     * that calls it.
     */
    public static final String JS_NAME = "AppBridge";

    /**
     * Set by VideoAdLoader when a video ad for a page has loaded, and when it has played to its end.
     */
    public static volatile boolean videoAdLoaded;
    /**
     * volatile so that a write made on another thread is seen by the page's next poll from the
     * bridge thread.
     */
    public static volatile boolean videoAdCompleted;

    /**
     * Script a page left to run once on the welfare page of the view generation when it shows
     * again (BookWelfareView.resume runs it and clears the flag); setPendingJs sets it.
     */
    public static boolean hasPendingJs;
    /**
     * These are separate from WebViewConfig.pendingJs. setPendingJs fills both copies, but
     * clearing one copy leaves the other set.
     */
    public static String pendingJs;

    /**
     * A second such script, run after pendingJs; setPendingCallbackJs sets it.
     */
    public static boolean hasPendingCallbackJs;
    public static String pendingCallbackJs;

    final CustomWebView webView;
    /**
     * Bound to the main looper, so posted actions run where views and dialogs may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    WebViewHost(CustomWebView webView) {
        this.webView = webView;
    }

    // ---- pay ------------------------------------------------------------------------------------

    /**
     * Pays an order with Alipay. payData is the order string as a JSON string literal, orderId
     * the server's order; fromBuy / autoBuy tell whether the recharge came from a chapter purchase
     * and whether that purchase buys on automatically.
     */
    @JavascriptInterface
    public void aliPay(String payData, String orderId, boolean fromBuy, boolean autoBuy) {
        // The activity is looked up when the action runs; if the view's context wraps no Activity,
        // no payment starts and the page gets no answer.
        runOnMain(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                // Passing this makes onPayResult the place where a paid Alipay order is reported.
                AliPay.start(activity, payData, orderId, fromBuy, autoBuy, this);
            }
        });
    }

    /**
     * Opens Alipay to sign a deduct contract (monthly payment).
     */
    @JavascriptInterface
    public void aliPaySign(String data) {
        runOnMain(() -> AliPay.launchAlipay(webView.getContext(), data));
    }

    /**
     * Pays an order with WeChat; data is the order as WechatPayBean JSON.
     */
    @JavascriptInterface
    public void wechatPay(String data, boolean fromBuy, boolean autoBuy) {
        // This uses the view's context directly, so unlike aliPay it does not need an Activity.
        runOnMain(() -> WechatPay.pay(webView.getContext(), data, fromBuy, autoBuy, this));
    }

    /**
     * Opens WeChat to sign a deduct contract; data is MonthlyPaymentBean JSON.
     */
    @JavascriptInterface
    public void wechatSign(String data) {
        runOnMain(() -> WechatPay.launchContractSign(webView.getContext(), data));
    }

    /**
     * AliPay: a paid answer, after its check of the order with the server.
     */
    @Override
    public void onPayResult(boolean fromBuy, boolean autoBuy) {
        // The balance views and RechargeManager are told before the WebViewActivity finishes, so
        // the reader behind it already has the recharge when it shows again.
        runOnMain(() -> {
            webView.reload();
            AccountTabManager.getInstance().rechargeSuccess();
            PopupStack.getInstance().rechargeSuccess();
            RechargeManager.onRecharged(fromBuy, autoBuy);
            // A recharge for a purchase goes back to the reader.
            Activity activity = getActivity();
            if (fromBuy && activity instanceof WebViewActivity) {
                activity.finish();
            }
        });
    }

    // ---- dialogs --------------------------------------------------------------------------------

    /**
     * Asks the user how to pay; the choice goes to callback as a number
     * (GCChoicePayDialog.PAY_ALIPAY or PAY_WECHAT).
     */
    @JavascriptInterface
    public void choosePay(String callback) {
        runOnMain(() -> {
            Activity activity = getActivity();
            // Nothing is shown while the activity is finishing, and the callback is then never
            // called.
            if (activity != null && !activity.isFinishing()) {
                new GCChoicePayDialog(activity, new PayChoiceListener(this, callback)).show();
            }
        });
    }

    /**
     * Asks for the user's real name and ID number; they go to callback as {uname, uid}.
     */
    @JavascriptInterface
    public void authRealName(String callback) {
        runOnMain(() -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                new GCAuthRealNameDialog(activity, new RealNameAuthListener(this, callback)).show();
            }
        });
    }

    /**
     * Shows a message with one button that closes it.
     */
    @JavascriptInterface
    public void showDialog(String title, String message) {
        runOnMain(() -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                new GCCommonDialog(activity, title, message, new CommonDialogDismissListener(this)).show();
            }
        });
    }

    // ---- app upgrade ----------------------------------------------------------------------------

    /**
     * The user asks the page for a newer version of the app: the app's upgrade check, with a
     * "latest version" tip when there is none.
     */
    @JavascriptInterface
    public void checkUpgrade() {
        runOnMain(() -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                AppUpgrader upgrader = new AppUpgrader();
                upgrader.setUpgradeListener(new UpgradeListener(this));
                upgrader.checkUpdate(activity, true);
            }
        });
    }

    // ---- cash raffle ----------------------------------------------------------------------------

    /**
     * The cash raffle's settings; the server's answer goes to callback as {code, msg, data}.
     */
    @JavascriptInterface
    public void getRaffleConfig(String callback) {
        // The request starts on the bridge thread; only the answer moves to the main thread,
        // inside callJs.
        RaffleApi.instance().getRaffleConfig(webView.getContext(), answerTo(callback));
    }

    /**
     * Draws the cash raffle; the server's answer goes to callback as {code, msg, data}.
     */
    @JavascriptInterface
    public void drawRaffle(String callback) {
        RaffleApi.instance().getRaffleResult(webView.getContext(), answerTo(callback));
    }

    // ---- reward video, coins, VIP ---------------------------------------------------------------

    /**
     * Plays a reward video (site 14) for the page; the page reads the outcome back with
     * isVideoAdLoaded and isVideoAdCompleted.
     */
    @JavascriptInterface
    public void loadVideoAd(String placeId, String title) {
        // Reset before the load is posted, so a page that polls right away does not read the
        // previous ad's outcome.
        videoAdLoaded = false;
        videoAdCompleted = false;
        runOnMain(() -> new VideoAdLoader(AdLoader.SITE_REWARD_VIDEO).load(placeId, title, 0, 0, ""));
    }

    @JavascriptInterface
    public boolean isVideoAdLoaded() {
        return videoAdLoaded;
    }

    @JavascriptInterface
    public boolean isVideoAdCompleted() {
        return videoAdCompleted;
    }

    /**
     * The coins for a full-screen video; the server's answer goes to callback as {code, msg, data}.
     */
    @JavascriptInterface
    public void addFullScreenCoins(int endType, String callback) {
        TaskApi.instance().addFullScreenCoins(webView.getContext(), endType, answerTo(callback));
    }

    /**
     * The coins for an ad task; the server's answer goes to callback as {code, msg, data}.
     */
    @JavascriptInterface
    public void addWblAdCoins(int taskId, String callback) {
        TaskApi.instance().addWblAdCoins(webView.getContext(), taskId, answerTo(callback));
    }

    /**
     * VIP for coins; the server's answer goes to callback as {code, msg, data}.
     */
    @JavascriptInterface
    public void exchangeVip(int id, int isFirst, String source, String callback) {
        UserApi.instance().exchangeVip(webView.getContext(), id, isFirst, source, answerTo(callback));
    }

    // ---- scripts and events the app runs later --------------------------------------------------

    /**
     * Script to run once on the welfare page when it shows again (e.g. after the user comes back
     * from another screen).
     */
    @JavascriptInterface
    public void setPendingJs(String js) {
        // Both the config fields and this class's own fields are written, since the welfare tab
        // and BookWelfareView each read a different copy. A second call before the page shows
        // replaces the earlier script.
        WebViewConfig.pendingJs = js;
        WebViewConfig.hasPendingJs = true;
        pendingJs = js;
        hasPendingJs = true;
    }

    /**
     * A second script to run once when the welfare page shows again, after the one of
     * setPendingJs (e.g. the page's callback for what the user did elsewhere).
     */
    @JavascriptInterface
    public void setPendingCallbackJs(String js) {
        // The same double write as setPendingJs, into the second-script fields.
        WebViewConfig.pendingExtraJs = js;
        WebViewConfig.hasPendingExtraJs = true;
        pendingCallbackJs = js;
        hasPendingCallbackJs = true;
    }

    /**
     * An event (e.g. coins earned) the welfare page reports to the app when it runs the pending
     * script; a value of 0 or less reports nothing.
     */
    @JavascriptInterface
    public void setPendingEvent(String key, int value) {
        // Unlike the scripts, the event has no flag; a later call simply overwrites both key and
        // value.
        WebViewConfig.pendingEventKey = key;
        WebViewConfig.pendingEventValue = value;
    }

    /**
     * Script the welfare page runs while an ad loads for it.
     */
    @JavascriptInterface
    public void setAdLoadingJs(String js) {
        WebViewConfig.adLoadingJs = js;
    }

    /**
     * Leaves the page: goes back in it, or closes the screen when it is the first page.
     */
    @JavascriptInterface
    public void close() {
        runOnMain(() -> {
            Activity activity = getActivity();
            // Only a WebViewActivity can go back here; on any other screen the call does nothing.
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).goBack();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------

    private ApiListener answerTo(String callback) {
        return new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A success answer carries code, msg and data. For example, a callback named
                // onDraw runs as javascript:onDraw({...}) with the three keys in HashMap order.
                Map<String, Object> answer = new HashMap<>();
                answer.put("code", response.getCode());
                answer.put("msg", response.getMsg());
                answer.put("data", response.getData());
                callJs(callback, new Gson().toJson(answer));
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure answer has no data key, so a page can tell it apart by the missing
                // data or by its code.
                Map<String, Object> answer = new HashMap<>();
                answer.put("code", code);
                answer.put("msg", msg);
                callJs(callback, new Gson().toJson(answer));
            }
        };
    }

    private void callJs(String callback, String argument) {
        // The callback name is pasted unquoted into the script, and argument is a JSON object
        // literal. This is CustomWebView's loadUrl, which passes javascript: URLs through
        // unchanged.
        runOnMain(() -> webView.loadUrl("javascript:" + callback + "(" + argument + ")"));
    }

    private void runOnMain(Runnable action) {
        // On the main thread (for example when onPayResult is called there) the action runs at
        // once; otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private Activity getActivity() {
        Context context = webView.getContext();
        // An Activity is itself a ContextWrapper, so it is checked inside the loop. Unwrapping
        // stops at the first context that is not a wrapper, and then null is returned.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
