/*
 * Talks to WeChat through its SDK and keeps no state of its own. Each sendAuth builds a new IWXAPI
 * on the application context and registers the app id before sending. isInstalled asks the package
 * manager. Both need EvveZaApplication.getInstance() and return false while it is null.
 */
package com.evveza.adreader.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evveza.adreader.activity.EvveZaApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat on this device. isInstalled tells the signed requests (wx=1/0) and the account screen
 * whether WeChat login can be offered; sendAuth asks WeChat to authorise a login or a bind, whose
 * answer WeChat brings to WXEntryActivity.
 */
public class WechatApi {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The app's WeChat app id (a placeholder: the real one is issued to the app's publisher). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** The state sent with an authorisation for a login, and for a bind. */
    public static final String STATE_LOGIN = "login";
    /**
     * WeChat hands the state back with its answer, which is how a login answer is told from a bind
     * answer.
     */
    public static final String STATE_BIND = "bind";
    private static volatile WechatApi instance;

    private WechatApi() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance once.
     */
    public static WechatApi getInstance() {
        if (instance == null) {
            synchronized (WechatApi.class) {
                if (instance == null) {
                    instance = new WechatApi();
                }
            }
        }
        return instance;
    }

    /**
     * Asks WeChat to authorise the user (scope snsapi_userinfo) for a login or a bind. False when
     * the request could not be sent (no WeChat, no app context).
     */
    public boolean sendAuth(boolean login) {
        Context context = EvveZaApplication.getInstance();
        if (context == null) {
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // Registration comes before sendReq on every call, because the API object is new each
        // time.
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = login ? STATE_LOGIN : STATE_BIND;
        // True only means the request reached WeChat; the result arrives later and separately.
        return api.sendReq(req);
    }

    public boolean isInstalled() {
        Context context = EvveZaApplication.getInstance();
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when no package of that name is
            // installed.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
