package app.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.frament.UpgradeFragment;
import com.evveza.adreader.frament.UpgradeProgressFragment;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.HostOverride;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.landevex.BookCoverCache;
import stubserver.StubServer;

/**
 * The app-upgrade check against the stand-in server, the way the start-up check runs it
 * (TaskScheduler: a new AppUpgrader with a listener, checkUpdate(activity, false)).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
    }

    @After
    public void stopServer() {
        HostOverride.setBase(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionPromptsAndForcedUpgradeDownloadsWholeApkToHundredPercent() throws Exception {
        startServer("isForceUpdate", "true");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AppUpgrader upgrader = check();

        View prompt = shownView(UpgradeFragment.tagKey);
        assertEquals(List.of("handle"), heard);
        assertEquals("9.9.0", upgrader.updateInfo.getApkVersion());
        assertTrue(((TextView) prompt.findViewById(R.id.tv_update_desc)).getText().length() > 0);
        prompt.findViewById(R.id.btn_upgrade).performClick();

        // The progress dialog runs its bar while the APK downloads, shows 100% and closes; then
        // the installer is started and the forced upgrade closes the app.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 500);
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        assertEquals("100%", percent.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.tag));
        assertTrue(activity.isFinishing());

        File apk = BookCoverCache.getCacheFile(app, "apk/" + DeviceInfo.urlToFileName(upgrader.updateInfo.getUrl()) + ".apk");
        try (InputStream in = new URL(upgrader.updateInfo.getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        startServer("apkVersion", "\"" + DeviceInfo.getAppVersion(app) + "\"");
        check();

        waitFor(() -> heard.contains("cancel"), 50);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey));
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        startServer(null, null);
        check();
        shownView(UpgradeFragment.tagKey).findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey));

        heard.clear();
        check();
        waitFor(() -> heard.contains("cancel"), 50);
        assertEquals(List.of("cancel"), heard);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.tagKey));
    }

    /** Starts the stand-in server on a copy of its data, with one value of "update" changed. */
    private void startServer(String key, String json) throws Exception {
        Path data = tmp.newFolder("data").toPath();
        Path from = Path.of("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        if (key != null) {
            Path config = data.resolve("config.json");
            JsonObject root = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
            root.getAsJsonObject("update").add(key, JsonParser.parseString(json));
            Files.writeString(config, root.toString(), StandardCharsets.UTF_8);
        }
        server = StubServer.start(data);
        HostOverride.setBase(server.baseUrl());
    }

    private AppUpgrader check() {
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

    private View shownView(String tag) throws InterruptedException {
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        }, 50);
        View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertNotNull(view);
        return view;
    }

    /**
     * Runs the main looper, stepping its clock by stepMillis, until the condition holds; the
     * network answers on other threads in real time, so each step also waits a little.
     */
    private static void waitFor(BooleanSupplier condition, long stepMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(20);
        }
    }

    /**
     * FileProvider keeps the roots it has read, per authority, for the life of the process; each
     * Robolectric test has new app folders, so they are read anew.
     */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
