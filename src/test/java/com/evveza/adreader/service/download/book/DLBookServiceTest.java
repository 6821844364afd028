/*
 * Drives DLBookService through the DownloadApi binder its onBind returns, as the book detail page
 * does. One listener registered for every book writes the latest chapter id and status into last,
 * and the tests wait on that status. They read status 2 as running, 3 as paused, 5 as finished and
 * 0 as no task. Server data is copied once per class into a temp folder with book 6000 added, and
 * every test restarts the server on that copy. Chapters go to BookCoverCache and tasks to
 * TaskDatabase, and both outlast service restarts and tests.
 */
package com.evveza.adreader.service.download.book;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Intent;
import android.view.View;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreaderwp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import app.landevex.BookCoverCache;
import app.landevex.TaskDatabase;
import app.reader.bookmark.MarkEngine;
import stubserver.StubServer;

/**
 * The offline download as the detail page drives it: bind DLBookService, startDownload (a second
 * tap pauses, a third resumes), listen.
 */
@RunWith(RobolectricTestRunner.class)
public class DLBookServiceTest {

    /** The stand-in data plus book 6000, whose 12 chapters the server sends as two archives. */
    private static Path data;
    /**
     * Restarted on the copied data in each setUp; the offline-reader test stops it itself and sets
     * it to null.
     */
    private StubServer server;
    /**
     * Replaced by startService, so a restart test destroys the old service first.
     */
    private ServiceController<DLBookService> controller;
    private DLBookService.DownloadApi api;
    /**
     * last[0] is the chapter id and last[1] the status from the latest onDownloadChange; -1 means
     * nothing heard yet.
     */
    private final int[] last = new int[]{-1, -1};

    @BeforeClass
    public static void copyData() throws Exception {
        // Works on a copy so the additions below change only this class's data.
        data = TestSupport.copyServerData(Files.createTempDirectory("dlbook"));
        // Book 6000: a copy of the first book with 12 chapters, all free.
        JsonObject catalogue = JsonParser.parseString(Files.readString(data.resolve("catalogue.json"))).getAsJsonObject();
        // deepCopy leaves the first book unchanged; only the copy gets id 6000 and twelve free
        // chapters.
        JsonObject book = catalogue.getAsJsonArray("books").get(0).getAsJsonObject().deepCopy();
        book.addProperty("id", 6000);
        book.addProperty("freeChapters", 12);
        catalogue.getAsJsonArray("books").add(book);
        Files.writeString(data.resolve("catalogue.json"), catalogue.toString());
        Files.createDirectories(data.resolve("books/6000"));
        for (int k = 1; k <= 12; k++) {
            // Every chapter file of book 6000 is a copy of book 3000's first chapter.
            Files.copy(data.resolve("books/3000/1.txt"), data.resolve("books/6000/" + k + ".txt"));
        }
    }

    @AfterClass
    public static void dropData() throws Exception {
        try (Stream<Path> files = Files.walk(data)) {
            // Reverse order puts children before their parent directories, so each directory is
            // already empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Before
    public void setUp() throws Exception {
        // Given the copied folder, so the server also serves book 6000.
        server = TestSupport.startServer(data);
        startService();
        // The task database outlives a test: each test starts without tasks for its books.
        api.deleteTask(3000);
        api.deleteTask(6000);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private void startService() {
        // onBind is called directly on the created service, with no ServiceConnection involved.
        controller = Robolectric.buildService(DLBookService.class).create();
        api = (DLBookService.DownloadApi) controller.get().onBind(new Intent());
        // Cleared so a wait cannot end on a status heard from an earlier service or test.
        last[1] = -1;
        api.addListener(controller.get(), 0, new DLBookService.DownloadListener2() { // every book
            @Override
            public void onDownloadChange(int id, int count, int currentChapterId, int status) {
                last[0] = currentChapterId;
                last[1] = status;
            }

            @Override
            public void onDownloadResponse(int id, int count, int currentChapterId, int status, String message) {
            }
        });
    }

    /** Downloads the book and waits until its task ends (paused, failed or finished). */
    private void download(int bookId, int chapterCount) throws InterruptedException {
        api.startDownload(bookId, "book", chapterCount);
        // Statuses 3 and above end the wait; 2 while running does not.
        waitFor("the task's end", () -> last[1] >= 3);
    }

    @Test
    public void downloadingAServerBookStoresEveryChapterAndReportsFullProgress() throws Exception {
        download(3000, 3);
        // Chapter ids are the book id plus the chapter number, so the last of three chapters of
        // book 3000 is 3003.
        assertEquals(5, last[1]);
        assertEquals(3003, last[0]);
        for (int k = 1; k <= 3; k++) {
            assertTrue("chapter " + k, BookCoverCache.checkChapter(getApplication(), 3000, 3000 + k));
        }
        assertEquals("已下载", api.getStatusText(3000, 3));
        // Once the current chapter is the last, the percentage works out to (3003 - 3000) * 100 /
        // 3 = 100.
        assertEquals(100, (api.getCurrentChapterId(3000) - 3000) * 100 / 3);
    }

    @Test
    public void aPausedTaskSurvivesARestartAndResumesWhereItStopped() throws Exception {
        // Holding the task database stops the worker at its first save, before it fetches
        // anything, so the second tap pauses a running task; the worker stops after an archive.
        synchronized (TaskDatabase.getInstance(getApplication())) {
            api.startDownload(6000, "book", 12);
            waitFor("the task runs", () -> api.getTaskStatus(6000) == 2);
            // The detail page shows the first chapter under way.
            assertEquals("8%", api.getStatusText(6000, 12));
            // Made while the worker is still held at its first save, this second call is the pause
            // tap.
            api.startDownload(6000, "book", 12);
        }
        waitFor("the pause", () -> last[1] >= 3);
        assertEquals(3, last[1]);
        // The pause takes hold after the first archive, which ends at chapter 6010; 6011 would
        // come with the second.
        assertTrue(BookCoverCache.checkChapter(getApplication(), 6000, 6010));
        assertFalse(BookCoverCache.checkChapter(getApplication(), 6000, 6011));

        // After a restart the new service finds the paused task in the task database.
        controller.destroy();
        // The new service has only the task database and the stored chapters to learn the paused
        // state from.
        startService();
        assertEquals("继续下载", api.getStatusText(6000, 12));
        // A chapter fetched again would lose this mark.
        ChapterContent first = BookCoverCache.getCachedContent(getApplication(), 6000, 6001);
        first.setContent("kept");
        BookCoverCache.saveChapterContent(getApplication(), 6000, 6001, first);

        download(6000, 12);
        assertEquals(5, last[1]);
        // Resumed to the end: the last of twelve chapters is 6012.
        assertEquals(6012, last[0]);
        assertTrue(BookCoverCache.checkChapter(getApplication(), 6000, 6012));
        // Chapter 6001 still holding the mark shows the resumed task did not fetch it again.
        assertEquals("kept", BookCoverCache.getCachedContent(getApplication(), 6000, 6001).getContent());
        assertEquals("已下载", api.getStatusText(6000, 12));
    }

    @Test
    public void aTaskDeletedWhileItRunsStaysDeletedAfterARestart() throws Exception {
        // The book's chapters stay on the device when its task is deleted, so the download started
        // again runs through them without fetching an archive (after which it would see the
        // deletion).
        download(3000, 3);
        // The task is gone but the three chapters stay on the device.
        api.deleteTask(3000);
        last[1] = -1;
        // Holding the task database stops the worker at its first save; the task is deleted as the
        // worker goes on.
        synchronized (TaskDatabase.getInstance(getApplication())) {
            api.startDownload(3000, "book", 3);
            waitFor("the task runs", () -> api.getTaskStatus(3000) == 2);
        }
        // Deleted after the lock is released, while the worker goes through chapters it already
        // has.
        api.deleteTask(3000);
        waitFor("the worker's end", () -> last[1] >= 3);
        // The worker ending does not bring the task back: both the status and the status text show
        // no task.
        assertEquals(0, api.getTaskStatus(3000));
        assertEquals("离线缓存", api.getStatusText(3000, 3));

        controller.destroy();
        startService();
        // The new service reads the task database and still finds no task for book 3000.
        assertEquals(0, api.getTaskStatus(3000));
    }

    @Test
    public void aDownloadedChapterOpensInTheReaderWithTheServerStopped() throws Exception {
        download(3000, 3);
        // From here the reader can only use chapters stored on the device.
        server.stop();
        // Set to null so tearDown does not stop the server a second time.
        server = null;

        // Opened as the book lists open it. A bookmark quotes a line of the page, so the first
        // page of chapter 3002 can be bookmarked only when it shows the chapter's text.
        Intent intent = new Intent(getApplication(), ReadActivity.class).putExtra(ReadActivity.KEY_BOOK_ID, 3000)
                .putExtra(ReadActivity.KEY_CHAPTER_ID, 3002).putExtra(ReadActivity.KEY_IS_TMP_BOOK, true);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        View bookmark = reader.findViewById(R.id.read_menu_bookmark);
        // The click sits inside the condition, so it is repeated on each check while no mark
        // exists, until the page shows the chapter's text and the mark is made.
        waitFor("a bookmark on chapter 3002", () -> {
            MarkEngine marks = reader.getMarkEngine();
            if (marks != null && marks.getCount() == 0) {
                bookmark.performClick();
            }
            // The single mark must point at chapter 3002, the chapter the reader opened.
            return marks != null && marks.getCount() == 1 && marks.getItem(0).getChapterIndex() == 3002;
        });
    }
}
