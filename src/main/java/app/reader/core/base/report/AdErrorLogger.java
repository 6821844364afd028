/*
 * Keeps errors and request failures in a shared, bounded in-memory queue, tagging each entry with
 * its kind, the current page and the time. add() appends entries from any thread. upload() takes
 * the whole queue under its lock and posts it in one request, either from the daemon timer that
 * start() schedules or from a new thread on return to the foreground. Page tracking only sets the
 * page name that later entries carry, and init must have run before anything can be sent.
 */
package app.reader.core.base.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evveza.adreader.util.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ad.request.ApiAction;
import ad.request.RequestManager;
import okhttp3.HttpUrl;

/**
 * Collects errors of the ad and request code together with the page the user was on, logs them,
 * and uploads them in batches to the ad log endpoint: once a minute after start(), and at once
 * when the app comes back to the foreground. At most 200 entries wait; older ones are dropped.
 * Failures of the upload itself are not collected again.
 */
public class AdErrorLogger {
    private static final String TAG = "AdErrorLogger";
    private static final String LOG_PATH = "/api/ad/logs/upload";
    private static final int MAX_ENTRIES = 200;
    private static final long UPLOAD_PERIOD_MS = 60 * 1000;

    /**
     * Guarded by synchronizing on the list itself, since entries come from any thread while the
     * timer or an upload thread empties it.
     */
    private static final LinkedList<Map<String, String>> entries = new LinkedList<>();
    private static volatile Context appContext;
    private static volatile String currentPage = "";
    /**
     * Set only inside the class-locked start, so there is at most one timer.
     */
    private static Timer timer;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Starts the periodic upload; a second call does nothing.
     */
    public static synchronized void start(Context context) {
        init(context);
        if (timer != null) {
            return;
        }
        // A daemon timer does not keep the process alive. The first upload runs one period after
        // start, then once per period.
        timer = new Timer("AdErrorLogger", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                upload();
            }
        }, UPLOAD_PERIOD_MS, UPLOAD_PERIOD_MS);
    }

    public static void onBackToForeground(Activity activity) {
        add(activity, "foreground", activity == null ? "" : activity.getClass().getSimpleName());
        // The upload runs on its own thread so the activity callback never waits on the network.
        new Thread(AdErrorLogger::upload, "AdErrorLogger-upload").start();
    }

    public static void onRelaunch(Context context) {
        add(context, "relaunch", "app relaunched after a long background");
    }

    public static void onPageEnter(String page) {
        // A null page is stored as an empty string.
        currentPage = page == null ? "" : page;
    }

    public static void onPageLeave(String page) {
        // Only the page that is current gets cleared. If page B was entered before A's leave
        // arrives, B stays current.
        if (page != null && page.equals(currentPage)) {
            currentPage = "";
        }
    }

    public static void onPageResume(String page) {
        onPageEnter(page);
    }

    public static void onPagePause(String page) {
        onPageLeave(page);
    }

    public static void logError(Context context, Throwable e) {
        add(context, "error", stackTrace(e));
    }

    public static void logError(Context context, String format, Object... args) {
        add(context, "error", format(format, args));
    }

    public static void logException(Context context, Throwable e) {
        add(context, "exception", stackTrace(e));
    }

    public static void log(Context context, Throwable e) {
        add(context, "exception", stackTrace(e));
    }

    public static void report(Context context, Throwable e) {
        add(context, "exception", stackTrace(e));
    }

    public static void logFormat(Context context, String format, Object... args) {
        String message = format(format, args);
        // Messages that mention the log endpoint are skipped, so a failing upload does not refill
        // the queue it is emptying.
        if (message.contains(LOG_PATH)) {
            return;
        }
        add(context, "log", message);
    }

    /**
     * A failed request: its URL, a type code and what came back.
     */
    public static void logRequest(Context context, HttpUrl url, int type, String result) {
        if (url != null && url.encodedPath().equals(LOG_PATH)) {
            return;
        }
        add(context, "request", format("type=%d url=%s result=%s", type, url, result));
    }

    private static void add(Context context, String kind, String message) {
        init(context);
        Log.w(TAG, kind + ": " + message);
        Map<String, String> entry = new HashMap<>();
        entry.put("kind", kind);
        entry.put("page", currentPage);
        entry.put("msg", message);
        entry.put("time", String.valueOf(System.currentTimeMillis()));
        synchronized (entries) {
            entries.add(entry);
            // Oldest entries go first: a 201st entry removes the first one.
            while (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
        }
    }

    /**
     * Sends the waiting entries in one request; nothing is sent when none wait.
     */
    static void upload() {
        Context context = appContext;
        // Before init has been called nothing is sent, and waiting entries stay queued.
        if (context == null) {
            return;
        }
        List<Map<String, String>> batch;
        synchronized (entries) {
            if (entries.isEmpty()) {
                return;
            }
            // The batch is copied and the queue cleared under the lock, so entries added during
            // the post wait for the next upload. A batch whose post fails is not queued again.
            batch = new ArrayList<>(entries);
            entries.clear();
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("logs", DeviceInfo.toJson(batch));
            RequestManager.getInstance().getClient().post(context, params, ApiAction.adLog, null, false);
        } catch (Exception e) {
            Log.w(TAG, "upload failed: " + e.getMessage());
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        try {
            // Locale.US keeps numbers formatted the same on every device. If the pattern and
            // arguments do not match, the pattern is kept and the arguments are appended after
            // spaces: "a %d" with "x" gives "a %d x".
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static String stackTrace(Throwable e) {
        // A null throwable gives an empty message rather than failing.
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
