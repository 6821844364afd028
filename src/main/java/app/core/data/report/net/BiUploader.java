/*
 * Builds the upload body from raw lines and posts it asynchronously. The outcome reaches the
 * caller only through the callback, which runs before upload returns when there is nothing to
 * send.
 */
package app.core.data.report.net;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Uploads BI event lines (one JSON event per line) to the BI endpoint in one JSON request:
 * {"id": batch id, "file": source file, "events": [...]}. The callback hears onSuccess(id) when
 * the server answers code 0 and onFailure otherwise.
 */
public class BiUploader {

    public interface Callback {
        void onSuccess(String id);

        void onFailure();
    }

    public static void upload(Context context, String fileName, final String id, List<String> lines, final Callback callback) {
        JsonArray events = new JsonArray();
        if (lines != null) {
            for (String line : lines) {
                // Null and blank lines are dropped and never count as events.
                if (line == null || line.trim().isEmpty()) {
                    continue;
                }
                try {
                    // Each line goes in as its parsed JSON value; a line the parser rejects is
                    // kept as a plain JSON string rather than lost.
                    events.add(JsonParser.parseString(line));
                } catch (Exception e) {
                    events.add(line);
                }
            }
        }
        // With nothing to send, the batch counts as success without any network call; for example,
        // a list holding only blank lines reports onSuccess(id) at once.
        if (events.size() == 0) {
            if (callback != null) {
                callback.onSuccess(id);
            }
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("file", fileName);
        body.add("events", events);
        // The request is sent even when callback is null; only the reporting is skipped.
        ApiEngine.postJsonASync(context, ActionUrl.URL_UPDATE_BI_INFO_DATA, body.toString(), new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (callback == null) {
                    return;
                }
                // Only code 0 counts as success; any other server code, like a transport failure,
                // ends in onFailure with no detail.
                if (response.getCode() == 0) {
                    callback.onSuccess(id);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, null, false);
    }
}
