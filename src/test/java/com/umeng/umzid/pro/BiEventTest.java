/*
 * Records one BI event tagged with a unique trace and runs LandeVexManager's private upload
 * through reflection instead of waiting for its timer. It then polls the forms the stub server
 * recorded at the BI path until one carries that trace. A fresh server is started before each test
 * and stopped after it. The found event is checked field by field, and its batch id is checked
 * against the batch's file name.
 */
package com.umeng.umzid.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evveza.adreader.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;

import app.landevex.LandeVexManager;
import stubserver.StubServer;

/**
 * A BI event the app records with BiEventRecorder goes into the LandeVex log, and the log's next upload brings it
 * to the BI endpoint of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BiEventTest {

    private static final String BI_PATH = "/api/bus/create";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void recordedEventReachesServerWithItsBatch() throws Exception {
        // nanoTime makes the trace unique, so events left from other tests or earlier runs never
        // match.
        String trace = "bi-test-" + System.nanoTime();
        // The sid 5 and the trace passed here are what the assertions later find in the event's
        // params.
        BiEventRecorder.getInstance().record("34-1-1", "show", BiEventRecorder.getInstance().itemParams(5, trace, ""));

        // The manager uploads its log every 90 s on its timer; run that upload now.
        Method upload = LandeVexManager.class.getDeclaredMethod("loadBiData");
        upload.setAccessible(true);
        upload.invoke(LandeVexManager.getInstance());

        Map<String, String> batch = null;
        JsonObject event = null;
        // Polls every 100 ms in real time, not looper time, for up to 20 s, and stops as soon as
        // an event is found.
        for (long end = System.currentTimeMillis() + 20000; event == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            for (Map<String, String> report : server.reports(BI_PATH)) {
                String events = report.get("events"); // other reporters post forms here too
                if (events == null || !events.contains(trace)) continue;
                // events holds a JSON array; only the element that contains the trace is kept.
                for (JsonElement e : JsonParser.parseString(events).getAsJsonArray()) {
                    if (e.toString().contains(trace)) {
                        batch = report;
                        event = e.getAsJsonObject();
                    }
                }
            }
        }
        assertNotNull("no BI batch with the event reached " + BI_PATH, event);
        assertEquals("34-1-1", event.get("eventId").getAsString());
        assertEquals("show", event.get("action").getAsString());
        assertEquals(trace, event.getAsJsonObject("params").get("trace").getAsString());
        assertEquals("5", event.getAsJsonObject("params").get("sid").getAsString());
        // The batch id is the retry file's name between "landevex_retry_" and ".txt".
        String file = batch.get("file");
        // For a file "landevex_retry_abc.txt" the substring runs from 15 to 18 and gives "abc".
        assertEquals(file.substring("landevex_retry_".length(), file.length() - ".txt".length()), batch.get("id"));
    }
}
