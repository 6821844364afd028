/*
 * Boots the real application and MainActivity against one StubServer shared by the whole class,
 * and waits for the splash overlay to hide. It then draws the decor view into a bitmap, saves it
 * as target/screen.png and prints the visible texts. NATIVE graphics mode makes the draw render
 * real pixels.
 */
package com.evveza.adreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Starts the app as a user would, against the stand-in server: the Application, then MainActivity
 * to resumed. Also the README's start command: it saves a picture of the window to
 * target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Static because BeforeClass and AfterClass start and stop one server for the whole class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void appStartsOnMainActivity() throws Exception {
        EvveZaApplication app = (EvveZaApplication) RuntimeEnvironment.getApplication();
        // A later start (the first start's questions are MainPreViewTest's).
        TestSupport.returningUser(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The splash overlay closes by itself when no ad fills it; the shelf's books come from the server meanwhile.
        View splash = activity.findViewById(R.id.main_pre_view);
        // Polls until the splash is GONE; with no ad filling it, it closes by itself.
        TestSupport.waitFor("the splash to close", 500, () -> splash.getVisibility() == View.GONE);
        // One more second on the main looper lets the shelf's pending work settle before the
        // picture is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());

        assertSame(app, EvveZaApplication.getInstance());
        // setup() must have brought the activity to at least RESUMED.
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + picture.getAbsolutePath() + "; texts shown: " + TestSupport.texts(root));
    }
}
