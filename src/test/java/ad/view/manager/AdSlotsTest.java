/*
 * Checks the ad slots end to end against a local StubServer whose ads config each test rewrites.
 * Each test starts the server with its own slots JSON, builds the views a slot draws into, and
 * then polls with waitFor until the slot shows, finishes or gives up. setUp resets the
 * AdEventTracker singleton and touches the AdLoader singleton before the Activity is built, so the
 * loader already follows that activity. tearDown destroys the activity, turns off the reward video
 * fill switch and stops the server, because those singletons and that static flag outlive each
 * test.
 */
package ad.view.manager;

import static com.evveza.adreader.TestSupport.texts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreaderwp.R;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ad.screen.ChapterEndAd;
import app.ad.screen.RewardVideoAd;
import app.landevex.SpeechPrefs;
import lib.reader.app.base.ad.screen.AdScreenManager;
import stubserver.StubServer;

/**
 * The ad slots over the stand-in server and the stand-in ad SDKs: the server's ad config decides
 * which provider each slot asks, in order; with none configured nothing shows and the splash goes
 * straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    /** The app's own ad (cp "evveza") the server answers for code own-1. */
    private static final String OWN_AD = "[{\"code\": \"own-1\", \"title\": \"Own ad title\","
            + " \"description\": \"Own ad text\", \"image\": \"/cover/1000\", \"gotoUrl\": \"/h5/ucenter/privilegeAd\"}]";

    /**
     * Assigned only by startServer, so each test calls that before anything asks the server for
     * its ad config.
     */
    private StubServer server;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // The tracker is one instance for the whole process, so it is reset before each test.
        AdEventTracker.getInstance().reset();
        // The loader follows the app's activities from its first use on, as from the splash.
        AdLoader.getInstance().isReady();
        // setup() drives the activity to resumed only after the loader was touched above, so the
        // loader sees this activity start.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Taking the controller down to destroyed lets the activity-following loader see this
        // activity go before the next test builds a new one.
        controller.pause().stop().destroy();
        // The fill switch is static on RewardVideoAD, so a test that set it to true would
        // otherwise leave fill on for the tests after it.
        RewardVideoAD.setFillForTest(false);
        TestSupport.stopServer(server);
    }

    /** Starts the stand-in server with the given ads.slots (and the app's own ad). */
    private void startServer(String slots) throws IOException {
        // Each call copies the server data into a fresh temp directory, so config edits in one
        // test never reach another.
        Path dir = TestSupport.copyServerData(Files.createTempDirectory("ads-data"));
        // slots is a JSON object keyed by slot id, each value an ordered list of providers with
        // cp, placeId and appKey; "{}" gives no slot a provider.
        TestSupport.editConfig(dir, "ads", "slots", slots);
        // The own ad list is always written, so any slot whose provider entry has placeId own-1
        // can find OWN_AD by its code.
        TestSupport.editConfig(dir, "ads", "own", OWN_AD);
        server = TestSupport.startServer(dir);
    }

    @Test
    public void withNoAdConfiguredTheSplashGoesStraightOnAndNothingShows() throws Exception {
        // An empty slots map leaves the splash loader with no provider to ask.
        startServer("{}");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // One-element arrays let the anonymous listener record results that the test reads
        // afterwards.
        final boolean[] finished = new boolean[1];
        final boolean[] shown = new boolean[1];
        AdLoader splash = new AdLoader(new AdLoader.AdLoadListener() {
            @Override
            public void onAdShow(AdContent content) {
                shown[0] = true;
            }

            @Override
            public void onAdFinish() {
                finished[0] = true;
            }
        });
        splash.init(container);
        splash.loadAd(container, new TextView(activity));
        // The looper's clock stands still, so no timeout can be what ends the splash.
        waitFor("the splash's end", () -> finished[0]);

        // The splash finished without a single show and added nothing to the container, so with no
        // config no ad view was ever attached.
        assertTrue(finished[0]);
        assertFalse(shown[0]);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void chapterEndGoesFromAProviderWithNoFillToTheNextAndShowsItsAd() throws Exception {
        // Slot 3 lists a third-party provider first, whose SDK gives no fill here, then the app's
        // own ad; only a fall-through to the second entry can show anything.
        startServer("{\"3\": [{\"cp\": \"guangdiantong\", \"placeId\": \"gdt-1\", \"appKey\": \"gdt-app\"},"
                + " {\"cp\": \"evveza\", \"placeId\": \"own-1\", \"appKey\": \"\"}]}");
        // The hierarchy matches what setViews takes: an ad layout holding the container and a
        // mask, placed under a root that becomes the content view.
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout adLayout = new RelativeLayout(activity);
        FrameLayout adContainer = new FrameLayout(activity);
        View mask = new View(activity);
        adLayout.addView(adContainer);
        adLayout.addView(mask);
        root.addView(adLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);

        ChapterEndAd chapterEnd = new ChapterEndAd();
        chapterEnd.setViews(adLayout, adContainer, mask);
        // Loading runs asynchronously, so the check below keeps retrying instead of showing once.
        chapterEnd.loadOnState(1000, 2, false);
        final boolean[] shown = new boolean[1];
        // Each poll calls switchAd before showAd, so an ad that loaded since the last poll is
        // swapped in before the show is tried; shown keeps the last result for the asserts.
        waitFor("the ad", () -> {
            chapterEnd.switchAd();
            shown[0] = chapterEnd.showAd(false, 0);
            return shown[0];
        });

        assertTrue(shown[0]);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The title from OWN_AD in the container proves the second provider's ad was drawn.
        assertTrue(texts(adContainer, false).contains("Own ad title"));
    }

    @Test
    public void aVipUserGetsNoReaderPageAd() throws Exception {
        // Only slot 26 is configured, with the app's own ad, and the plain-user half below loads
        // from it.
        startServer("{\"26\": [{\"cp\": \"evveza\", \"placeId\": \"own-1\", \"appKey\": \"\"}]}");
        Context context = activity;

        // The plain-user half shows that this same setup does load an ad, so the empty VIP result
        // comes from the VIP check and not from a broken config.
        FrameLayout plain = readerOverlay();
        AdScreenManager forPlainUser = new AdScreenManager();
        forPlainUser.attach(plain, null);
        forPlainUser.startAdForChapter(1000, 1, false);
        waitFor("the ad", forPlainUser::isAdLoaded);
        assertTrue(forPlainUser.isReadyToShow());
        forPlainUser.destroy();

        // The VIP end time is one day ahead: 24 * 3600 * 1000 = 86,400,000 ms after now.
        SpeechPrefs.saveVipEndTime(context, new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        FrameLayout vip = readerOverlay();
        AdScreenManager forVip = new AdScreenManager();
        forVip.attach(vip, null);
        forVip.startAdForChapter(1000, 1, false);
        // Both start and load are tried for the VIP and the looper is drained, so no queued step
        // can still put an ad in.
        forVip.loadAdForChapter(1000, 2, false);
        ShadowLooper.idleMainLooper();

        assertFalse(forVip.isAdOn());
        assertFalse(forVip.isAdLoaded());
        // rl_ad is the area that readerOverlay creates, and it must still have no children.
        assertEquals(0, ((ViewGroup) vip.findViewById(R.id.rl_ad)).getChildCount());
    }

    /** An ad overlay like the reader's, with the ad area the page ad goes into. */
    private FrameLayout readerOverlay() {
        FrameLayout overlay = new FrameLayout(activity);
        RelativeLayout area = new RelativeLayout(activity);
        // The id must be R.id.rl_ad, because the VIP test's last assert finds the ad area by it.
        area.setId(R.id.rl_ad);
        overlay.addView(area);
        return overlay;
    }

    @Test
    public void theListeningRewardVideoCompletesOnlyWhenTheVideoEnds() throws Exception {
        // Slot 22 has only the third-party provider, and setFillForTest(true) makes its reward
        // video SDK fill.
        startServer("{\"22\": [{\"cp\": \"guangdiantong\", \"placeId\": \"gdt-reward\", \"appKey\": \"gdt-app\"}]}");
        RewardVideoAD.setFillForTest(true);
        final List<AdContent> completed = new ArrayList<>();
        RewardVideoAd reward = new RewardVideoAd(22);
        // The listener records every ad it is called with, so the test can count how often
        // completion fires.
        reward.setVideoListener((context, ad) -> completed.add(ad));

        // showVideo is given book 1000, which the completed ad must carry back below.
        reward.showVideo("", "看视频解锁听书时长", 1000, 0, "");
        // The test waits until the loader holds slot 22's config and then drains the looper; the
        // video has not ended, so completion must not have fired yet.
        waitFor("the ad config", () -> AdLoader.getInstance().getConfig(22) != null);
        ShadowLooper.idleMainLooper();
        assertTrue(completed.isEmpty());

        // completeForTest must return true, and only then does the listener fire, once, with an ad
        // tagged with slot 22 and book 1000.
        assertTrue(RewardVideoAD.completeForTest());
        assertEquals(1, completed.size());
        assertEquals(22, completed.get(0).getSiteId());
        assertEquals(1000, completed.get(0).getBookId());
    }
}
