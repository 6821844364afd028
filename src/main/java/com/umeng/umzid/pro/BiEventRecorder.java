/*
 * record builds each event as an ordered map, serialises it with DeviceInfo.toJson and hands the
 * line on. itemParams, itemParamsWith and extendTrace only build values and touch no state. The
 * singleton has no fields besides its instance, so each call stands alone.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.util.DeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.data.report.net.BiUploader;
import app.landevex.LandeVexManager;
import app.landevex.SpeechPrefs;

/**
 * BI events: record(eventId, action, params) records one event such as ("34-1-1", "show", {sid,
 * trace}). Events are written as one JSON line each to the LandeVex log, which LandeVexManager
 * uploads in batches; before LandeVexManager is initialised an event is uploaded on its own.
 * itemParams and itemParamsWith build the params of an item (its id, the trace that led to it,
 * extra values); extendTrace extends a trace by one step.
 */
public class BiEventRecorder {
    private static volatile BiEventRecorder instance;

    private BiEventRecorder() {
    }

    public static BiEventRecorder getInstance() {
        if (instance == null) {
            synchronized (BiEventRecorder.class) {
                if (instance == null) {
                    instance = new BiEventRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Records event eventId ("show", "click", ...) with params; never throws.
     */
    public void record(String eventId, String action, Map<String, ?> params) {
        try {
            Context context = EvveZaApplication.getInstance();
            // A LinkedHashMap keeps the JSON keys in insertion order: eventId, action, time, the
            // app and user fields, then params.
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("eventId", eventId);
            event.put("action", action);
            event.put("time", System.currentTimeMillis());
            // Without the application context the app, device and user fields are left out, not
            // filled with blanks.
            if (context != null) {
                event.put("appId", context.getPackageName());
                event.put("appVersion", DeviceInfo.getAppVersion(context));
                event.put("channelId", DeviceInfo.getChannelId(context));
                event.put("deviceId", DeviceInfo.getDeviceId(context));
                event.put("userId", SpeechPrefs.getUserId(context));
            }
            // A null params is written as an empty object, so every line has a params key.
            event.put("params", params == null ? new HashMap<String, Object>() : params);
            String line = DeviceInfo.toJson(event);

            LandeVexManager manager = LandeVexManager.getInstance();
            if (manager != null) {
                manager.writeLandeVex(eventId, line);
            } else if (context != null) {
                // Fallback: the line is sent at once as a batch of one; with neither manager nor
                // context the event is dropped.
                BiUploader.upload(context, "", String.valueOf(System.currentTimeMillis()),
                        Collections.singletonList(line), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Params of one item: its id (sid), the trace that led to it and the recommendation algorithm
     * (alg, "" when none).
     */
    public HashMap<String, String> itemParams(int sid, String trace, String alg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sid", String.valueOf(sid));
        map.put("trace", trace == null ? "" : trace);
        // trace and alg are always present, each "" when null.
        map.put("alg", alg == null ? "" : alg);
        return map;
    }

    /**
     * Params of one item (sid, trace) plus the caller's common values.
     */
    public HashMap<String, String> itemParamsWith(int sid, String trace, HashMap<String, String> common) {
        HashMap<String, String> map = new HashMap<>();
        if (common != null) {
            // common goes in first, so its sid or trace entries are overwritten: common {sid=1,
            // page=2} with sid 5 gives sid=5, page=2.
            map.putAll(common);
        }
        map.put("sid", String.valueOf(sid));
        map.put("trace", trace == null ? "" : trace);
        return map;
    }

    /**
     * The trace one step further: parent, then the event and the id it happened on, e.g.
     * extendTrace("10", "10-1-1", "5") gives "10_10-1-1:5".
     */
    public String extendTrace(String parent, String eventId, String id) {
        // A null id leaves the step as the event id followed by ':' alone, e.g. "10-1-1:".
        String step = eventId + ":" + (id == null ? "" : id);
        // With no parent the step alone is the trace: extendTrace(null, "10-1-1", "5") gives
        // "10-1-1:5".
        if (parent == null || parent.isEmpty()) {
            return step;
        }
        return parent + "_" + step;
    }
}
