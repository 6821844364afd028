/*
 * Receives WeChat's answers while it is the foreground screen. Each intent, whether it starts the
 * activity or arrives through onNewIntent, goes to handleIntent, which calls onReq or onResp back
 * on this object. onResp shows a toast only for payment answers. Every path ends in finish, so the
 * activity sets no content view and lives only for one dispatch.
 */
package com.evveza.adreader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with the answer to a payment WechatPay.pay sent. It only tells the user
 * how the payment ended and closes; a recharge is reported to the app only the way AliPay does,
 * so the recharge page learns the order's state from its server when the user comes back.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        // False means the SDK did not accept the intent, so no callback will come and the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent handled next.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other answer types show nothing, and every answer closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String text;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                text = "支付完成";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                text = "支付已取消";
            } else {
                text = "支付失败";
            }
            // The application context lets the toast stay on screen after finish.
            Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
