/*
 * Runs Robolectric screen tests of the cloud shelf against a StubServer that is started fresh for
 * each test, with a phone login saved in the session before each test. Books reach the server's
 * shelf in one of two ways: a real reader session, or a direct call to
 * CloudyShelfManager.updateCloudyShelf. The shelf is then opened as a user would open it, through
 * the main screen's shelf tab. Deletes go through the list's long-press listener, the delete view
 * and the dialog's confirm view. Results are checked both in the ListView adapter and by querying
 * the server again.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.util.HostOverride;
import com.evveza.adreader.view.dlg.DeleteCloudyBookDialog;
import com.evveza.adreaderwp.R;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ad.request.CloudyShelfManager;
import stubserver.StubServer;

/**
 * The cloud shelf of a logged-in user against the stand-in server: what reading saved is listed,
 * and a delete confirmed in the screen's dialog removes the book on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudyBookShelfActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only what it saved itself.
     */
    private StubServer server;
    private Context app;

    /**
     * The login posts to the server, so it must run after the server starts; the session it saves
     * is what the shelf's requests run under.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        logIn();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void progressSavedWhileReadingIsListed() throws Exception {
        // The main screen starts before the reader so that the shelf opened later comes from this
        // same MainActivity.
        MainActivity main = startApp();
        ActivityController<ReadActivity> reader = ReaderTestSupport.open(2000, 0);
        // savedPosition gives {chapter, page}, so chapter 2001 means the reader has loaded and
        // recorded its first chapter before the server is polled.
        waitFor("chapter 2001 read", () -> ReaderTestSupport.savedPosition(reader, 2000)[0] == 2001);
        // The reader sends the position on a thread of its own.
        waitFor("the saved position", () -> CloudyShelfManager.getInstance().queryCloudyShelf(app, 1, 10).getCount() == 1);
        // The reader is torn down only after the server holds the entry, so its lifecycle
        // callbacks cannot race the shelf check.
        reader.pause().stop().destroy();

        ListView list = openCloudShelf(main).findViewById(R.id.lv_cloudy_bookshelf_list);
        // The adapter is set only after the server answers, so it can be null at first; checking
        // for null before getCount keeps the poll from throwing.
        waitFor("one row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        QueryCloudyShelfBean.ListBean row = (QueryCloudyShelfBean.ListBean) list.getAdapter().getItem(0);
        assertEquals(2000, row.getBookId());
        assertEquals(2001, row.getChapterId());
    }

    @Test
    public void confirmedDeleteRemovesTheBookOnTheServer() throws Exception {
        // Each save blocks until its callback fires, so book 3000 is saved strictly after book
        // 1000 and is expected in the first row.
        saveReadingProgress(1000, 1001);
        saveReadingProgress(3000, 3002);
        CloudyBookShelfActivity activity = openCloudShelf();
        ListView list = activity.findViewById(R.id.lv_cloudy_bookshelf_list);
        waitFor("two rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The newest first: a long press selects book 3000, then delete and confirm.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor("one row", () -> list.getAdapter().getCount() == 1);

        // The server is queried for page 1 with size 10, so the surviving row is matched against
        // what the server keeps, not only against the adapter.
        QueryCloudyShelfBean onServer = CloudyShelfManager.getInstance().queryCloudyShelf(app, 1, 10);
        assertEquals(1, onServer.getCount());
        assertEquals(1000, onServer.getList().get(0).getBookId());
    }

    @Test
    public void deleteThatCannotReachTheServerKeepsTheRows() throws Exception {
        saveReadingProgress(1000, 1001);
        saveReadingProgress(3000, 3002);
        CloudyBookShelfActivity activity = openCloudShelf();
        ListView list = activity.findViewById(R.id.lv_cloudy_bookshelf_list);
        waitFor("two rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.tv_delete).performClick();
        // The base is switched after the delete view opens the dialog but before confirming, so
        // only the delete request goes to a host that cannot answer it.
        HostOverride.setBase("http://127.0.0.1:9");
        confirm();
        // Runs the main looper for long enough that the failed request comes back, then restores
        // the base so the server query below reaches the server again.
        TestSupport.idleFor(1000, 0);
        HostOverride.setBase(server.baseUrl());

        // Both the adapter and the server still hold two rows: a delete that fails removes nothing
        // locally.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, CloudyShelfManager.getInstance().queryCloudyShelf(app, 1, 10).getCount());
    }

    @Test
    public void bookThatCameInByPullingDownCanBeDeleted() throws Exception {
        saveReadingProgress(1000, 1001);
        CloudyBookShelfActivity activity = openCloudShelf();
        ListView list = activity.findViewById(R.id.lv_cloudy_bookshelf_list);
        waitFor("one row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Saved after the list has loaded, so book 2000 appears only if the pull-down queries the
        // server again.
        saveReadingProgress(2000, 2002);
        pullDown(activity.findViewById(R.id.refresh));
        waitFor("two rows", () -> list.getAdapter().getCount() == 2);

        // After the refresh, position 0 is book 2000, the later save, which is why book 1000 is
        // the row left.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor("one row", () -> list.getAdapter().getCount() == 1);
        assertEquals(1000, ((QueryCloudyShelfBean.ListBean) list.getAdapter().getItem(0)).getBookId());
    }

    /**
     * Fakes one downward drag at the view's horizontal centre, from y 10 to y 600, with events 50
     * ms apart. All events share one downTime, as a single gesture requires, and the pull is long
     * enough for the refresh layout to start.
     */
    private static void pullDown(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /**
     * The call the reader makes when it saves a reading position.
     */
    private void saveReadingProgress(int bookId, int chapterId) throws InterruptedException {
        // The latch turns the callback into a blocking call with a 10 s limit; it counts down
        // whatever code the server answers with.
        CountDownLatch saved = new CountDownLatch(1);
        CloudyShelfManager.getInstance().updateCloudyShelf(app, null, bookId, chapterId, 0,
                "2024-05-01 10:00:00", "", (code, data) -> saved.countDown());
        assertTrue("the save was answered", saved.await(10, TimeUnit.SECONDS));
    }

    private CloudyBookShelfActivity openCloudShelf() {
        return openCloudShelf(startApp());
    }

    private static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The cloud icon on the shelf tab.
     */
    private static CloudyBookShelfActivity openCloudShelf(MainActivity main) {
        // The tab's view is built by work posted to the main looper, so the looper is idled before
        // the cloud icon is looked up.
        main.selectTab(MainActivity.TAB_BOOK_SHELF);
        ShadowLooper.idleMainLooper();
        main.bookShelfView().getView().findViewById(R.id.iv_top_yun_bookshelf).performClick();
        // Robolectric records started intents instead of launching them, so the intent is checked
        // for its target class and then used to build the activity by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudyBookShelfActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(CloudyBookShelfActivity.class, opened).setup().get();
    }

    private void confirm() {
        // Takes the first DeleteCloudyBookDialog that is still showing among every dialog
        // Robolectric saw shown, so dismissed dialogs from earlier steps are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DeleteCloudyBookDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.button_download).performClick();
                return;
            }
        }
        throw new AssertionError("no delete dialog");
    }

    /**
     * A phone login on the server, kept as the app keeps the answer: only a bound account has a
     * cloud shelf.
     */
    private void logIn() throws Exception {
        TestSupport.post(server, "/goway/uc/app/user/pcode/send?phone=13800000014");
        String answer = TestSupport.post(server, "/goway/uc/app/user/login/loginByPhone?phone=13800000014&code=8888");
        // Only the answer's data member is parsed into UserSaveInfo before being saved; an answer
        // whose data is missing or not an object fails here.
        SessionHelper.getInstance().saveUserSaveInfo(new Gson().fromJson(JsonParser.parseString(answer).getAsJsonObject().get("data"), UserSaveInfo.class));
    }
}
