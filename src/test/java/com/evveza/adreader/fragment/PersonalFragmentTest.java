/*
 * Drives the personal tab inside a bare BaseActivity against a StubServer, through clicks on the
 * tab's views and server calls made the way other pages would make them. Each test gets a fresh
 * server and host in openPersonalTab, which waits until the tab has rendered the guest state, and
 * close takes both down. Robolectric only records the activities the tab starts, so each test
 * reads the recorded intent from the host's shadow and builds that activity itself. The login,
 * wallet and cancel flows change server state through TestSupport.post before the tab is refreshed
 * or read again.
 */
package com.evveza.adreader.fragment;

import static com.evveza.adreader.TestSupport.click;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.MatrixListActivity;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.ui.record.RecordListActivity;
import com.evveza.adreader.ui.user.account.AccountActivity;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.view.dlg.CancelUserDialog;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The personal tab against the stand-in server: a guest logs in by phone from the tab and the tab
 * then shows the user, also once another device logs in; the wallet lists the user's records; an
 * account cancelled on the server brings up the cancelled-account dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    /**
     * Started per test in openPersonalTab and stopped in close; tests also post to it directly to
     * change what the tab will read next.
     */
    private StubServer server;
    /**
     * Owns the fragment; its shadow records every activity the tab starts.
     */
    private ActivityController<BaseActivity> host;
    /**
     * The fragment's root view, taken once after commitNow; every view lookup in the tests goes
     * through it.
     */
    private View tab;

    @Before
    public void openPersonalTab() throws Exception {
        server = TestSupport.startServer();
        TestSupport.resetClickGuard();
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        PersonalFragment fragment = PersonalFragment.newInstance();
        // commitNow runs the transaction at once, so getView on the next line already returns the
        // created view rather than null.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        tab = fragment.getView();
        // Setup returns only when the uname text starts with the guest prefix, so every test
        // begins logged out with the tab's first request answered.
        waitFor("the guest", () -> text(tab, R.id.person_wdl_group_uname).startsWith("游客"));
    }

    @After
    public void close() {
        // The host is taken down in lifecycle order, pause then stop then destroy, before the
        // server is stopped.
        host.pause().stop().destroy();
        TestSupport.stopServer(server);
    }

    @Test
    public void guestLogsInByPhoneAndTabShowsUser() throws Exception {
        // Tapping the logged-out group must start LoginActivity rather than log in in place.
        click(tab.findViewById(R.id.person_wdl_group));
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the recorded intent, so any extras the tab put on it
        // reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TestSupport.logInByPhone(login, "13800000000", "8888");
        // The login activity finishing marks the end of the login round trip.
        waitFor("the login", login::isFinishing);

        // The session saved by the phone login must be marked bound, isBind 1.
        assertEquals(1, SessionHelper.getInstance().getUserSaveInfo().isBind);
        waitFor("the user", () -> tab.findViewById(R.id.person_login_group).getVisibility() == View.VISIBLE);
        // The shown name is the fixed prefix followed by the saved user id, so it is checked
        // against the session rather than a fixed string.
        assertEquals("读者" + SessionHelper.getInstance().getUserSaveInfo().getUserId(), text(tab, R.id.person_login_u_name));
        assertEquals(View.GONE, tab.findViewById(R.id.person_wdl_group).getVisibility());

        // Another device logs in: the tab's requests still name this user, in their "_p".
        TestSupport.post(server, "/userCenter/autoLogin?deviceId=another");
        ((TextView) tab.findViewById(R.id.person_login_u_name)).setText("");
        ((PersonalFragment) host.get().getSupportFragmentManager().getFragments().get(0)).refreshByAction("personal");
        // The name was cleared first so this wait can tell a fresh render from the old text; it
        // also ends if the tab falls back to the guest group, and the assertion below then fails
        // instead of the wait timing out.
        waitFor("the tab again", () -> !text(tab, R.id.person_login_u_name).isEmpty()
                || tab.findViewById(R.id.person_wdl_group).getVisibility() == View.VISIBLE);
        assertEquals("读者" + SessionHelper.getInstance().getUserSaveInfo().getUserId(), text(tab, R.id.person_login_u_name));
    }

    @Test
    public void cancelledAccountShowsCancelledAccountDialog() throws Exception {
        // What the cancel page's confirm button does.
        TestSupport.post(server, "/h5/ucenter/cancel/confirm");

        ((PersonalFragment) host.get().getSupportFragmentManager().getFragments().get(0)).refreshByAction("personal");
        // The dialog appears only after the refresh's answer arrives, so the test polls until the
        // latest dialog is a CancelUserDialog.
        waitFor("the cancelled-account dialog", () -> ShadowDialog.getLatestDialog() instanceof CancelUserDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title id is taken from com.evrovan.feedads.R, the resources the dialog's title view
        // belongs to, not from the app's R.
        assertEquals("账号已注销", text(dialog.getWindow().getDecorView(), com.evrovan.feedads.R.id.title));
        // Closes the dialog through its own cancel button so it does not stay showing.
        dialog.findViewById(R.id.cancel).performClick();
    }

    @Test
    public void moreOpensRecommendedAppsList() throws Exception {
        // Checked before the click, since a click on a hidden entry would prove nothing about the
        // list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.person_rec_more).getVisibility());
        click(tab.findViewById(R.id.person_rec_more));
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MatrixListActivity.class.getName(), next.getComponent().getClassName());

        MatrixListActivity list = Robolectric.buildActivity(MatrixListActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_matrix);
        // The list fills only after its request returns; five rows are expected from the server's
        // data.
        waitFor("the apps", () -> rows.getAdapter().getItemCount() == 5);
        assertEquals("推荐应用", text(list.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void walletListsVipAndRechargeRecords() throws Exception {
        // Coins from ten full-screen videos buy one VIP day, as the welfare page would do it.
        for (int i = 0; i < 10; i++) {
            TestSupport.post(server, "/goway/act/app/task/updateFullScreenStatus");
        }
        TestSupport.post(server, "/goway/act/app/coinVip/exchange?id=1&isFirst=0&source=test");

        click(tab.findViewById(R.id.person_user_info));
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        // Read right after the wallet is set up, so the value reflects the server state after the
        // ten posts and the exchange.
        assertEquals("30", text(wallet.getWindow().getDecorView(), R.id.tv_yb));
        click(wallet.findViewById(R.id.tv_vip_record));
        next = shadowOf(wallet).getNextStartedActivity();
        RecordListActivity records = Robolectric.buildActivity(RecordListActivity.class, next).setup().get();
        ListView rows = records.findViewById(R.id.record_list);
        // Exactly one VIP record is expected, the single exchange made above.
        waitFor("the record", () -> rows.getAdapter().getCount() == 1);
        assertEquals("兑换会员1天", text(rows.getAdapter().getView(0, null, rows), android.R.id.text1));

        // An order of the recharge page, paid as the pay provider tells the server; one left unpaid.
        String paid = JsonParser.parseString(TestSupport.post(server, "/h5/recharge/order?amount=6"))
                .getAsJsonObject().getAsJsonObject("data").get("orderId").getAsString();
        // This second order is never notified, so it stays unpaid; the count of one below shows
        // unpaid orders are left out of the list.
        TestSupport.post(server, "/h5/recharge/order?amount=30");
        // The notify names the first order by its orderId as out_trade_no, with the success
        // status.
        TestSupport.post(server, "/api/recharge/notify?trade_status=TRADE_SUCCESS&out_trade_no=" + paid);
        click(wallet.findViewById(R.id.tv_recharge_list));
        next = shadowOf(wallet).getNextStartedActivity();
        ListView recharges = Robolectric.buildActivity(RecordListActivity.class, next).setup().get()
                .findViewById(R.id.record_list);
        waitFor("the recharge", () -> recharges.getAdapter().getCount() == 1);
        View row = recharges.getAdapter().getView(0, null, recharges);
        assertEquals("充值6元", text(row, android.R.id.text1));
        // Only the start of text2 is checked, so whatever follows the amount may vary.
        assertTrue(text(row, android.R.id.text2).startsWith("600阅币"));
    }

    /**
     * Reads the text of a TextView below root; the cast fails if the id names another kind of
     * view, and the call fails if no view has the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
