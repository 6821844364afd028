/*
 * Robolectric tests of BookStoreRankListActivity against a StubServer. One checks the view types
 * and texts the ranks produce. One edits a copy of the server data so that a rank takes another
 * style. One starts with a failing base, waits for the error view, and taps it after pointing
 * HostOverride back at the server. open() builds the activity with rank id 100 from extras, and
 * each test polls the adapter with a 20 ms looper step.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.rowTexts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.util.HostOverride;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * A ranking against the stand-in server: its sections (a rank with a background picture, ranks
 * under their titles) and, after a load that failed, a tap on the error view loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreRankListActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void showsServerRankSections() {
        BookStoreRankListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.bsr_item_recyclerview);
        waitFor("the ranks", 20, () -> list.getAdapter().getItemCount() > 0);

        List<Integer> types = new ArrayList<>();
        // Types are read from the adapter for every position without binding, so the order check
        // covers rows not yet laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        List<String> texts = rowTexts(list);
        // 人气榜 on its picture; 完本榜 under its title four a line; 新书榜 one coloured line a book
        assertEquals(List.of(16, 3, 9, 9, 9, 3, 11, 11, 100), types);
        assertTrue(texts.toString(), texts.containsAll(List.of("人气榜", "完本榜", "新书榜", "星河拾遗",
                "青石巷的猫", "北境守灯人")));
    }

    @Test
    public void aRankOfAnUnknownStyleShowsItsBooksOnePerLine() throws Exception {
        // 新书榜 in a style the app has no row for (9): its books show one plain line each.
        TestSupport.stopServer(server);
        // Changes go to a temporary copy, so the shared data folder stays as other tests read it.
        Path data = TestSupport.copyServerData(Files.createTempDirectory("rank-data"));
        Path catalogue = data.resolve("catalogue.json");
        JsonObject root = JsonParser.parseString(Files.readString(catalogue)).getAsJsonObject();
        for (JsonElement rank : root.getAsJsonArray("ranks")) {
            // Only the rank with id 103 gets style 9; every other rank keeps its style.
            if (rank.getAsJsonObject().get("id").getAsInt() == 103) rank.getAsJsonObject().addProperty("style", 9);
        }
        Files.writeString(catalogue, root.toString());
        server = TestSupport.startServer(data);

        BookStoreRankListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.bsr_item_recyclerview);
        waitFor("the ranks", 20, () -> list.getAdapter().getItemCount() > 0);
        List<String> texts = rowTexts(list);
        // Position 6 holds type 12 here, where showsServerRankSections sees 11.
        assertEquals(12, list.getAdapter().getItemViewType(6));
        assertTrue(texts.toString(), texts.containsAll(List.of("新书榜", "北境守灯人", "雾港旧事")));
    }

    @Test
    public void failedLoadThenTapOnErrorLoadsRanking() throws Exception {
        // A base the requests fail against, set before the activity starts, so its first load
        // fails.
        HostOverride.setBase("http://127.0.0.1:9");
        BookStoreRankListActivity activity = open();
        View error = activity.findViewById(R.id.view_no_content_layout);
        // The failed request clears its loading flag on its own thread, after it posts the error view.
        Field loading = BookStoreRankListActivity.class.getDeclaredField("loading");
        loading.setAccessible(true);
        // Both conditions are awaited, so the tap below finds the first request over.
        waitFor("the error view and the request's end", 20, () -> {
            try {
                return error.isShown() && !loading.getBoolean(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The error view shows the no-network text.
        assertEquals(activity.getString(R.string.error_no_network),
                ((TextView) activity.findViewById(R.id.view_no_content_error)).getText().toString());

        // The base goes back to the server before the tap, so the retry reaches it.
        HostOverride.setBase(server.baseUrl());
        error.performClick();
        RecyclerView list = activity.findViewById(R.id.bsr_item_recyclerview);
        // 9 is the row count of the full ranking in showsServerRankSections.
        waitFor("the ranks", 20, () -> list.getAdapter().getItemCount() == 9);
        assertTrue(!error.isShown());
    }

    private static BookStoreRankListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStoreRankListActivity.class);
        intent.putExtra("book_store_rank_rankid", "100");
        intent.putExtra("book_store_rank_title", "排行榜");
        intent.putExtra("book_store_rank_trace", "33");
        return Robolectric.buildActivity(BookStoreRankListActivity.class, intent).setup().get();
    }
}
