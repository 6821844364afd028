/*
 * Drives MainActivity under Robolectric through three starts: a fresh install, a returning user,
 * and four starts in a row with both permissions refused. The tests click dialog buttons and hand
 * permission results to the activity themselves. Time moves only when they idle the main looper,
 * so every step that waits on posted work calls idle or waitForTabs before it asserts. One stub
 * server answers the login the splash sends; TestSupport starts it before the first test and stops
 * it after the last.
 */
package com.evveza.adreader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.view.dlg.PermissionDialog;
import com.evveza.adreader.view.dlg.UserAgreementDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.landevex.SpeechPrefs;
import stubserver.StubServer;

/**
 * The start of the app on MainActivity's splash overlay: the first start shows the agreement, asks
 * for the permissions, shows the gender chooser and, once a gender is chosen, logs in against the
 * server and shows the tabs; a later start skips the agreement and the chooser. A denied
 * permission brings the permission dialog, which back does not close, on at most three starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPreViewTest {
    /**
     * Static because every test of the class shares it, from startServer to stopServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs whatever was posted for that
        // span; nothing runs on its own between calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run until the splash is gone and the login is stored. */
    private static void waitForTabs(Application app, MainPreView pre) {
        // Both conditions are polled together, since a hidden splash does not by itself show that
        // a user id was saved.
        TestSupport.waitFor("the tabs", 50, () -> pre.getVisibility() == View.GONE && !SpeechPrefs.getUserId(app).isEmpty());
    }

    @Test
    public void firstStartShowsAgreementThenGenderThenLogsInAndShowsTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the first dialog of the
        // start is already showing when it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainPreView pre = main.findViewById(R.id.main_pre_view);

        // The most recently shown dialog; on a fresh install it must be the agreement.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof UserAgreementDialog && agreement.isShowing());
        // Accepting the agreement leads to the permission request read next.
        agreement.findViewById(R.id.ok).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The activity's own request code, which must come back unchanged in
        // onRequestPermissionsResult.
        assertEquals(1024, request.requestCode);
        // Robolectric answers no request by itself, so the permissions are granted in the shadow
        // application and the result is then delivered by hand.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Gives the activity 200 ms of looper time to bring up the gender chooser.
        idle(200);

        assertEquals(View.VISIBLE, pre.findViewById(R.id.chose_sex_view).getVisibility());
        // Choosing a gender starts the login, which the server must answer before the tabs show.
        pre.findViewById(R.id.chose_sex_girl_layout).performClick();
        waitForTabs(app, pre);

        assertEquals(View.GONE, pre.getVisibility());
        assertTrue(main.findViewById(R.id.main_tab_bar).isShown());
        assertFalse(SpeechPrefs.getUserId(app).isEmpty());
        assertEquals("girl", SpeechPrefs.getSex(app));
    }

    @Test
    public void laterStartSkipsAgreementAndGender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the stored state of a user who has started before, ahead of building the
        // activity.
        TestSupport.returningUser(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainPreView pre = main.findViewById(R.id.main_pre_view);
        idle(200);
        // The check passes if no dialog was shown at all or if a different dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserAgreementDialog);
        assertEquals(View.GONE, pre.findViewById(R.id.chose_sex_view).getVisibility());

        // No splash ad fills, so at the latest the time cap closes the splash.
        idle(7000);
        waitForTabs(app, pre);
        assertEquals(View.GONE, pre.getVisibility());
        assertTrue(main.findViewById(R.id.main_tab_bar).isShown());
        assertFalse(SpeechPrefs.getUserId(app).isEmpty());
    }

    @Test
    public void deniedPermissionsBringTheDialogBackOnAtMostThreeStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the agreement accepted and saves a gender, as on a later start, so the permission
        // request is the step each start reaches.
        DeviceInfo.putBoolean(app, "user_agreement", true);
        SpeechPrefs.saveSex(app, "boy");
        // The result handed back names these two permissions and refuses both, whatever the
        // activity asked for.
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Preferences persist across the four activities built within this one test, so the saved
        // dialog count grows from start to start.
        for (int start = 1; start <= 4; start++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            // On the fourth start no request was made, so request is null, and the break keeps
            // request.requestCode from being read.
            if (start == 4) {
                // Three refusals: the permissions are no longer asked for, the start goes on.
                assertEquals(null, request);
                break;
            }
            // The request code is taken from the activity's own request so the result matches it.
            main.onRequestPermissionsResult(request.requestCode, permissions, denied);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
            // Back leaves it open: only an answer moves the start on.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            // Cancel is the answer; after it the stored count equals the number of this start: 1,
            // 2, then 3.
            dialog.findViewById(R.id.cancel).performClick();
            assertEquals(start, SpeechPrefs.getPermissionDialogCount(app));
            // Clears the dialogs Robolectric recorded, so the next start's getLatestDialog cannot
            // return this one.
            ShadowDialog.reset();
        }
    }
}
