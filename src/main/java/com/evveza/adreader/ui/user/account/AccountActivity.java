/*
 * Shows the user's account screen: id, currency and coin balances, VIP status, and entry points to
 * top-up, record and VIP pages. start packs the figures and page links into Intent extras.
 * onCreate sets the layout, night mask and status bar, and then bindAccountInfo reads the extras
 * back into views and fields. onClick routes each tapped row to a web page, a record list or a
 * deep link, and an EventBus subscriber updates the currency balance while the screen is open.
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
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.ui.record.RecordListActivity;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.CommonUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity {
    /**
     * Page links filled in by bindAccountInfo; onClick skips rows whose link is null or empty.
     */
    String rechargeUrl, coinListUrl, cashListUrl, openVipUrl;

    private void bindAccountInfo() {
        Intent intent = getIntent();
        rechargeUrl = intent.getStringExtra("recharge_url");
        coinListUrl = intent.getStringExtra("coin_list_url");
        // This extra key must stay identical to the one written in start.
        cashListUrl = intent.getStringExtra("cos_list_url");
        openVipUrl = intent.getStringExtra("open_vip_url");
        String ybNum = intent.getStringExtra("key_yb");
        String coinNum = intent.getStringExtra("key_coin");
        String vipEnd = intent.getStringExtra("key_vip_end_time");
        // A non-empty end time means the user has VIP, so the button offers renewal instead of
        // opening.
        boolean openVipFlag = !TextUtils.isEmpty(vipEnd);
        TextView tvAccountId = findViewById(R.id.tv_account_id);
        tvAccountId.setText(AppPrefs.getUserId(null));
        TextView tvYb = findViewById(R.id.tv_yb);
        TextView tvCoinNum = findViewById(R.id.tv_coin);
        TextView tvVipEnd = findViewById(R.id.tv_vip_end);
        TextView tvOpenVip = findViewById(R.id.tv_open_vip);
        tvYb.setText(ybNum);
        tvCoinNum.setText(coinNum);
        // With no end time, a fixed label is shown in place of a date.
        tvVipEnd.setText(TextUtils.isEmpty(vipEnd) ? "未开通" : vipEnd);
        if (openVipFlag) {
            tvOpenVip.setText(R.string.vip_renew);
        } else {
            tvOpenVip.setText(R.string.vip_open);
        }
        // The cash-record row and its divider are hidden only when the app name equals one fixed
        // string.
        if (CommonUtils.getAppName().equals("示例书城")) {
            findViewById(R.id.tv_cash_list).setVisibility(View.GONE);
            findViewById(R.id.v_g2_line2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_cash_list).setVisibility(View.VISIBLE);
            findViewById(R.id.v_g2_line2).setVisibility(View.VISIBLE);
        }
    }

    private void applyNightMode() {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSettingInfo(this);
        // Missing settings are treated as day mode.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
            CommonUtils.setStatusBarColor(R.color.readMenu, this);
        } else {
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            CommonUtils.setStatusBarColor(R.color.tt_white, this);
        }
    }

    /**
     * Passing access 1 drops the VIP end time, so the screen shows the not-opened state whatever
     * vipEndTime holds.
     */
    public static void start(Context context, String ybNum, String coinNum, String vipEndTime, String rechargeUrl, String coinListUrl, String cashListUrl, String openVipUrl, int access) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("key_yb", ybNum);
        intent.putExtra("key_coin", coinNum);
        if (access == 1) {
            vipEndTime = null;
        }
        if (!TextUtils.isEmpty(vipEndTime)) {
            // Keeps only the text before the first space and appends a fixed suffix, so "A B"
            // becomes "A" followed by that suffix.
            String[] split = vipEndTime.split(" ");
            if (split != null && split.length > 0) {
                vipEndTime = split[0] + "到期";
            }
        }
        intent.putExtra("key_vip_end_time", vipEndTime);
        intent.putExtra("recharge_url", rechargeUrl);
        intent.putExtra("coin_list_url", coinListUrl);
        intent.putExtra("cos_list_url", cashListUrl);
        intent.putExtra("open_vip_url", openVipUrl);
        context.startActivity(intent);
    }

    /**
     * The high priority lets this screen get the event first; for type 2100 it cancels further
     * delivery, so subscribers with lower priority never see that event. Cancelling is only
     * allowed on the posting thread, where the personal tab posts 2100 (its UI thread).
     */
    @Subscribe(priority = 99, threadMode = ThreadMode.POSTING)
    public void onBusStringEvent(AccountActionEvent event) {
        switch (event.code) {
            case 2100:
                EventBus.getDefault().cancelEventDelivery(event);
                // Refresh the virtual currency number
                if (!TextUtils.isEmpty(event.value)) {
                    // Writing the new value back into the Intent keeps later reads of key_yb in
                    // step with the shown balance.
                    getIntent().putExtra("key_yb", event.value);
                    TextView ybNumView = (TextView) findViewById(R.id.tv_yb);
                    ybNumView.setText(event.value);
                }
                break;
        }

    }


    public void onClick(View view) {
        // Taps that ClickGuard reports as too fast are ignored, so a double tap cannot open a page
        // twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.iv_back) {
            this.finish();

        }  else if (i == R.id.tv_yb_group) {
            if (!TextUtils.isEmpty(rechargeUrl)) {
                BiEventRecorder.getInstance().record("2-3-1", "click", new HashMap<>());
                CommonUtils.openLink(this, rechargeUrl, "充值", "");
             }

        }  else if (i == R.id.tv_recharge_list) {
            BiEventRecorder.getInstance().record("2-3-2", "click", new HashMap<>());
            // Record lists are chosen by a type code: 1 here, 2 for tv_cons_list and 0 for
            // tv_vip_record.
            RecordListActivity.startRecordList(AccountActivity.this, 1);

        }  else if (i == R.id.tv_cons_list) {
            BiEventRecorder.getInstance().record("2-3-3", "click", new HashMap<>());
            RecordListActivity.startRecordList(AccountActivity.this, 2);

        }  else if (i == R.id.tv_coin_group) {
            BiEventRecorder.getInstance().record("2-3-4", "click", new HashMap<>());
            // Opens an in-app tab through the app's own link scheme, then closes this screen.
            CommonUtils.openLink(this, "evveza://tab/bookWelfare", "", "");
            finish();
        }  else if (i == R.id.tv_coin_list) {
            if (!TextUtils.isEmpty(coinListUrl)) {
                BiEventRecorder.getInstance().record("2-3-5", "click", new HashMap<>());
                CommonUtils.openLink(this, coinListUrl, "金币明细记录", "");
            }

        }  else if (i == R.id.tv_cash_list) {
            if (!TextUtils.isEmpty(cashListUrl)) {
                BiEventRecorder.getInstance().record("2-3-6", "click", new HashMap<>());
                CommonUtils.openLink(this, cashListUrl, "金币提现记录", "");
            }

        }  else if (i == R.id.cl_vip) {
            if (!TextUtils.isEmpty(openVipUrl)) {
                // Uses the same VIP test as bindAccountInfo, read from the Intent. It chooses
                // between the renew and open events and page titles.
                boolean openVipFlag = !TextUtils.isEmpty(getIntent().getStringExtra("key_vip_end_time"));
                if (openVipFlag) {
                    BiEventRecorder.getInstance().record("2-3-8", "click", new HashMap<>());
                } else {
                    BiEventRecorder.getInstance().record("2-3-7", "click", new HashMap<>());
                }
                CommonUtils.openLink(this, openVipUrl, openVipFlag ? "VIP续费" : "开通VIP", "");
            }

        }  else if (i == R.id.tv_vip_record) {
            BiEventRecorder.getInstance().record("2-3-9", "click", new HashMap<>());
            RecordListActivity.startRecordList(AccountActivity.this, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because applyNightMode and bindAccountInfo both look up
        // views that would otherwise be null.
        setContentView(R.layout.activity_account);
        applyNightMode();
        ImmersionBar.with(this).statusBarView(findViewById(R.id.view_temp)).transparentStatusBar().statusBarDarkFont(true).autoDarkModeEnable(true).init();
        bindAccountInfo();
    }

}
