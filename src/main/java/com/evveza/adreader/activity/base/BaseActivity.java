/*
 * Gives every screen a loading dialog made on first use, toast and loading helpers that move to
 * the UI thread, and the LoginView callbacks of its own AccountPresenter. The screen joins the
 * default EventBus in onCreate and leaves it in onDestroy. onResume marks the screen as current in
 * YYActivityManager, and onLoginRequest checks this so that only one screen answers a login
 * request. onDestroy dismisses and drops the dialog.
 */
package com.evveza.adreader.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.ui.user.account.AccountPresenter;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.ui.user.account.LoginView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.umeng.umzid.pro.AccountResultEvent;
import com.umeng.umzid.pro.AccountActionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.upgrade.AppUpgrader;

/**
 * Base of the app's screens. It records itself as the current activity while resumed, so popups
 * raised from background work find the screen to show on, and owns the screen's loading dialog.
 * Each screen runs the account flow through its accountPresenter and is on the EventBus while it
 * lives; the resumed screen opens the login screen when a tab asks for it (AccountActionEvent 10).
 */
public class BaseActivity extends AppCompatActivity implements LoginView {

    private ProgressDlg progressDlg;

    /**
     * Made with this screen as its view, so every subclass has a presenter that reports back
     * through the LoginView methods below.
     */
    protected AccountPresenter accountPresenter = new AccountPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first, because EventBus refuses to register a subscriber that is already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only set here and never cleared in this class, so a paused screen stays current until
        // another BaseActivity resumes.
        YYActivityManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to AppUpgrader with its request code.
        AppUpgrader.onActivityResult(this, requestCode);
    }

    /**
     * The loading dialog of this screen, made on first use.
     */
    public ProgressDlg progressDlg() {
        if (progressDlg == null) {
            progressDlg = new ProgressDlg(this);
        }
        return progressDlg;
    }

    public void showToast(String msg) {
        // Null or empty messages are ignored. The toast uses the application context and is posted
        // to the UI thread, so callers may be on any thread.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public void showLoading() {
        runOnUiThread(() -> {
            // A finishing screen does not show the dialog.
            if (!isFinishing()) {
                progressDlg().show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(() -> {
            // Only hides a dialog that has already been made; hide keeps it for the next
            // showLoading.
            if (progressDlg != null) {
                progressDlg.hide();
            }
        });
    }

    /**
     * Opens the login screen, e.g. for a guest who asked for something only a user may do.
     */
    public void userLoginEvent() {
        LoginActivity.startForLogin(this);
    }

    /**
     * WeChat answered a login (event code 200) with code: the server logs the user in with it.
     */
    public void loginByWeChat(int eventCode, String code) {
        // The dialog stays until loginResult or loginFail hides it; eventCode is not used here.
        showLoading();
        accountPresenter.loginByWeChat(code);
    }

    /**
     * A tab asks for the login screen (AccountActionEvent 10); only the screen in front opens it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRequest(AccountActionEvent event) {
        // Every registered screen gets the event, and the current-activity check means only one
        // login screen opens.
        if (event.code == 10 && YYActivityManager.getInstance().getCurrentActivity() == this) {
            userLoginEvent();
        }
    }

    @Override
    public void loading(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void phoneCode(boolean code, int userId, String msg) {
        showToast(msg);
    }

    @Override
    public void loginResult(UserSaveInfo userInfo, int accountType) {
        hideLoading();
        // The two bind types and logout each show their own toast; every other type counts as a
        // login.
        switch (accountType) {
            case AccountPresenter.TYPE_PHONE_BIND:
            case AccountPresenter.TYPE_WECHAT_BIND:
                showToast("绑定成功");
                break;
            case AccountPresenter.TYPE_LOGOUT:
                showToast("已退出登录");
                break;
            default:
                showToast("登录成功");
                break;
        }
    }

    @Override
    public void loginFail(boolean check, int userId, int sex, String msg) {
        hideLoading();
        showToast(msg);
    }

    /**
     * The login screen was left without logging in (AccountResultEvent 1001): the loading view it
     * left goes.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventResult(AccountResultEvent data) {
        // Other codes are ignored here.
        if (data.code == 1001) {
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving EventBus before super stops events from reaching a destroyed screen, and the
        // dialog is dismissed so its window does not outlive the activity.
        EventBus.getDefault().unregister(this);
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        super.onDestroy();
    }
}
