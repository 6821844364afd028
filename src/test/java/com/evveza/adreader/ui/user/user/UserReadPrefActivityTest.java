package com.evveza.adreader.ui.user.user;

import static com.evveza.adreader.TestSupport.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.bv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Choosing the reading preference saves it on the stand-in server and on the device.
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
        intent.putExtra("key_coin_sex", "boy");
        UserReadPrefActivity screen = Robolectric.buildActivity(UserReadPrefActivity.class, intent).setup().get();
        click(screen.findViewById(R.id.chose_sex_girl_layout));
        click(screen.findViewById(R.id.tv_ok));

        TestSupport.waitFor("the screen to close", screen::isFinishing);
        assertEquals(true, screen.isFinishing());
        assertEquals("girl", bv.Y(RuntimeEnvironment.getApplication()));
        String home = TestSupport.post(server, "/assemble/app/ucenter/home");
        assertEquals("girl", JsonParser.parseString(home).getAsJsonObject().getAsJsonObject("data").get("sex").getAsString());
    }
}
