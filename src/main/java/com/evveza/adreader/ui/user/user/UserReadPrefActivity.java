/*
 * Lets the user choose a reading preference of "boy" or "girl" and saves it to the server. launch
 * passes a starting value in the "key_coin_sex" extra, and initViews preselects it through
 * selectSex. The two row click handlers also call selectSex, which swaps the check icons and keeps
 * the choice in sex. The confirm button calls saveSex, which posts the choice under the
 * "updateSex" tag. On success it stores the result locally, broadcasts an AccountActionEvent and
 * closes the screen; onDestroy cancels whatever is still pending under that tag.
 */
package com.evveza.adreader.ui.user.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.SessionHelper;
import com.umeng.umzid.pro.HttpManager;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.YYBaseActivity;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ClickGuard;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserReadPrefActivity extends YYBaseActivity {
    /**
     * Starting value taken from the intent; it is used only for the first call to selectSex.
     */
    String coinSex;
    ImageView girlCheck;
    ImageView boyCheck;
    ProgressBar loadingBar;
    /**
     * Current selection, starting empty so the equals check in selectSex never runs on null.
     */
    String sex = "";

    public static void launch(Context mContext,String coinSex){
        Intent mIntent = new Intent(mContext,UserReadPrefActivity.class);
        mIntent.putExtra("key_coin_sex",coinSex);
        mContext.startActivity(mIntent);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_user_read_pref;
    }

    @Override
    public void initViews() {
        loadingBar = findViewById(R.id.pb_loading);
        // If the extra is missing this is null, and selectSex then returns without preselecting
        // anything.
        coinSex = getIntent().getStringExtra("key_coin_sex");
        if (sex == null) {
            sex = "";
        }

        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Taps that ClickGuard.isFastClick rejects are dropped, so a quick double tap does not
            // post twice.
            if (ClickGuard.isFastClick()) {
                return;
            }
            saveSex();
        });

        boyCheck = findViewById(R.id.cb_boy_check);
        findViewById(R.id.chose_sex_boy_layout).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            this.selectSex("boy");
        });
        girlCheck = findViewById(R.id.cb_girl_check);
        findViewById(R.id.chose_sex_girl_layout).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            this.selectSex("girl");
        });
        // This call must come after boyCheck and girlCheck are assigned, because selectSex writes
        // to both icons.
        selectSex(coinSex);
    }

    /**
     * The change is posted through runOnUiThread so the request callbacks can call this method
     * directly.
     */
    public void hideLoading() {
        if (loadingBar == null) {
            return;
        }
        runOnUiThread(() -> loadingBar.setVisibility(View.GONE));
    }
    /**
     * Cancels any earlier "updateSex" request before posting a new one under the same tag. It
     * shows the progress bar, and both callbacks hide it again.
     */
    private void saveSex() {
        HttpManager.getInstance().cancelTag("updateSex");
        final HashMap<String, String> param = new HashMap<>();
        // The selection is sent as the "updateSex" field, both to ActionUrl.getUrl for the URL and
        // as the form body.
        param.put("updateSex", sex);
        loadingBar.setVisibility(View.VISIBLE);
        ApiEngine.postFormASyncWithTag("updateSex", ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.updateSex, param), param, new ApiListener() {
            @Override
            public void onFailure(int errCode, String msg) {
                hideLoading();
                showMessage("网络异常，请检查网络。");//接口调用错误
            }

            @Override
            public void onResponse(ApiResponse response) {
                hideLoading();
                // Code 0 always closes the screen. The session, the local preference and the event
                // are updated only when the data parses into a non-null UserSaveInfo. Any other
                // code shows the server's message and keeps the screen open.
                if (response.getCode() == 0) {
                    UserSaveInfo info = CommonUtils.parseJson(response.getData(), UserSaveInfo.class);
                    if (info != null) {
                        SessionHelper.getInstance().saveUserSaveInfo(info);
                        AppPrefs.saveSex(null, sex);
                        EventBus.getDefault().post(new AccountActionEvent(1003, sex));
                    }
                    finish();
                } else {
                    showMessage(response.getMsg());
                }
            }
        },true);

    }


    public void showMessage(String msg) {
        runOnUiThread(() -> {
            showToast(msg);
        });

    }

    /**
     * A null or "unknown" value changes nothing. Picking the current value again skips the icon
     * swap. For example, with sex "" and input "girl", the girl icon is checked, the boy icon is
     * reset, sex becomes "girl" and the button is enabled.
     */
    private void selectSex(String sexStr) {

        if (sexStr == null || sexStr.equals("unknown")) {
            return;
        }

        if (!sex.equals(sexStr)) {
            if ("boy".equals(sexStr)) {
                boyCheck.setImageResource(R.mipmap.pref_sex_boy_checked);
                girlCheck.setImageResource(R.mipmap.pref_sex_default);
            }
            if ("girl".equals(sexStr)) {
                girlCheck.setImageResource(R.mipmap.pref_sex_girl_checked);
                boyCheck.setImageResource(R.mipmap.pref_sex_default);
            }
            // A value other than "boy" or "girl" is still stored, even though no icon changes.
            sex = sexStr;
        }

        // The confirm button is only ever enabled here; nothing in this class disables it.
        if (!TextUtils.isEmpty(sex)) {
            findViewById(R.id.tv_ok).setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpManager.getInstance().cancelTag("updateSex");
    }

    @Override
    public String getTitleText() {
        return "阅读偏好";
    }

}
