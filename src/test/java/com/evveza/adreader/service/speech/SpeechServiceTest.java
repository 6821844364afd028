/*
 * Robolectric tests that run the listening flow end to end. startListening builds MainActivity,
 * puts a book on its shelf, opens SpeechActivity and starts SpeechService from the intent that the
 * page sends. The test object subscribes to EventBus and records progress reports, loaded chapters
 * and spoken sentences in its fields, and the tests' conditions read those fields. listenUntil
 * advances the main looper and also sleeps for real time, so that both posted work and background
 * results arrive. Each test first grants a listening right through SpeechPrefs, because the
 * service pauses without one.
 */
package com.evveza.adreader.service.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.view.FloatingView.FloatingView;
import com.evveza.adreader.view.dlg.ListenPermissionExpireDialog;
import com.evveza.adreaderwp.R;
import com.google.gson.JsonParser;
import com.iflytek.cloud.SpeechSynthesizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ad.model.BookProgressEvent;
import app.ad.model.ChapterLoadedEvent;
import app.ad.model.SpeechStateEvent;
import app.landevex.SpeechPrefs;
import stubserver.StubServer;

/**
 * Listening to book 5000 of the stand-in server from the reader's listen button: the page opens,
 * the service speaks the chapter through the (silent) speech engine, the stop timer and the
 * listening right end or pause it, a paid chapter is bought on the paywall, and leaving the page
 * shows the floating listen button.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechServiceTest {

    private StubServer server;
    private Context app;
    private ActivityController<MainActivity> main;
    private ActivityController<SpeechActivity> page;
    private ServiceController<SpeechService> service;
    /** {listening chapter, offset} of each progress report. */
    private final List<int[]> progress = new ArrayList<>();
    /**
     * Ids of chapters loaded without pay info, in load order, so a paid chapter is listed only
     * after it has been bought.
     */
    private final List<Integer> loadedChapters = new ArrayList<>();
    /**
     * Counts onSpeakProgress events; the tests compare snapshots of it to tell whether speech is
     * moving.
     */
    private int sentences;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The default bus is shared by the whole process, so the test unregisters in tearDown to
        // stop later tests from reaching this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Tests may destroy the service or the page themselves and set the field to null, so each
        // one is destroyed here only if it is still set.
        if (service != null) {
            service.destroy();
        }
        if (page != null) {
            page.destroy();
        }
        if (main != null) {
            main.destroy();
        }
        TestSupport.stopServer(server);
    }

    @Subscribe
    public void onProgress(BookProgressEvent event) {
        progress.add(new int[]{event.getItem().getListenChapterIndex(), event.getPosition()});
    }

    @Subscribe
    public void onChapter(ChapterLoadedEvent event) {
        if (event.getChapter().getPayInfo() == null) {
            loadedChapters.add(event.getChapter().getChapterId());
        }
    }

    @Subscribe
    public void onState(SpeechStateEvent event) {
        if ("onSpeakProgress".equals(event.getType())) {
            sentences++;
        }
    }

    @Test
    public void speaksTheChapterSegmentBySegmentThenTheNextChapter() throws Exception {
        // An expiry one hour ahead grants the listening right; setting it to 0 later revokes it.
        SpeechPrefs.setListenExpireTime(app, System.currentTimeMillis() + 3600_000L);
        startListening();
        // The page's controls show: previous and next an image, settings and close a word.
        assertNotNull(((ImageView) page.get().findViewById(R.id.iv_pre)).getDrawable());
        assertNotNull(((ImageView) page.get().findViewById(R.id.iv_next)).getDrawable());
        assertTrue(TestSupport.texts(page.get().getWindow().getDecorView()).containsAll(List.of("设置", "关闭")));
        // Chapter 5002 loads only after chapter 5001 has been spoken through, so this waits for
        // the whole first chapter.
        listenUntil("chapter 5002", () -> loadedChapters.contains(5002));

        assertEquals(5001, (int) loadedChapters.get(0));
        // Chapter 1 holds about 600 characters, so it goes to the engine in two 500-character
        // segments; the offsets move forward through both.
        int last = -1;
        for (int[] p : progress) {
            if (p[0] != 5001) {
                continue;
            }
            assertTrue("offsets move forward", p[1] > last);
            last = p[1];
        }
        assertTrue("the second segment was spoken: " + last, last > 500);
        // The shelf's copy of the book must follow the service to the next chapter.
        assertEquals(5002, main.get().bookShelfView().getBook(5000).getListenChapterIndex());
        assertTrue(SpeechSynthesizer.getSynthesizer().isSpeaking());
    }

    @Test
    public void theStopTimerEndsListening() throws Exception {
        SpeechPrefs.setListenExpireTime(app, System.currentTimeMillis() + 3600_000L);
        startListening();
        listenUntil("the first sentence", () -> sentences > 0);

        // The left button opens the stop-timer choices, and the 15-minute choice stores a close
        // time.
        page.get().findViewById(R.id.rl_left_button).performClick();
        page.get().findViewById(R.id.tv_time_15_min).performClick();
        long left = SpeechPrefs.getListenCloseTime(app) - System.currentTimeMillis();
        // The close time is set at the click, so just under 15 minutes remain; the lower bound
        // leaves a minute of slack.
        assertTrue(left > 14 * 60_000L && left <= 15 * 60_000L);
        // A pause and a resume on the listening page keep the timer.
        page.get().findViewById(R.id.iv_play).performClick();
        page.get().findViewById(R.id.iv_play).performClick();
        assertTrue(SpeechPrefs.getListenCloseTime(app) - System.currentTimeMillis() > 14 * 60_000L);
        int spoken = sentences;
        listenUntil("the next sentence", () -> sentences > spoken);
        // The timer has not run out yet, so the service must still be running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // The app's clock is the wall clock: the 15 minutes pass by moving the end into the past.
        SpeechPrefs.saveSpeechEndTime(app, System.currentTimeMillis() - 1);
        listenUntil("the stop timer", () -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(SpeechSynthesizer.getSynthesizer().isSpeaking());
        assertFalse(SpeechPrefs.isSpeechOpen(app));
        // The system then ends the service, and the listening page closes with it.
        service.destroy();
        service = null;
        // Idling runs the work posted on the service's destroy, which is what finishes the page.
        ShadowLooper.idleMainLooper();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void noLimitChosenWhileATimerRunsClearsTheTimer() throws Exception {
        SpeechPrefs.setListenExpireTime(app, System.currentTimeMillis() + 3600_000L);
        startListening();
        listenUntil("the first sentence", () -> sentences > 0);

        page.get().findViewById(R.id.rl_left_button).performClick();
        page.get().findViewById(R.id.tv_time_30_min).performClick();
        // Choosing 30 minutes first means that "no limit" has a running timer to clear, and it
        // must leave 0.
        page.get().findViewById(R.id.tv_time_no_limit).performClick();
        assertEquals(0L, SpeechPrefs.getListenCloseTime(app));
    }

    @Test
    public void withoutAListeningRightTheServicePausesAndAsksForOne() throws Exception {
        // A reward video unlocked listening time, which runs out in the middle of the chapter.
        SpeechPrefs.setListenExpireTime(app, System.currentTimeMillis() + 3600_000L);
        startListening();
        listenUntil("two sentences", () -> sentences >= 2);
        // An expiry of 0 is already in the past, so the service meets it at its next check partway
        // through the chapter.
        SpeechPrefs.setListenExpireTime(app, 0L);

        listenUntil("the permission dialog", () -> ShadowDialog.getLatestDialog() instanceof ListenPermissionExpireDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int spoken = sentences;
        // Thirty seconds of looper time with no new sentence shows a real pause and not a slow
        // engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("speech stays paused", spoken, sentences);
        assertFalse(loadedChapters.contains(5002));
        assertEquals("iflyPause", EvveZaApplication.playState);
    }

    @Test
    public void aPaidChapterBoughtOnTheListeningPaywallIsSpoken() throws Exception {
        // Chapter 3 of book 1000 costs 20; a new user has 30.
        SpeechPrefs.setListenExpireTime(app, System.currentTimeMillis() + 3600_000L);
        startListening(1000, 1002, "星河拾遗");
        View paying = page.get().findViewById(R.id.speech_paying_view);
        // Listening starts at chapter 1002, so the next chapter, 1003, is the paid one that shows
        // the paywall.
        listenUntil("the paywall of chapter 3", () -> paying.getVisibility() == View.VISIBLE);
        Button buy = paying.findViewById(R.id.paying_button);
        assertEquals("订阅本章", buy.getText().toString());

        // The count is taken before the purchase, so the chapter loaded after buying sits at this
        // index.
        int loaded = loadedChapters.size();
        buy.performClick();
        listenUntil("the next chapter", () -> loadedChapters.size() > loaded);
        assertEquals(1003, (int) loadedChapters.get(loaded));
        assertEquals(View.GONE, paying.getVisibility());
        String account = TestSupport.post(server, "/assemble/app/read/getInitCfg?bookId=1000");
        // 30 minus the chapter's price of 20 leaves 10.
        assertEquals(10, JsonParser.parseString(account).getAsJsonObject()
                .getAsJsonObject("data").get("balance").getAsInt());
        assertTrue(SpeechSynthesizer.getSynthesizer().isSpeaking());
    }

    @Test
    public void leavingTheListeningPageShowsTheFloatingButtonWhichLeadsBack() throws Exception {
        SpeechPrefs.setListenExpireTime(app, System.currentTimeMillis() + 3600_000L);
        startListening();
        listenUntil("the first sentence", () -> sentences > 0);
        FloatingView floating = null;
        // The floating button is added to the window manager, and the loop keeps the last
        // FloatingView found; if none is found, floating stays null and the next line throws.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.get().getWindowManager())).getViews()) {
            floating = view instanceof FloatingView ? (FloatingView) view : floating;
        }
        assertFalse(floating.isShown());

        page.get().findViewById(R.id.chapter_back).performClick();
        // Taking the page through pause, stop and destroy matches leaving it, which is what shows
        // the floating button.
        page.pause().stop().destroy();
        page = null;
        ShadowLooper.idleMainLooper();
        assertTrue(floating.isShown());
        assertNotNull(((ImageView) floating.findViewById(R.id.iv_close_button)).getDrawable());
        floating.findViewById(R.id.iv_book_cover).performClick();
        Intent back = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SpeechActivity.class.getName(), back.getComponent().getClassName());
        // The button's tap must reopen the listening page for the same book, which is passed as
        // the keyBookId extra.
        assertEquals(5000, back.getIntExtra("keyBookId", 0));
    }

    /**
     * Book 5000 on the shelf; the reader's listen button opens the listening page, which starts
     * the service.
     */
    private void startListening() {
        startListening(5000, 5001, "北境守灯人");
    }

    /**
     * chapterId is the chapter that listening starts at; the shelf entry claims three chapters.
     */
    private void startListening(int bookId, int chapterId, String name) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().selectTab(MainActivity.TAB_BOOK_SHELF);
        ShadowLooper.idleMainLooper();
        BookInfo info = new BookInfo();
        info.setSiteBookID(bookId);
        info.setName(name);
        info.setChapterCount(3);
        main.get().bookShelfView().addCloudyBook(info, chapterId, true, false, true);

        SpeechActivity.start(main.get(), bookId, chapterId, name, ReadActivity.class.getSimpleName(), null);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        page = Robolectric.buildActivity(SpeechActivity.class, open).setup();
        // The page itself starts the service, so the test takes the started intent and builds the
        // service from it with startId 1.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SpeechService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(SpeechService.class, start).create().startCommand(0, 1);
    }

    /**
     * Lets the speech engine and the downloads run, 100 ms of the app's clock at a time.
     */
    private static void listenUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // More than 3000 steps, about 300 seconds of looper time, fails the test with the name of
        // the awaited event.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step > 3000) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the looper's clock, so a short real sleep gives background
            // threads such as downloads time to post their results.
            Thread.sleep(5);
        }
    }
}
