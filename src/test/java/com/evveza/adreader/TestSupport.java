/*
 * Shared helpers for the Robolectric tests. They start a StubServer on a data folder and point
 * HostOverride at its base URL, and they copy and edit that data for tests that need other
 * answers. They drive the main looper while background requests complete, make taps that pass
 * ClickGuard, clear static state that outlives a test, and collect or find texts in view trees and
 * RecyclerView rows. Tests call startServer in setup and stopServer in teardown, so every request
 * the app makes in between goes to that server. The looper helpers poll with real sleeps because
 * the answers arrive on other threads.
 */
package com.evveza.adreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.HostOverride;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.landevex.SpeechPrefs;
import stubserver.StubServer;

/**
 * What the tests share: the stand-in server the app is pointed at, waiting on the main looper,
 * taps, and the texts a screen shows.
 */
public final class TestSupport {
    /**
     * Relative to the working directory the tests run in. startServer() and copyServerData both
     * read from here, so a test that needs changed data works on a copy and leaves this folder as
     * it is.
     */
    private static final Path DATA = Path.of("stubs/server/data");

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /** The stand-in server on its own data, with the app's requests pointed at it. */
    public static StubServer startServer() throws IOException {
        return startServer(DATA);
    }

    /**
     * HostOverride is set only once the server is up, so the app's requests reach baseUrl from
     * then on. The caller owns the returned server and must hand it to stopServer.
     */
    public static StubServer startServer(Path data) throws IOException {
        StubServer server = StubServer.start(data);
        HostOverride.setBase(server.baseUrl());
        return server;
    }

    public static void stopServer(StubServer server) {
        HostOverride.setBase(null);
        if (server != null) {
            server.stop();
        }
    }

    /** Copies the stand-in server's data into dir, for a test that changes it. */
    public static Path copyServerData(Path dir) throws IOException {
        // Files.walk yields each directory before its contents, so createDirectories runs for a
        // folder before any file is copied into it. The stream is closed by try-with-resources
        // because it holds open directory handles.
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing against DATA and resolving the result under dir keeps the tree's
                // shape. For example, stubs/server/data/books/4000/1.txt becomes
                // dir/books/4000/1.txt.
                Path to = dir.resolve(DATA.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    // Files.copy without options throws if the target exists, so dir must not
                    // already hold these files.
                    Files.copy(p, to);
                }
            }
        }
        return dir;
    }

    /** Sets section.key of the config.json in data to the given JSON. */
    public static void editConfig(Path data, String section, String key, String json) throws IOException {
        // The whole file is read, edited and rewritten. If section is absent from the root,
        // getAsJsonObject gives no object and the add call fails.
        Path config = data.resolve("config.json");
        JsonObject root = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        // The value is parsed, so json must be JSON text: a string value needs its own quotes
        // inside json, while a number or true goes in bare.
        root.getAsJsonObject(section).add(key, JsonParser.parseString(json));
        Files.writeString(config, root.toString(), StandardCharsets.UTF_8);
    }

    /** A POST without a body to the server, as the pages' scripts send them; the answer's body. */
    public static String post(StubServer server, String path) throws IOException {
        // setDoOutput plus closing the empty output stream makes HttpURLConnection send the POST
        // with an empty body before the response is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (its clock standing still) until the condition holds, for 20 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 0, condition);
    }

    /** As waitFor, moving the looper's clock by stepMillis between the checks. */
    public static void waitFor(String what, long stepMillis, BooleanSupplier condition) {
        // The 20-second limit is wall time, since the looper clock moves only by stepMillis per
        // round and may not move at all.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Moves the main looper's clock by stepMillis and runs every task due. With 0, only
            // tasks already due run and delayed posts stay pending.
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline test, so every round, including the
            // last, idles and checks once before giving up.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The real sleep lets background threads deliver their answers and post to the
                // looper between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for millis of wall time, moving its clock by stepMillis each time, while background work answers. */
    public static void idleFor(long millis, long stepMillis) throws InterruptedException {
        // There is no condition: this always runs the full time. For example, idleFor(1000, 100)
        // makes at most about 50 rounds of a 20 ms sleep, so the looper clock can move about 5 s
        // while 1 s of real time passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** On the login screen: the phone, the agreement, "get code" once the server sent it, the code and OK. */
    public static void logInByPhone(LoginActivity login, String phone, String code) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        // Goes through click so ClickGuard does not drop the tap. The code is typed only once the
        // expected toast is the latest one, that is, after the server answered the code request.
        click(login.findViewById(R.id.tv_get_code));
        waitFor("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        // Does not wait for the login's answer; the caller waits for whatever the login should
        // bring.
        click(login.findViewById(R.id.tv_ok));
    }

    /** A later start's answers: the agreement accepted, a gender chosen and the permissions granted. */
    public static void returningUser(Application app) {
        DeviceInfo.putBoolean(app, "user_agreement", true);
        SpeechPrefs.saveSex(app, "boy");
        // Granted on the shadow application, so permission checks in this process pass with no
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A tap a second after the last, so that ClickGuard lets it through. */
    public static void click(View view) {
        // Moving the main looper's clock by a second first runs tasks due in that second. It also
        // puts this tap at least a second after any earlier one on the same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** ClickGuard keeps its last tap across tests while the clock starts again. */
    public static void resetClickGuard() throws ReflectiveOperationException {
        // The null receiver in setLong means a static field, so its value carries over between
        // tests in one process. Zero puts the last tap at the clock's start.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /**
     * FileProvider keeps the roots it has read, per authority, for the life of the process; each
     * Robolectric test has new app folders, so they are read anew.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The map is cleared in place, so FileProvider keeps the same cache object and reads each
        // authority's roots again on next use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        return texts(root, true);
    }

    /** The texts of the text views under root (only the shown ones when shownOnly), in layout order. */
    public static List<String> texts(View root, boolean shownOnly) {
        // With shownOnly, a whole subtree is pruned at the first view that is not shown, since
        // isShown is then false for every descendant too.
        List<String> texts = new ArrayList<>();
        if (root == null || (shownOnly && !root.isShown())) {
            return texts;
        }
        // Empty TextViews add nothing; EditTexts and Buttons count as well, because they extend
        // TextView.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        // Depth-first, parent before children, which gives layout order. For example, a title
        // TextView followed by a group holding two labels yields [title, label1, label2].
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), shownOnly));
            }
        }
        return texts;
    }

    /** The shown texts of every row of the list, each row scrolled into view. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each position is scrolled to in turn because a RecyclerView binds only rows near its
        // visible area. The short idle lets the layout pass place the row before its holder is
        // looked up.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position that still has no holder after the idle is skipped, so a missing row
            // shortens the result instead of failing.
            if (holder != null) {
                texts.addAll(texts(holder.itemView));
            }
        }
        return texts;
    }

    /** The row of list that shows text, scrolled into view, or null. */
    public static View findRow(RecyclerView list, String text) {
        // Same scroll-and-idle walk as rowTexts, stopping at the first row whose subtree holds a
        // TextView equal to text. The list stays scrolled to that row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && findText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        // Also null for an empty adapter.
        return null;
    }

    /** The first text view under root that shows exactly text, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares characters, so styled text matches its plain string. The search
        // is depth-first and returns the first match in layout order. text must not be null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
