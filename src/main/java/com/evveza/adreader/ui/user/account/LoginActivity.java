/*
 * Runs one screen for two jobs, picked by the login_type extra: logging in with a phone number (0)
 * or binding a phone to the current account (any other value). Both input fields share one
 * TextWatcher. It enables the get-code button and clear icon for an 11-digit number starting with
 * 1, and enables the OK button only when both fields are filled. Asking for a code goes through
 * the presenter and starts a 60-second countdown that blocks repeat requests. Submitting needs the
 * agreement box ticked and calls loginByPhone or bindPhone. Back press posts a 1001 result before
 * closing.
 */
package com.evveza.adreader.ui.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.AccountResultEvent;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.ui.base.YYBaseActivity;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.StringFormatUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends YYBaseActivity {

    /**
     * Read from the login_type extra in initView; 0 means login, and any other value, such as the
     * 1 set by startForBindPhone, means bind.
     */
    int loginType;
    /**
     * Updated on each tick and cleared in onFinish; onGetCodeClick refuses a new request while it
     * is true.
     */
    boolean countingDown;
    /**
     * Counts down 60 s in 1 s steps; integer division truncates, so 59400 ms left shows as 59s.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60_000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countingDown = true;
            getCodeButton.setText((millisUntilFinished / 1000) + "s");

        }

        @Override
        public void onFinish() {
            countingDown = false;
            getCodeButton.setText("获取验证码");
        }
    };
    private TextView getCodeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private View okButton;
    private View phoneClearView;
    private ProgressBar loadingBar;
    private boolean showChangeButton;
    /**
     * Shared by both inputs, so any edit to either field re-runs updateLoginButton.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public String getPageTitle() {
        if (loginType == 0) {
            ((TextView) okButton).setText("登录");
            BiEventRecorder.getInstance().record("35-1-1", "show", new HashMap<>());
        } else
        {
            ((TextView) okButton).setText("绑定");
            BiEventRecorder.getInstance().record("2-7-1", "show", new HashMap<>());
        }
        return loginType != 0 ? "绑定手机号" : "登录";
    }

    @Override
    public void initView() {
        loginType = getIntent().getIntExtra("login_type", 0);
        if (loginType == 0) {
            // The change button is only considered in login mode; when shown, tapping it just
            // closes this screen.
            showChangeButton = getIntent().getBooleanExtra("show_change_btn", false);
            View changeButton = findViewById(R.id.tv_change);
            if (showChangeButton) {
                changeButton.setVisibility(View.VISIBLE);
                changeButton.setOnClickListener(v -> {
                    if (ClickGuard.isFastClick()) return;
                    finish();
                });
            }
        }
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        okButton = (View) findViewById(R.id.tv_ok);
        loadingBar = findViewById(R.id.pb_loading);
        Glide.with(getBaseContext().getApplicationContext()).load(R.drawable.icon_login_app_day).into((ImageView) findViewById(R.id.iv_app_icon));
        CheckBox checkBox = findViewById(R.id.cb_check);

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreementChecked = isChecked;

            if(isChecked){
                if (loginType == 0) {
                    BiEventRecorder.getInstance().record("35-1-4", "click", new HashMap<>());
                } else {
                    BiEventRecorder.getInstance().record("2-7-3", "click", new HashMap<>());
                }
            }
        });
        // Seeds the flag from the box's initial state, since the listener fires only on later
        // changes.
        agreementChecked = checkBox.isChecked();

        codeInput.addTextChangedListener(inputWatcher);
        phoneInput.addTextChangedListener(inputWatcher);

        getCodeButton.setOnClickListener(v -> onGetCodeClick());

        okButton.setOnClickListener(v -> {
            submitLogin();
        });


        // Bind mode hides the QQ and WeChat entries; only login mode wires their click handlers.
        if (loginType != 0) {
            findViewById(R.id.g_qq_wx_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.g_qq_wx_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_qq_login).setOnClickListener(v -> loginByQQ(this));
            findViewById(R.id.tv_wx_login).setOnClickListener(v -> startWeChatLogin());
        }
        phoneClearView = findViewById(R.id.phone_clean);
        phoneClearView.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            phoneInput.setText("");
        });


        findViewById(R.id.tv_agreement).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            if (loginType == 0) {
                BiEventRecorder.getInstance().record("35-1-6", "click", new HashMap<>());
            } else {
                BiEventRecorder.getInstance().record("2-7-5", "click", new HashMap<>());
            }
            WebViewActivity.show(LoginActivity.this, "https://h5.reader.example/appProtocol.html?protocolType=2&YYFullScreen=1", "unknown", "");
        });

        findViewById(R.id.tv_privacy).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            if (loginType == 0) {
                BiEventRecorder.getInstance().record("35-1-5", "click", new HashMap<>());
            } else {
                BiEventRecorder.getInstance().record("2-7-4", "click", new HashMap<>());
            }
            WebViewActivity.show(LoginActivity.this, "https://h5.reader.example/appProtocol.html?protocolType=1&YYFullScreen=1", "unknown", "");
        });
    }


    /**
     * Runs after every edit. A phone that fails isValidPhone greys out and disables the get-code
     * button and hides the clear icon; for example "1380000000" (10 digits) stays disabled until
     * the 11th digit. The button can be enabled during a countdown, but onGetCodeClick still
     * refuses while countingDown is true.
     */
    private void updateLoginButton() {
        if (TextUtils.isEmpty(phoneInput.getText().toString()) || !isValidPhone(phoneInput.getText().toString())) {
            getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            getCodeButton.setEnabled(false);
            phoneClearView.setVisibility(View.INVISIBLE);
        } else {
            getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.color_fd454a));
            getCodeButton.setEnabled(true);
            phoneClearView.setVisibility(View.VISIBLE);
        }
        refreshOkButton();
    }

    public boolean isValidPhone(String phone) {
        // Only 11 digits starting with "1" pass, e.g. "13800000000"; "1abcdefghij" does not.
        return phone.matches("1\\d{10}");
    }

    /**
     * Needs both fields non-empty and the phone to pass isValidPhone; the content and length of
     * the code are not checked.
     */
    private boolean isFormValid() {
        return !TextUtils.isEmpty(phoneInput.getText().toString()) && !TextUtils.isEmpty(codeInput.getText().toString())
                && isValidPhone(phoneInput.getText().toString());
    }

    /**
     * Returns whether a code was asked for: only for a number that passes isValidPhone.
     */
    private boolean requestCode() {
        // Trimmed before validation, so spaces around the number do not block the request.
        String phone = phoneInput.getText().toString().trim();
        if (!isValidPhone(phone)) {
            showToast("请输入正确的手机号");
            return false;
        }
        StringFormatUtil.hideSoftKeyboard(this);
        showLoading();
        accountPresenter.sendVerifyCode(phone);
        return true;
    }

    /**
     * The agreement check comes before the analytics record, so a tap with the box unticked
     * records nothing. If either field is empty, nothing is sent and no loading indicator appears;
     * refreshOkButton normally keeps OK disabled in that case.
     */
    private void submitLogin() {
        if(ClickGuard.isFastClick()) return;
        StringFormatUtil.hideSoftKeyboard(this);
        if (!agreementChecked) {
            showToast("请先阅读并同意用户协议");
            return;
        }

        if (loginType == 0) {
            BiEventRecorder.getInstance().record("35-1-2", "click", new HashMap<>());
        } else {
            BiEventRecorder.getInstance().record("2-7-2", "click", new HashMap<>());
        }

        String code = codeInput.getText().toString();
        String phone = phoneInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {
            showLoading();
            if (loginType == 0) {
                accountPresenter.loginByPhone(code, phone);
            } else {
                accountPresenter.bindPhone(code, phone);
            }
        }
    }

    private void refreshOkButton() {

        this.okButton.setEnabled(isFormValid());
    }

    /**
     * The three starters differ only in login_type and show_change_btn. With
     * FLAG_ACTIVITY_SINGLE_TOP, an instance already on top gets the intent through onNewIntent
     * instead of being created again.
     */
    public static void startForLoginWithChangeButton(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 0);
        intent.putExtra("show_change_btn", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startForBindPhone(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 1);
        intent.putExtra("show_change_btn", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startForLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 0);
        intent.putExtra("show_change_btn", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void onGetCodeClick() {
        // The countdown starts only once a code was asked for, so a wrong number does not lock
        // the button for 60 s.
        if (!countingDown && requestCode()) {
            countDownTimer.start();
        }
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.POSTING)
    public void onBusStringEvent(AccountActionEvent data) {
        if (data.code == 200) {
            //微信登陆
            EventBus.getDefault().cancelEventDelivery(data);
            loginByWeChat(data.code, data.value);
        }

    }

    @Override
    public void loading(boolean show) {
        // Returns early until initView has bound loadingBar; otherwise it toggles the bar on the
        // UI thread.
        if (loadingBar == null) {
            return;
        }
        runOnUiThread(() -> loadingBar.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    @Override
    public void phoneCode(boolean code, int userId, String msg) {
        // Shows the returned message on the UI thread.
        runOnUiThread(() -> {
            showToast(msg);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep writing into getCodeButton
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Posts a successful 1001 result before closing; AccountManagerActivity answers 1001 by
        // hiding the loading indicator it showed when a flow started.
        EventBus.getDefault().post(new AccountResultEvent(1001, true));
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
}
