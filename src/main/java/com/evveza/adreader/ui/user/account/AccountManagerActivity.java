/*
 * Shows whether the current account has a phone number and a WeChat account bound, and sends taps
 * on its rows to binding, login, logout or cancel-account flows. onCreate applies the day or night
 * look from the reading settings and reads the cancel URL from the intent. It then fills both
 * labels from the session's saved user info. The label text also stands for the state: onClick
 * compares it with the no_binding string to decide whether a bind flow may start, and isBind == 1
 * picks binding straight away over logging in first. Results come back through the inherited
 * presenter callbacks and through EventBus events, which redraw the labels, hide the loading
 * indicator or close the screen.
 */
package com.evveza.adreader.ui.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.AccountResultEvent;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.SessionHelper;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.wxapi.WechatApi;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号信息
 */

public class AccountManagerActivity extends BaseActivity implements LoginView {
    /**
     * Holds the masked phone or the no_binding text; onClick reads this text back to decide
     * whether a phone is bound, so the shown text and the bind state must stay in step.
     */
    TextView phoneStateText;
    TextView wechatStateText;
    /**
     * Read from the account_cancel_url extra in onCreate; while it is null or empty, tapping the
     * cancel-account row does nothing.
     */
    String cancelAccountUrl;

    /**
     * A missing settings object is handled like day mode: the mask stays hidden and the status bar
     * is white. Only night mode shows main_mask over the page.
     */
    private void applyReadTheme() {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSettingInfo(this);
        if(readSettingInfo != null) {
            if(readSettingInfo.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
                CommonUtils.setStatusBarColor(R.color.readMenu, this);
            }else {
                findViewById(R.id.main_mask).setVisibility(View.GONE);
                CommonUtils.setStatusBarColor(R.color.tt_white, this);
            }
        }else {
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            CommonUtils.setStatusBarColor(R.color.tt_white, this);
        }
    }

    /**
     * Masks the first run of eleven digits, so 13812345678 becomes 138****5678; text with no such
     * run is shown unchanged. An empty or null phone shows the no_binding string in the lighter
     * color.
     */
    private void showPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // 隐藏手机号中间四位
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
            phoneStateText.setTextColor(getResources().getColor(R.color.black333));
        } else {
            phoneStateText.setTextColor(getResources().getColor(R.color.black999));
        }
        phoneStateText.setText(TextUtils.isEmpty(phone) ? getString(R.string.no_binding) : phone);
    }

    /**
     * Expects the session to hold a user info object, and reads both labels from it; the
     * account-management group is shown only when isBind equals 1.
     */
    private void refreshBindState() {
        UserSaveInfo info = SessionHelper.getInstance().getUserSaveInfo();
        String phoneNum = info.phone;
        String nickname = info.wxName;
        showPhone(phoneNum);
        showWechatName(nickname);
        findViewById(R.id.g_account_manager).setVisibility(info.isBind == 1 ? View.VISIBLE : View.GONE);
    }

    private void showWechatName(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            wechatStateText.setTextColor(getResources().getColor(R.color.black333));
        } else {
            wechatStateText.setTextColor(getResources().getColor(R.color.black999));
        }
        wechatStateText.setText(TextUtils.isEmpty(nickname) ? getString(R.string.no_binding) : nickname);
    }

    /**
     * Only the two URL extras travel with the intent; the labels themselves are filled from the
     * session in onCreate.
     */
    public static void start(Context context, String phoneNum, String nickname, String cancelAccountUrl, String bindPhoneUrl) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        intent.putExtra("account_cancel_url", cancelAccountUrl);
        intent.putExtra("bind_phone_url", bindPhoneUrl);
        context.startActivity(intent);
    }

    @Override
    public void loginFail(boolean check, final int userId, int sex, final String msg) {
        // Wrapped in runOnUiThread so the callback can come from any thread; re-enabling the
        // WeChat row lets the user try again.
        runOnUiThread(() -> {
            findViewById(R.id.tv_wechat).setEnabled(true);
            showToast(msg);
        });

    }

    @Override
    public void loginResult(UserSaveInfo userInfo, int accountType) {
        super.loginResult(userInfo, accountType);
        // Each label is updated only when its field is non-empty, so a result carrying just a
        // phone leaves the WeChat label as it was.
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(userInfo.wxName)) {
                showWechatName(userInfo.wxName);
            }
            if (!TextUtils.isEmpty(userInfo.phone)) {
                showPhone(userInfo.phone);
            }
            findViewById(R.id.g_account_manager).setVisibility(userInfo.isBind == 1 ? View.VISIBLE : View.GONE);
        });

    }

    @Subscribe(priority = 95, threadMode = ThreadMode.POSTING)
    public void onBusStringEvent(AccountActionEvent data) {
        if (data.code == 107) {
            //绑定手机
            showPhone(data.value);
        } else if (data.code == 201) {
            showLoading();
            accountPresenter.bindWeChat(data.value);
        } else if (data.code == 200) {
            //微信登陆
            EventBus.getDefault().cancelEventDelivery(data);
            loginByWeChat(data.code, data.value);
        }

    }

    public void onClick(View view) {
        // Fast repeated taps are dropped before any branch runs.
        if (ClickGuard.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_phone) {
            if (phoneStateText.getText().toString().equals(getString(R.string.no_binding))) {
                if (SessionHelper.getInstance().getUserSaveInfo().isBind == 1) {
                    //去绑定手机
                    BiEventRecorder.getInstance().record("2-4-1", "click", new HashMap<>());
                    LoginActivity.startForBindPhone(this);
                } else {
                    //去登录账号并绑定手机
                    BiEventRecorder.getInstance().record("2-4-5", "click", new HashMap<>());
                    userLoginEvent();
                }
            } else {
                showToast("当前账号已绑定手机号");
            }
        } else if (id == R.id.tv_wechat) {
            // The install check comes before the label check, so without WeChat installed even a
            // bound account only gets the install toast.
            if (!WechatApi.getInstance().isInstalled()) {
                showToast("请先安装微信");
                return;
            }
            if (wechatStateText.getText().toString().equals(getString(R.string.no_binding))) {
                //进入绑定微信流程
                showLoading();
                if (SessionHelper.getInstance().getUserSaveInfo().isBind == 1) {
                    //去绑定微信
                    BiEventRecorder.getInstance().record("2-4-2", "click", new HashMap<>());
                    accountPresenter.requestWeChatAuth(false);
                } else {
                    //去登录和绑定微信
                    BiEventRecorder.getInstance().record("2-4-6", "click", new HashMap<>());
                    userLoginEvent();
                }
            } else {
                showToast("当前账号已绑定微信");
            }
        } else if (id == R.id.tv_logout_account) {

            BiEventRecorder.getInstance().record("2-4-4", "click", new HashMap<>());
            showLoading();
            accountPresenter.logout();
        } else if (id == R.id.tv_cancel_account) {

            if (!TextUtils.isEmpty(cancelAccountUrl)) {
                BiEventRecorder.getInstance().record("2-4-3", "click", new HashMap<>());

                CommonUtils.openLink(this, cancelAccountUrl, "注销账户", "");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        // Must follow setContentView, because it looks up main_mask in the inflated layout.
        applyReadTheme();
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
        // Both labels are bound before refreshBindState, which writes into them.
        phoneStateText = (TextView) findViewById(R.id.tv_phone_state);
        wechatStateText = (TextView) findViewById(R.id.tv_wechat_state);
        cancelAccountUrl = getIntent().getStringExtra("account_cancel_url");
        String bindPhoneUrl = getIntent().getStringExtra("bind_phone_url");
        refreshBindState();
    }

    @Override
    @Subscribe(priority = 99, threadMode = ThreadMode.MAIN)
    public void onEventResult(AccountResultEvent data) {
        if (data.code == 101) {
            if (!data.success) {
                findViewById(R.id.tv_wechat).setEnabled(true);
            }
        } else if (data.code == 1002) {
            EventBus.getDefault().post(new AccountResultEvent(106, true));
            finish();
        } else if (data.code == 103 || data.code == 101) {
            if (data.success) {
                // Only the phone label is refreshed here, and only when the session holds a user
                // with a non-empty phone.
                UserSaveInfo userInfo = SessionHelper.getInstance().getUserSaveInfo();
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.phone)) {
                        showPhone(userInfo.phone);
                    }
                }
            }

        } else if (data.code == 102 || data.code == 100 || data.code == 104) {
            if (data.success) {
                refreshBindState();
            }
        } else if (data.code == 1001) {
            hideLoading();
        }

    }
}
