/*
 * Checks that the voice archive download resumes a partial file. The test fetches the whole
 * archive from the StubServer and writes its first half where the service keeps downloads. It then
 * starts the service once, polls the file's length until it reaches the full size, and compares
 * the bytes. setUp points external storage at a fresh temporary directory and reports it mounted;
 * tearDown destroys the service before stopping the server, so no download runs against a stopped
 * server.
 */
package com.evveza.adreader.service.download.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.evveza.adreader.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * The offline voice archive download of DownloadTtsService against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTtsServiceTest {

    private StubServer server;
    private ServiceController<DownloadTtsService> service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("external-storage"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        TestSupport.stopServer(server);
    }

    @Test
    public void anInterruptedDownloadIsResumedToTheWholeArchive() throws Exception {
        byte[] archive;
        try (InputStream in = new URL(server.baseUrl() + "/apks/baidu/OfflineTTSDatFiles.tar.gz").openStream()) {
            archive = in.readAllBytes();
        }
        // An earlier run got the first half of the archive.
        File dir = new File(Environment.getExternalStorageDirectory(), "downloadTTSPath");
        dir.mkdirs();
        // The name is the hash code of the archive's URL followed by ".tar.gz". The service must
        // derive the same name, or it would download into another file and this half-file would
        // never grow.
        File file = new File(dir, "https://cdn.example/apks/baidu/OfflineTTSDatFiles.tar.gz".hashCode() + ".tar.gz");
        Files.write(file.toPath(), Arrays.copyOf(archive, archive.length / 2));

        service = Robolectric.buildService(DownloadTtsService.class).create().startCommand(0, 1);

        // Polls every 20 ms and gives up after about 500 rounds, roughly ten seconds.
        for (int i = 0; file.length() < archive.length; i++) {
            if (i > 500) {
                fail("download did not finish: " + file.length() + " of " + archive.length);
            }
            Thread.sleep(20);
        }
        // Gives the service 200 ms more to finish its last write before the whole file is read and
        // compared.
        Thread.sleep(200);
        assertArrayEquals(archive, Files.readAllBytes(file.toPath()));
    }
}
