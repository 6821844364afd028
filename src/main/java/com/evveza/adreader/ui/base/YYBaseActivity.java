/*
 * Base screen for login and preferences, built in a fixed order: layout, then views, then title.
 * Each hook has an alternative name it falls back to. The WeChat and QQ buttons check the
 * agreement box, show loading and start authorisation. A login result that reaches loginResult
 * closes the screen.
 */
package com.evveza.adreader.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.wxapi.WechatApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Base of the account screens (login, reading preference): the layout named by getLayoutId
 * (or getContentLayoutId), then initView (or initViews), then the title from getPageTitle (or
 * getTitleText), so a title that reads the views finds them bound. A screen with a loading view
 * of its own overrides loading(boolean); showLoading and hideLoading go through it. A login or
 * bind that succeeds closes the screen.
 */
public abstract class YYBaseActivity extends BaseActivity {
    /** The app id of the app at QQ (a placeholder: the real one is issued to the app's publisher). */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Whether the user ticked the agreement box; logging in waits for it.
     */
    protected boolean agreementChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass must override getLayoutId or getContentLayoutId, since the default 0 names no
        // layout.
        setContentView(getLayoutId());
        initView();
        setTitle(getPageTitle());
    }

    /**
     * Returns getContentLayoutId unless overridden, so a subclass overrides either one.
     */
    public int getLayoutId() {
        return getContentLayoutId();
    }

    public int getContentLayoutId() {
        return 0;
    }

    public String getPageTitle() {
        return getTitleText();
    }

    public String getTitleText() {
        return "";
    }

    public void initView() {
        initViews();
    }

    public void initViews() {
    }

    /**
     * Calls the super versions directly; calling this.showLoading here would loop back into
     * loading(true) forever.
     */
    @Override
    public void loading(boolean show) {
        if (show) {
            super.showLoading();
        } else {
            super.hideLoading();
        }
    }

    @Override
    public void showLoading() {
        // Goes through loading, so a subclass that overrides only loading(boolean) also changes
        // this.
        loading(true);
    }

    @Override
    public void hideLoading() {
        loading(false);
    }

    @Override
    public void loginResult(UserSaveInfo userInfo, int accountType) {
        super.loginResult(userInfo, accountType);
        // finish goes through runOnUiThread, so the screen closes on the main thread whichever
        // thread delivered the result; super's handling runs first.
        runOnUiThread(this::finish);
    }

    /**
     * The WeChat button: asks WeChat to authorise a login, once the agreement is ticked.
     */
    public void startWeChatLogin() {
        // The agreement is checked before the install check, so an unticked box always shows its
        // own message.
        if (!agreementChecked) {
            showToast("请先阅读并同意用户协议");
            return;
        }
        if (!WechatApi.getInstance().isInstalled()) {
            showToast("请先安装微信");
            return;
        }
        // Loading is shown only once both checks pass, so an early return leaves nothing to hide.
        showLoading();
        accountPresenter.requestWeChatAuth(true);
    }

    /**
     * The QQ button: QQ authorises the user, then the server logs the user in with QQ's open id.
     */
    public void loginByQQ(Activity activity) {
        if (!agreementChecked) {
            showToast("请先阅读并同意用户协议");
            return;
        }
        showLoading();
        // Creates the QQ client on each tap with the application context; the "all" scope is
        // passed as it stands.
        Tencent.createInstance(QQ_APP_ID, getApplicationContext()).login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A reply that is not a JSONObject is treated like a reply without an open id.
                JSONObject answer = response instanceof JSONObject ? (JSONObject) response : null;
                String openId = answer == null ? "" : answer.optString("openid");
                // optString gives "" for a missing key, so this one check covers both a null reply
                // and a reply without "openid".
                if (openId.isEmpty()) {
                    loginFail(false, 0, 0, "QQ登录失败");
                    return;
                }
                // Loading stays visible; the server login that follows ends it through loginResult
                // or loginFail.
                accountPresenter.loginByQQ(openId, answer.optString("access_token"));
            }

            @Override
            public void onError(UiError error) {
                loginFail(false, 0, 0, "QQ登录失败");
            }

            @Override
            public void onCancel() {
                // A cancel only hides loading, with no failure message.
                hideLoading();
            }
        });
    }
}
