/*
 * Runs an Alipay app payment from a result screen and reports back once the server confirms the
 * order. start() stores the callback in a static field and launches the screen with the order
 * extras. onCreate reads those extras, and startPay() calls the SDK's payV2 on a worker thread,
 * whose result reaches resultHandler as message 1. On success a second thread polls
 * RechargeManager for the order and then posts message 2, which calls the callback and closes the
 * screen. launchAlipay is a separate path that opens the Alipay app through a URI scheme.
 */
package com.evveza.adreader.service.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.evveza.adreader.bean.pay.AliPayResponse;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import ad.request.RechargeManager;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付入口
 */

public class AliPay extends Activity {

    /**
     * Shared by all instances and replaced by each start() call, so only the most recent caller is
     * notified.
     */
    static PayCallback callback;
    private String payData;
    private String orderId;
    private boolean fromBuy;
    private boolean autoBuy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        payData = getIntent().getStringExtra("payData");
        orderId = getIntent().getStringExtra("orderId");
        fromBuy = getIntent().getBooleanExtra("fromBuy", false);
        autoBuy = getIntent().getBooleanExtra("autoBuy", false);
        // Payment starts as soon as the screen is first created. A recreated screen closes, as the
        // first instance's payment still reports its result.
        if (savedInstanceState == null) {
            startPay();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startPay() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AliPay.this);
                // payData holds a JSON string literal, so Gson removes the surrounding quotes and
                // escapes and returns the raw order string that payV2 expects.
                String s = new Gson().fromJson(payData , String.class);

                DebugLog.logDebugDefault("finalData:" + s);

                Map<String, String> result = alipay.payV2(s, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // resultHandler was created with the activity on the main thread, so the result
                // comes back there for the toasts and finish().
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                AliPayResponse resp = null;
                try {
                    // Empty when nothing was paid (Gson then gives null); text that is not JSON
                    // counts as no gateway answer.
                    resp = new Gson().fromJson(resultInfo, AliPayResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 判断resultStatus 为9000则代表支付成功

                if ("9000".equals(resultStatus)) {
                    // The check calls checkRecharge every 500 ms until it returns true or 3
                    // seconds have passed, which is about six checks when each call returns at
                    // once. Message 2 is sent either way, so the callback runs even when the
                    // server never confirmed the order.
                    new Thread(() -> {
                        DebugLog.logDebugDefault("resultInfo:" + resultInfo);

                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知

                        boolean result = false;
                        long startTime = System.currentTimeMillis();
                        while (true) {
                            if (System.currentTimeMillis() - startTime >= 3000) break;
                            result = RechargeManager.getInstance().checkRecharge(AliPay.this, orderId);
                            if (result) break;
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        resultHandler.sendEmptyMessage(2);
                    }).start();
                } else {
                    // A failed payment shows the gateway's own message when the result parsed into
                    // a response with that part, and a generic text otherwise, then closes without
                    // calling the callback.
                    if (resp != null && resp.getAlipay_trade_app_pay_response() != null)
                        Toast.makeText(getApplication(), resp.getAlipay_trade_app_pay_response().getMsg(), Toast.LENGTH_LONG).show();
                    else {
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
            }else {
                // Any message other than 1 ends up here, and in this code the only other message
                // is the 2 sent after polling.
                if (callback != null) {
                    callback.onPayResult(fromBuy, autoBuy);
                }
                finish();
            }
        }
    };

    public static void start(Context context, String payData, String orderId, boolean fromBuy, boolean autoBuy, PayCallback callback){
        AliPay.callback = callback;
        Intent intent = new Intent(context, AliPay.class);
        intent.putExtra("payData", payData);
        intent.putExtra("orderId", orderId);
        intent.putExtra("fromBuy", fromBuy);
        intent.putExtra("autoBuy", autoBuy);
        // Only an Activity context launches the screen; with any other context nothing starts,
        // though the callback has already been stored.
        if(context instanceof Activity){
            context.startActivity(intent);
        }
    }


    public static void launchAlipay(Context mContext, String data){
        try {
            // When ReaderUtils reports the Alipay app as absent, a toast appears only for an
            // Activity context, and nothing is opened.
            boolean isAppPackageName = ReaderUtils.isLauncherPackage(mContext,"com.eg.android.AlipayGphone");
            if (!isAppPackageName){
                if (mContext instanceof Activity){
                    ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "您的手机未安装支付宝", Toast.LENGTH_LONG).show());
                }
                return;
            }

            Gson gson = new Gson();
            String schemeStr = gson.fromJson(data, String.class);
            // The decoded string is URL-encoded so that it fits as one query parameter of the
            // app's URI.
            String sign = URLEncoder.encode(schemeStr, "UTF-8");
            String urlApp = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + sign;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
