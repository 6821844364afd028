/*
 * Receives WeChat's answers through the open SDK and turns an authorisation result into an
 * EventBus event before closing. Both onCreate and onNewIntent pass the intent to the SDK, which
 * then calls onReq or onResp. Every path ends in finish, so the screen never stays open.
 */
package com.evveza.adreader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.umzid.pro.AccountResultEvent;
import com.umeng.umzid.pro.AccountActionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The screen WeChat opens with the answer to an authorisation WechatApi.sendAuth asked for. An
 * accepted login posts AccountActionEvent(200, code), an accepted bind AccountActionEvent(201,
 * code), which the login and account screens turn into a request to the server; a refusal or
 * failure posts AccountResultEvent(101, false).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatApi.APP_ID);
        // The SDK rejects an intent it cannot handle; with nothing to process, the screen closes
        // at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent now being handled.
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
        // Other response types do nothing beyond closing the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && auth.code != null) {
                // equals is called on the constant, so a missing state counts as a login, not a
                // bind.
                boolean bind = WechatApi.STATE_BIND.equals(auth.state);
                EventBus.getDefault().post(new AccountActionEvent(bind ? 201 : 200, auth.code));
            } else {
                EventBus.getDefault().post(new AccountResultEvent(101, false));
            }
        }
        finish();
    }
}
