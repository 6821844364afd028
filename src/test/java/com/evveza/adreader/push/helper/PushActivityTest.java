/*
 * Starts PushActivity with a JSON body extra, as a push click delivers it, and follows the intents
 * that it and the next activity record. Robolectric does not launch started activities, so each
 * step is built by the test from the recorded intent. The payload's type and source reach
 * MainActivity as the t and s extras, and MainActivity then opens the book detail or the web page.
 * A message without a payload takes the path through SplashActivity instead.
 */
package com.evveza.adreader.push.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.SplashActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.landevex.SpeechPrefs;

/**
 * A push click relays to MainActivity with the message's type and source, and MainActivity opens
 * what it names; a message without a payload goes through SplashActivity, which opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /**
     * Idles the main looper after setup so work PushActivity posts, such as starting the next
     * activity, has run before the caller reads its shadow.
     */
    private PushActivity click(String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class).putExtra("body", body);
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void clickOpensMainActivityWithExtras() {
        PushActivity push = click("{\"payload\":{\"type\":\"book\",\"source\":\"4000\"}}");

        Intent next = shadowOf(push).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("book", next.getStringExtra("t"));
        assertEquals("4000", next.getStringExtra("s"));
        // PushActivity finishes once it has relayed the click.
        assertTrue(push.isFinishing());
    }

    @Test
    public void bookPushOpensBookDetailAndLinkPushOpensLink() {
        Intent detail = openedByMainActivity("{\"payload\":{\"type\":\"book\",\"source\":\"4000\"}}");
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The push's source becomes the bookId at the head of the book info string.
        assertTrue(detail.getStringExtra(BookDetailActivity.KEY_BOOK_INFO).startsWith("bookId=4000&"));

        Intent page = openedByMainActivity("{\"payload\":{\"type\":\"url\",\"source\":\"https://welfare.example/a\"}}");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://welfare.example/a", page.getStringExtra("url"));
    }

    /** What MainActivity, started by the push's click as a returning user, opens from the shelf. */
    private Intent openedByMainActivity(String body) {
        // Stores a returning user's state, agreement accepted and a sex chosen, before
        // MainActivity starts.
        DeviceInfo.putBoolean(RuntimeEnvironment.getApplication(), "user_agreement", true);
        SpeechPrefs.saveSex(RuntimeEnvironment.getApplication(), "boy");
        Intent main = shadowOf(click(body)).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        // MainActivity's starts are read from the application's shadow; the loop throws away any
        // other activities and returns null if none is a book detail or web view.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().matches(".*(BookDetail|WebView)Activity")) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void messageWithoutPayloadOpensMainActivityThroughSplash() {
        PushActivity push = click("{\"title\":\"x\"}");

        Intent splash = shadowOf(push).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Splash starts MainActivity from setup alone, with no further input.
        assertEquals(MainActivity.class.getName(), shadowOf(splashActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splashActivity.isFinishing());
    }
}
