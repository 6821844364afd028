/*
 * Builds form maps for statistics and posts them through one helper, send, which falls back to the
 * context saved by init and turns null values into empty strings. init should run once, early; it
 * stores the application context in a static field that later sends read. Beans such as Login and
 * Valid are flattened to string parameters by toParams.
 */
package lib.app.core.common.stats;

import android.content.Context;

import com.evveza.adreader.bean.bi.Login;
import com.evveza.adreader.bean.bi.Valid;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.util.JsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.umzid.pro.ShelfReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics. Each report is sent once, without waiting for or checking the answer:
 * - init: the app started (login event to the BI endpoint);
 * - reportDuration: the reading and listening seconds of the last minute (heartbeat);
 * - report / reportBookEvent / reportEvent with a book type: a button of the listening screens
 *   (TTS report);
 * - reportEvent with a slot code ("100", "101", ...): a recommended book (recommend report);
 * - report with an event name: a button of the read history.
 */
public class StatsReporter {
    /**
     * Volatile because sends may read it from threads other than the one that ran init; it is null
     * until init runs.
     */
    private static volatile Context appContext;

    public static void init(Context context) {
        // The application context is kept rather than the given one, so the static field does not
        // hold an activity; the given context is kept only when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Map<String, String> params = toParams(new Login().fill(appContext));
        params.put("event", "login");
        send(appContext, ActionUrl.URL_UPDATE_BI_INFO_DATA, params);
    }

    /**
     * The seconds read and listened since the last report.
     */
    public static void reportDuration(Context context, int readSeconds, int listenSeconds) {
        Valid valid = new Valid();
        valid.fill(context);
        // Set after fill, so these counts take precedence over anything fill put in the same
        // fields.
        valid.setReadSeconds(readSeconds);
        valid.setListenSeconds(listenSeconds);
        send(context, ActionUrl.URL_ALIVE, toParams(valid));
    }

    /**
     * A button of the listening screens: button is its number, value what it set (voice, speed,
     * minutes, ...), "" when nothing.
     */
    public static void reportBookEvent(Context context, int bookId, int bookType, int button, String action,
                                       String value, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        params.put("bookType", bookType + "");
        params.put("button", button + "");
        params.put("action", action);
        params.put("value", value);
        params.put("source", source);
        send(context, ActionUrl.URL_TTS_REPORT, params);
    }

    public static void report(Context context, int bookId, int bookType, int button, String action,
                              String value, String source) {
        // Same as reportBookEvent and the seven-argument reportEvent; all three post the same TTS
        // report.
        reportBookEvent(context, bookId, bookType, button, action, value, source);
    }

    public static void reportEvent(Context context, int bookId, int bookType, int button, String action,
                                   String value, String source) {
        reportBookEvent(context, bookId, bookType, button, action, value, source);
    }

    /**
     * A recommended book in slot pos ("100" top banner, "101" lines banner, "103" chapter end) at
     * place index.
     */
    public static void reportEvent(Context context, String pos, String action, int bookId, String index) {
        // Goes straight to ShelfReporter and so skips send: there is no fallback to the saved
        // context and no replacement of null values.
        ShelfReporter.reportRecommend(context, pos, action, bookId, index);
    }

    /**
     * A button of the read history ("look", "addShelf", "clean", "bookDetail").
     */
    public static void report(Context context, String event, String action, int bookId, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("action", action);
        params.put("bookId", bookId + "");
        params.put("source", source);
        send(context, ActionUrl.URL_READ_HISTORY_REPORT, params);
    }

    /**
     * The bean's fields as form parameters (nested values as JSON text).
     */
    public static Map<String, String> toParams(Object bean) {
        Map<String, String> params = new HashMap<>();
        // The bean must serialize to a JSON object; getAsJsonObject throws otherwise.
        JsonObject json = JsonUtil.gson().toJsonTree(bean).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            // Primitives become their plain text and other values their JSON text: 5 gives "5",
            // and a nested object {"a":1} gives that string.
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return params;
    }

    private static void send(Context context, String url, Map<String, String> params) {
        // With neither a given nor a saved context, the report is dropped without notice.
        Context target = context != null ? context : appContext;
        if (target == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become "" before posting; for example, a null source is sent as an empty
            // source.
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        ApiEngine.postFormASync(target, url, params, null, null, false);
    }
}
