/*
 * Runs AppUpgrader.checkUpdate against a StubServer whose update config is altered per test, then
 * follows the prompt and progress fragments through the BaseActivity's fragment manager. check()
 * builds a fresh upgrader whose listener appends "handle" or "cancel" to heard, which the tests
 * assert on. shownView polls until a fragment with a given tag has its view. The APK is downloaded
 * from the server, so each test starts its own server on a new copy of the data, and stopServer
 * shuts it down afterwards. File provider roots are forgotten before each test.
 */
package app.upgrade;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.frament.UpgradeFragment;
import com.evveza.adreader.frament.UpgradeProgressFragment;
import com.evveza.adreader.util.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.landevex.BookCoverCache;
import stubserver.StubServer;

/**
 * The app-upgrade check against the stand-in server, the way the start-up check runs it
 * (TaskScheduler: a new AppUpgrader with a listener, checkUpdate(activity, false)).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderTest {
    /**
     * Holds each test's copy of the server data, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    /**
     * A copy-on-write list lets waitFor read it while listener callbacks add to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    // The base of the app's screens, which hands on the result of the unknown-sources settings.
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no file provider roots from an earlier test are reused.
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void newerVersionPromptsAndForcedUpgradeDownloadsWholeApkToHundredPercent() throws Exception {
        // isForceUpdate true makes the offer a forced upgrade; the server's apkVersion is newer
        // than the app's, 9.9.0 as asserted below.
        startServer("isForceUpdate", "true");
        // Installs are allowed up front, so the finished download goes straight to the installer
        // without the settings detour of the next test.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AppUpgrader upgrader = check();

        View prompt = shownView(UpgradeFragment.tagKey);
        // By the time the prompt shows, only onHandleUpgrade has fired.
        assertEquals(List.of("handle"), heard);
        assertEquals("9.9.0", upgrader.updateInfo.getApkVersion());
        TextView notes = prompt.findViewById(R.id.tv_update_desc);
        assertTrue(notes.getText().length() > 0);
        // The release notes must be readable on the prompt's content wrapper.
        assertReadsOnItsBackground(notes, prompt.findViewById(R.id.update_content_wrapper));
        prompt.findViewById(R.id.btn_upgrade).performClick();

        // The progress dialog runs its bar while the APK downloads, shows 100% and closes; then
        // the installer is started and the forced upgrade closes the app.
        waitFor("the installer", 500, () -> shadowOf(app).peekNextStartedActivity() != null);
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        assertEquals("100%", percent.getText().toString());
        assertReadsOnItsBackground(percent, (View) percent.getParent());
        // The progress fragment has been removed by the time the installer starts.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.tag));
        // A forced upgrade finishes the activity after starting the installer.
        assertTrue(activity.isFinishing());

        // The APK's cache name is derived from the download URL by DeviceInfo.urlToFileName; its
        // bytes must equal a fresh fetch of that URL, so the whole file was written.
        File apk = BookCoverCache.getCacheFile(app, "apk/" + DeviceInfo.urlToFileName(upgrader.updateInfo.getUrl()) + ".apk");
        try (InputStream in = new URL(upgrader.updateInfo.getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The install Intent views the APK as a package archive through the app's fileprovider
        // authority, with read permission granted so the installer can open the content URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void apkInstallsOnceUserAllowsUnknownSourcesAndComesBack() throws Exception {
        // A null key leaves the update config as copied, so this offer is not forced.
        startServer(null, null);
        // Installs are not allowed, so after the download the upgrader must send the user to the
        // settings instead of the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        check();
        shownView(UpgradeFragment.tagKey).findViewById(R.id.btn_upgrade).performClick();

        // Installs are not allowed yet: the upgrader opens the settings for them (request 101).
        waitFor("the settings", 500, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(101, settings.requestCode);
        // Cleared so the next peek sees only what the settings result sets off.
        shadowOf(app).clearNextStartedActivities();

        // Back without allowing: nothing installs; back after allowing: the installer starts.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Permission is still off, so no installer was started.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
    }

    @Test
    public void failedApkDownloadClosesProgressAndOffersForcedUpgradeAgain() throws Exception {
        startServer("isForceUpdate", "true");
        check();
        View prompt = shownView(UpgradeFragment.tagKey);
        // Kept so the wait below can tell that the prompt which comes back is a new fragment.
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey);
        // The connection is gone by the time the APK is fetched.
        TestSupport.stopServer(server);
        server = null;
        // One frame per step of the clock, so the progress bar's endless runner can't hold the looper.
        ShadowChoreographer.setPaused(true);
        // The clock at the tap, to show that the failure path ends the download before the bar's
        // own timeout could.
        long tapped = SystemClock.uptimeMillis();
        prompt.findViewById(R.id.btn_upgrade).performClick();

        // The failure itself closes the progress dialog and brings the prompt back, long before
        // the bar gives up on its own (5 s of animation, then 30 one-second ticks).
        waitFor("the prompt again", 100, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey);
            return f != null && f != first && f.getView() != null
                    && activity.getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.tag) == null;
        });
        // Under 5,000 ms means the request failure closed the progress, not the bar's 5 s
        // animation plus 30 one-second ticks, 35 s in all.
        assertTrue(SystemClock.uptimeMillis() - tapped < 5_000);
        // The latest toast must carry this exact text, the one the failure path shows.
        assertEquals("下载超时，请重试。", ShadowToast.getTextOfLatestToast());
        // Even for a forced upgrade, a failed download leaves the app open and offers the prompt
        // again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // apkVersion is set to the app's own version, quoted as a JSON string, so the server
        // offers nothing newer.
        startServer("apkVersion", "\"" + DeviceInfo.getAppVersion(app) + "\"");
        check();

        // Only onCancelUpgrade ends this check, and no prompt fragment is ever added.
        waitFor("the cancel", 50, () -> heard.contains("cancel"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey));
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        startServer(null, null);
        check();
        // btn_close declines the offer, and draining the looper lets the prompt's removal run.
        shownView(UpgradeFragment.tagKey).findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey));

        // Cleared so that only the second check's callbacks are counted.
        heard.clear();
        check();
        waitFor("the cancel", 50, () -> heard.contains("cancel"));
        // The second check only cancels: a fresh upgrader still does not offer the closed version
        // again, so that choice is kept outside the instance.
        assertEquals(List.of("cancel"), heard);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey));
    }

    /** The dialog's content has a solid background that its text's colour stands out from. */
    private static void assertReadsOnItsBackground(TextView text, View content) {
        // The cast requires a plain ColorDrawable; alpha 0xFF means nothing shows through, and the
        // text colour must differ from it.
        int background = ((ColorDrawable) content.getBackground()).getColor();
        assertEquals(0xFF, Color.alpha(background));
        assertNotEquals(background, text.getCurrentTextColor());
    }

    /** Starts the stand-in server on a copy of its data, with one value of "update" changed. */
    private void startServer(String key, String json) throws Exception {
        // newFolder("data") works once per test, because TemporaryFolder is new for every test.
        Path data = TestSupport.copyServerData(tmp.newFolder("data").toPath());
        if (key != null) {
            // json is written as a raw JSON value, so a string must come already quoted.
            TestSupport.editConfig(data, "update", key, json);
        }
        server = TestSupport.startServer(data);
    }

    private AppUpgrader check() {
        // A new upgrader on every call, as at start-up, so nothing the instance holds carries over
        // between checks.
        AppUpgrader upgrader = new AppUpgrader();
        upgrader.setUpgradeListener(new AppUpgrader.UpgradeListener() {
            @Override
            public void onHandleUpgrade() {
                heard.add("handle");
            }

            @Override
            public void onCancelUpgrade() {
                heard.add("cancel");
            }
        });
        upgrader.checkUpdate(activity, false);
        return upgrader;
    }

    private View shownView(String tag) {
        // Waits for the view too, because the fragment can be found by its tag before its view is
        // created.
        waitFor(tag, 50, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertNotNull(view);
        return view;
    }
}
