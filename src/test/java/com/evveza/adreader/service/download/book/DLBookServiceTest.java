package com.evveza.adreader.service.download.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evveza.adreader.util.HostOverride;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;

import app.landevex.BookCoverCache;
import stubserver.StubServer;

/**
 * The offline download as the detail page drives it: bind DLBookService, startDownload, listen.
 */
@RunWith(RobolectricTestRunner.class)
public class DLBookServiceTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void downloadingAServerBookStoresEveryChapterAndReportsFullProgress() throws Exception {
        DLBookService service = Robolectric.buildService(DLBookService.class).create().get();
        DLBookService.DownloadApi api = (DLBookService.DownloadApi) service.onBind(new Intent());
        final int bookId = 3000;
        final int chapterCount = 3;
        final int[] last = new int[]{-1, -1};
        api.addListener(service, bookId, new DLBookService.DownloadListener2() {
            @Override
            public void onDownloadChange(int id, int count, int currentChapterId, int status) {
                last[0] = currentChapterId;
                last[1] = status;
            }

            @Override
            public void onDownloadResponse(int id, int count, int currentChapterId, int status, String message) {
            }
        });

        api.startDownload(bookId, "book", chapterCount);
        long end = System.currentTimeMillis() + 30000;
        while (last[1] != 5 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(5, last[1]);
        assertEquals(bookId + chapterCount, last[0]);
        for (int k = 1; k <= chapterCount; k++) {
            assertTrue("chapter " + k, BookCoverCache.checkChapter(service, bookId, bookId + k));
        }
        assertEquals("已下载", api.getStatusText(bookId, chapterCount));
        assertEquals(100, (api.getCurrentChapterId(bookId) - bookId) * 100 / chapterCount);
    }
}
