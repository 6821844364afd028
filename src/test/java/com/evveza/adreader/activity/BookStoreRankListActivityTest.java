package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.util.HostOverride;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
        server = StubServer.start(Path.of("stubs/server/data"));
        HostOverride.setBase(server.baseUrl());
    }

    @After
    public void stopServer() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void showsServerRankSections() {
        BookStoreRankListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.bsr_item_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        List<Integer> types = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
            list.scrollToPosition(i);
            idle();
            texts.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        // 人气榜 on its picture; 完本榜 under its title four a line; 新书榜 one coloured line a book
        assertEquals(List.of(16, 3, 9, 9, 9, 3, 11, 11, 100), types);
        assertTrue(texts.toString(), texts.containsAll(List.of("人气榜", "完本榜", "新书榜", "星河拾遗",
                "青石巷的猫", "北境守灯人")));
    }

    @Test
    public void failedLoadThenTapOnErrorLoadsRanking() {
        HostOverride.setBase("http://127.0.0.1:9");
        BookStoreRankListActivity activity = open();
        View error = activity.findViewById(R.id.view_no_content_layout);
        waitFor(error::isShown);
        assertEquals(activity.getString(R.string.error_no_network),
                ((TextView) activity.findViewById(R.id.view_no_content_error)).getText().toString());

        HostOverride.setBase(server.baseUrl());
        error.performClick();
        RecyclerView list = activity.findViewById(R.id.bsr_item_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertTrue(!error.isShown());
    }

    private static BookStoreRankListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStoreRankListActivity.class);
        intent.putExtra("book_store_rank_rankid", "100");
        intent.putExtra("book_store_rank_title", "排行榜");
        intent.putExtra("book_store_rank_trace", "33");
        return Robolectric.buildActivity(BookStoreRankListActivity.class, intent).setup().get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
