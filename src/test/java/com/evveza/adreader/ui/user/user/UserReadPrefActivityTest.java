/*
 * Tests UserReadPrefActivity on its own and as opened from MainActivity's personal tab. The first
 * test opens it with "unknown" as the current preference, picks the girl option and checks both
 * AppPrefs and the server's home data. The second starts with "boy" saved and waits for the
 * store's three channels. It then changes the preference through the personal tab and checks that
 * the open store pager keeps its three pages while the update is pending, then moves to the third.
 */
package com.evveza.adreader.ui.user.user;

import static com.evveza.adreader.TestSupport.click;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.MainActivity;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.landevex.SpeechPrefs;

import java.util.List;

import stubserver.StubServer;

/**
 * The reading-preference screen opens with nothing chosen; choosing saves it on the stand-in
 * server and on the device, and the open store shows the channel of the new preference.
 */
@RunWith(RobolectricTestRunner.class)
public class UserReadPrefActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.resetClickGuard();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void choosingGirlIsSavedOnServerAndLocally() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserReadPrefActivity.class);
        // "unknown" as the current preference leaves both options unselected, so OK starts
        // disabled.
        intent.putExtra("key_coin_sex", "unknown");
        UserReadPrefActivity screen = Robolectric.buildActivity(UserReadPrefActivity.class, intent).setup().get();
        // Nothing chosen yet: each choice has its word, OK waits for a choice, no spinner.
        assertTrue(TestSupport.texts(screen.findViewById(android.R.id.content)).containsAll(List.of("男生", "女生")));
        assertFalse(screen.findViewById(R.id.tv_ok).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_loading).getVisibility());
        click(screen.findViewById(R.id.chose_sex_girl_layout));
        // Choosing an option is what enables OK.
        assertTrue(screen.findViewById(R.id.tv_ok).isEnabled());
        click(screen.findViewById(R.id.tv_ok));

        TestSupport.waitFor("the screen to close", screen::isFinishing);
        assertEquals(true, screen.isFinishing());
        // The device keeps the new choice in AppPrefs, and the server's home data reports the same
        // value.
        assertEquals("girl", AppPrefs.getSex(RuntimeEnvironment.getApplication()));
        String home = TestSupport.post(server, "/assemble/app/ucenter/home");
        assertEquals("girl", JsonParser.parseString(home).getAsJsonObject().getAsJsonObject("data").get("sex").getAsString());
    }

    @Test
    public void theOpenStoreShowsTheChannelOfTheNewPreference() throws Exception {
        // With "boy" saved, the store opens on channel 0.
        SpeechPrefs.saveSex(RuntimeEnvironment.getApplication(), "boy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.TAB_BOOK_STORE);
        ShadowLooper.idleMainLooper();
        ViewPager channels = main.findViewById(R.id.book_store_view_pager);
        // The pager has three channels once the store has loaded.
        waitFor("the channels", 20, () -> channels.getAdapter().getCount() == 3);
        assertEquals(0, channels.getCurrentItem());

        main.selectTab(MainActivity.TAB_PERSONAL);
        ShadowLooper.idleMainLooper();
        TextView name = main.findViewById(R.id.person_wdl_group_uname);
        // The personal tab counts as ready once its user name text starts with "游客".
        waitFor("the personal tab", 20, () -> name.getText().toString().startsWith("游客"));
        click(main.findViewById(R.id.person_user_pref));
        Intent next = shadowOf(main).getNextStartedActivity();
        UserReadPrefActivity screen = Robolectric.buildActivity(UserReadPrefActivity.class, next).setup().get();
        click(screen.findViewById(R.id.chose_sex_girl_layout));
        click(screen.findViewById(R.id.tv_ok));
        waitFor("the screen to close", screen::isFinishing);
        ShadowLooper.idleMainLooper();
        // While the store's new channels wait for the main thread, the pager still has its tabs.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            assertEquals(3, channels.getAdapter().getCount());
        }

        // Index 2, the third of the three channels, belongs to the new preference.
        waitFor("the girls' channel", 20, () -> channels.getCurrentItem() == 2);
    }
}
