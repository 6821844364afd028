package com.evveza.adreader.ui.user.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.HostOverride;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.bv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Choosing the reading preference saves it on the stand-in server and on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UserReadPrefActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
        // ClickGuard keeps its last tap across tests while the clock starts again.
        java.lang.reflect.Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void stopServer() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void choosingGirlIsSavedOnServerAndLocally() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserReadPrefActivity.class);
        intent.putExtra("key_coin_sex", "boy");
        UserReadPrefActivity screen = Robolectric.buildActivity(UserReadPrefActivity.class, intent).setup().get();
        click(screen.findViewById(R.id.chose_sex_girl_layout));
        click(screen.findViewById(R.id.tv_ok));

        long end = System.currentTimeMillis() + 10_000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, screen.isFinishing());
        assertEquals("girl", bv.Y(RuntimeEnvironment.getApplication()));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/assemble/app/ucenter/home").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new byte[0]);
        }
        try (InputStream in = connection.getInputStream()) {
            String home = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals("girl", JsonParser.parseString(home).getAsJsonObject().getAsJsonObject("data").get("sex").getAsString());
        }
    }

    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }
}
