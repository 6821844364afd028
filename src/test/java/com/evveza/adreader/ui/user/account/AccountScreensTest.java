/*
 * Runs LoginActivity and AccountManagerActivity against the StubServer. Each test starts a fresh
 * server and resets TestSupport's click guard before any screen is clicked. The session that
 * SessionHelper saves carries the user between direct HTTP calls and the screens.
 */
package com.evveza.adreader.ui.user.account;

import static com.evveza.adreader.TestSupport.click;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The login and account screens against the stand-in server: the login screen opens with nothing
 * to send, a wrong SMS code is refused, and logging out leaves the device with a fresh anonymous
 * user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "13900000000";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.resetClickGuard();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The first state: nothing to send yet, no spinner, no switch button without its extra.
        assertFalse(login.findViewById(R.id.tv_get_code).isEnabled() || login.findViewById(R.id.tv_ok).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tv_change).getVisibility());
        // Code "1234" is one the server refuses, as the toast awaited below shows.
        TestSupport.logInByPhone(login, PHONE, "1234");

        waitFor("the code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // isBind stays 0, so the refused login left the session unbound.
        assertEquals(0, SessionHelper.getInstance().getUserSaveInfo().isBind);
        // The spinner is hidden again once the refusal arrives.
        assertEquals(View.GONE, login.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void logoutClearsUser() throws Exception {
        TestSupport.post(server, "/goway/uc/app/user/pcode/send?phone=" + PHONE);
        // A code is requested first, then the login posts code 8888. The answer's data becomes the
        // saved session, so the account screen opens for a logged-in user.
        String answer = TestSupport.post(server, "/goway/uc/app/user/login/loginByPhone?phone=" + PHONE + "&code=8888");
        UserSaveInfo loggedIn = new Gson().fromJson(JsonParser.parseString(answer).getAsJsonObject().get("data"), UserSaveInfo.class);
        SessionHelper.getInstance().saveUserSaveInfo(loggedIn);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManagerActivity.class);
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class, intent).setup().get();
        // The account group shows for the logged-in session before logout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.g_account_manager).getVisibility());
        click(screen.findViewById(R.id.tv_logout_account));

        waitFor("the logout", () -> screen.findViewById(R.id.g_account_manager).getVisibility() == View.GONE);
        UserSaveInfo now = SessionHelper.getInstance().getUserSaveInfo();
        // A different user id, an empty phone and isBind 0 together show that a fresh anonymous
        // user replaced the logged-in one.
        assertNotEquals(loggedIn.getUserId(), now.getUserId());
        assertEquals("", now.phone);
        assertEquals(0, now.isBind);
    }
}
