/*
 * Starts ad-app downloads through DownloadService.startDownload, builds the service from the
 * recorded intent, and judges the outcome by the shadow notification manager, the installer intent
 * and the file under DownloadTask.DOWNLOAD_DIR. That file is named by the URL's hashCode plus
 * .apk, so each test finds it from its URL alone. Device storage is one temp folder for the whole
 * class, set again in every setUp, while the server is restarted per test.
 */
package com.evveza.adreader.service.download.apk;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evveza.adreader.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Ad-app APK downloads (DownloadService.startDownload, as the ad banner calls it) against the
 * stand-in server, with the notification that controls them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /** DownloadTask fixes its folder once per process, so every test here keeps one device storage. */
    private static Path externalStorage;

    /**
     * Its shadow records both the service intent and the installer activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Kept so tearDown can destroy the service a test started; null when a test never called
     * start.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Created on first use only and then reused by every later test.
        if (externalStorage == null) {
            externalStorage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        // Storage must report mounted for the download folder to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        TestSupport.stopServer(server);
    }

    @Test
    public void apkDownloadsWholeAndGoesToInstaller() throws Exception {
        String url = "https://promo.bookapp.example/apk/app-9.9.0.apk";
        start(url);

        // Done: the installer is started and the download's notification goes away.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null
                && notifications().getAllNotifications().isEmpty());
        // The same name DownloadTask gives the file: the URL's hashCode followed by .apk in
        // DOWNLOAD_DIR.
        File apk = new File(DownloadTask.DOWNLOAD_DIR, url.hashCode() + ".apk");
        // The expected bytes are fetched straight from the same path on the test server, so the
        // check needs no fixed copy of the file.
        try (InputStream in = new URL(server.baseUrl() + "/apk/app-9.9.0.apk").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK goes to the installer through the app's FileProvider, whose authority is the
        // package name plus .fileprovider.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
    }

    @Test
    public void resumeFromServerIgnoringRangeRewritesTheFileWhole() throws Exception {
        // The stand-in serves covers without RANGE support: a resumed download gets 200 and all.
        String url = "https://promo.bookapp.example/cover/1000.png";
        byte[] whole;
        try (InputStream in = new URL(server.baseUrl() + "/cover/1000.png").openStream()) {
            whole = in.readAllBytes();
        }
        // The first bytes are left from a download that broke off.
        File apk = new File(DownloadTask.DOWNLOAD_DIR, url.hashCode() + ".apk");
        apk.getParentFile().mkdirs();
        // Keeps only the first 100 bytes; if the 200 answer were appended the file would be 100
        // bytes longer than whole, and the check below requires exactly whole.
        Files.write(apk.toPath(), Arrays.copyOf(whole, 100));
        start(url);

        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null
                && notifications().getAllNotifications().isEmpty());
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadCancelledFromNotificationIsDroppedAndNotRetried() throws Exception {
        start("https://promo.bookapp.example/apk/no-such-app.apk");
        // The notification appears as soon as the task starts, before any answer arrives.
        assertEquals(1, notifications().getAllNotifications().size());
        File apk = new File(DownloadTask.DOWNLOAD_DIR, "https://promo.bookapp.example/apk/no-such-app.apk".hashCode() + ".apk");
        Thread.sleep(1000); // the server answers 404 on the download thread

        // Swiping the notification away sends its delete intent: the waiting task is dropped.
        notifications().getAllNotifications().get(0).deleteIntent.send();
        // Idling the main looper delivers the delete intent to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().getAllNotifications().isEmpty());

        // Its 30 s retry never comes back, and the error page was never taken for an APK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Real time for a download thread started by such a retry to act before the final checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // File.length is 0 for a missing file and for an empty one alike; either way no bytes of
        // the 404 answer were written.
        assertEquals(0, apk.length());
    }

    /**
     * startDownload only sends a service intent; the service is built from it and given
     * onStartCommand with flags 0 and start id 1.
     */
    private void start(String url) {
        DownloadService.startDownload(app, url, "Game");
        service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
