/* Stand-in for the Alipay SDK: never pays on its own, every payment answers "user cancelled". */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidOnce;

    /**
     * The activity is ignored here, whereas the Alipay SDK uses it to show its payment screens.
     */
    public PayTask(Activity activity) {
    }

    /**
     * For a test's own call only: the next payV2 answers paid (resultStatus 9000), as Alipay does
     * when the user pays; no money moves and no server hears of it.
     */
    public static void answerNextPaid() {
        paidOnce = true;
    }

    /** Returns at once with resultStatus 6001 (the user cancelled), unless answerNextPaid was called. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidOnce) {
            paidOnce = false;
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            return result;
        }
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled");
        result.put("result", "");
        return result;
    }
}
