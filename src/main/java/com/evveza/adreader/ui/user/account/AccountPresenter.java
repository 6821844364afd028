/*
 * Runs one screen's account requests against the server and turns each answer into view callbacks
 * and app-wide notices. Every login, bind and logout goes through request, which posts the form
 * asynchronously, keeps a user only when the answer code is 0 or 6 and its data parses, and then
 * hands the stored SessionHelper user to succeeded. succeeded hides loading, reports to the view,
 * and by accountType picks the EventBus event and the AccountTabManager reload, both queued on
 * mainHandler in that order. Sending an SMS code has its own listener and stores nothing.
 */
package com.evveza.adreader.ui.user.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.wxapi.WechatApi;
import com.umeng.umzid.pro.AccountResultEvent;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.SessionHelper;
import com.umeng.umzid.pro.AccountTabManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The account flow of one screen: SMS code, phone login and bind, WeChat and QQ login, WeChat
 * bind, logout. Each answer carrying a user (code 6, or 0 for a bind) leaves that user stored as
 * the signed-in user (SessionHelper), then reaches the view, and the rest of the app learns of
 * it: EventBus AccountResultEvent 100 / 102 / 104 or AccountActionEvent 107, and the tabs
 * registered with AccountTabManager reload.
 */
public class AccountPresenter {
    /**
     * Passed through request to succeeded and to the view's loginResult; phone, WeChat and QQ
     * login all take succeeded's default branch, while phone bind, WeChat bind and logout each
     * have a branch of their own.
     */
    public static final int TYPE_PHONE_LOGIN = 1;
    public static final int TYPE_PHONE_BIND = 2;
    public static final int TYPE_WECHAT_LOGIN = 3;
    public static final int TYPE_WECHAT_BIND = 4;
    public static final int TYPE_QQ_LOGIN = 5;
    public static final int TYPE_LOGOUT = 6;

    /**
     * Shown when a request gets no answer at all (onFailure), as opposed to a refusal, where the
     * server's msg is shown instead.
     */
    private static final String NET_ERROR = "网络异常，请检查网络。";

    private final LoginView view;
    /**
     * Bound to the main looper, so every event and tab reload it runs happens on the main thread
     * whatever thread the listener answers on; runnables posted to it run in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AccountPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * Only hides the loading view, never shows it; userId is always 0 here, and a code other than
     * 0 passes the server's msg on to the view.
     */
    public void sendVerifyCode(String phone) {
        Context context = EvveZaApplication.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        String url = ActionUrl.getUrl(context, ActionType.phoneCode, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                view.loading(false);
                boolean sent = response.getCode() == 0;
                view.phoneCode(sent, 0, sent ? "验证码已发送" : response.getMsg());
            }

            @Override
            public void onFailure(int code, String msg) {
                view.loading(false);
                view.phoneCode(false, 0, NET_ERROR);
            }
        }, null, true);
    }

    public void loginByPhone(String code, String phone) {
        request(ActionType.phoneLogin, phoneParams(code, phone), TYPE_PHONE_LOGIN);
    }

    public void bindPhone(String code, String phone) {
        request(ActionType.phoneBind, phoneParams(code, phone), TYPE_PHONE_BIND);
    }

    /**
     * code is the authorisation code WeChat answered a login with.
     */
    public void loginByWeChat(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        request(ActionType.weChatLogin, params, TYPE_WECHAT_LOGIN);
    }

    /**
     * code is the authorisation code WeChat answered a bind with.
     */
    public void bindWeChat(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        request(ActionType.weChatBind, params, TYPE_WECHAT_BIND);
    }

    /**
     * openId and accessToken are what QQ answered a login with.
     */
    public void loginByQQ(String openId, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        request(ActionType.qqLogin, params, TYPE_QQ_LOGIN);
    }

    /**
     * Asks WeChat to authorise a login (true) or a bind (false); WeChat's answer comes back as
     * AccountActionEvent 200 / 201. When the request cannot be sent the view is told at once.
     */
    public void requestWeChatAuth(boolean isLogin) {
        if (!WechatApi.getInstance().sendAuth(isLogin)) {
            view.loading(false);
            // Event 101 with false goes out before loginFail; check is false because no server was
            // asked.
            post(new AccountResultEvent(101, false));
            view.loginFail(false, 0, 0, "微信授权失败");
        }
    }

    /**
     * The server hands out a fresh anonymous user, which replaces the stored one.
     */
    public void logout() {
        // Sends no parameters; the answer takes the same path as a login and ends in succeeded's
        // TYPE_LOGOUT branch.
        request(ActionType.accountLogout, new HashMap<>(), TYPE_LOGOUT);
    }

    /**
     * Phone login and phone bind send the same two fields; request later reads "phone" back out of
     * this map for a bind's event.
     */
    private static Map<String, String> phoneParams(String code, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }

    /**
     * Every answer arrives through one of the two listener methods, and each path ends by hiding
     * loading: onFailure and an unusable answer through loginFail, a usable one through succeeded.
     */
    private void request(ActionType type, Map<String, String> params, int accountType) {
        Context context = EvveZaApplication.getContext();
        String url = ActionUrl.getUrl(context, type, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                int code = response.getCode();
                UserSaveInfo info = null;
                // Only codes 0 and 6 carry a user; any other code leaves info null, e.g. code 3
                // with msg "x" reaches loginFail(true, 0, 0, "x"), and an empty msg becomes the
                // fallback text.
                if (code == 0 || code == 6) {
                    info = CommonUtils.parseJson(response.getData(), UserSaveInfo.class);
                }
                if (info == null) {
                    view.loading(false);
                    view.loginFail(true, 0, 0, TextUtils.isEmpty(response.getMsg()) ? "操作失败" : response.getMsg());
                    return;
                }
                // Code 6 was stored by ApiEngine already; a bind answers 0 with the user.
                if (code == 0) {
                    SessionHelper.getInstance().saveUserSaveInfo(info);
                }
                // Reads the user back from SessionHelper rather than using info, so codes 6 and 0
                // both report the one stored copy; phone is null for every type but the two phone
                // calls.
                succeeded(SessionHelper.getInstance().getUserSaveInfo(), accountType, params.get("phone"));
            }

            @Override
            public void onFailure(int code, String msg) {
                view.loading(false);
                view.loginFail(false, 0, 0, NET_ERROR);
            }
        }, null, true);
    }

    private void succeeded(UserSaveInfo info, int accountType, String phone) {
        view.loading(false);
        view.loginResult(info, accountType);
        switch (accountType) {
            case TYPE_PHONE_BIND:
                // The phone in the event is the one the server returned, or, when that is empty,
                // the one the user typed.
                post(new AccountActionEvent(107, TextUtils.isEmpty(info.phone) ? phone : info.phone));
                // Queued after the event on the same handler, so subscribers see event 107 before
                // the tabs reload.
                mainHandler.post(() -> AccountTabManager.getInstance().bindSuccess());
                break;
            case TYPE_WECHAT_BIND:
                post(new AccountResultEvent(102, true));
                mainHandler.post(() -> AccountTabManager.getInstance().bindSuccess());
                break;
            case TYPE_LOGOUT:
                post(new AccountResultEvent(104, true));
                mainHandler.post(() -> AccountTabManager.getInstance().logoutSuccess());
                break;
            default:
                // Phone, WeChat and QQ login all land here, e.g. loginByQQ passes TYPE_QQ_LOGIN
                // (5), which matches no case.
                post(new AccountResultEvent(100, true));
                mainHandler.post(() -> AccountTabManager.getInstance().loginSuccess());
                // The cloud step after a login: the shelf learns whether the account has a cloud shelf.
                CloudyBookShelfApi.reLoadBookShelfBooks(EvveZaApplication.getContext(), false);
                break;
        }
    }

    /**
     * Events go out on the main thread, where their subscribers touch views.
     */
    private void post(Object event) {
        mainHandler.post(() -> EventBus.getDefault().post(event));
    }
}
