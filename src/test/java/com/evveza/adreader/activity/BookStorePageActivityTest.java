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
 * A store secondary page against the stand-in server: the page of a category (what a menu entry
 * opens) with its title, its section and its feed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStorePageActivityTest {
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
    public void showsOneChannelWithItsTitleAndBooks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStorePageActivity.class);
        intent.putExtra(BookStorePageActivity.PAGE_CHANNEL_ID, 11);
        intent.putExtra(BookStorePageActivity.PAGE_TRACE, "33");
        BookStorePageActivity activity = Robolectric.buildActivity(BookStorePageActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.top_tool_bar_text);
        waitFor(() -> "科幻".contentEquals(title.getText()));
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.book_store_page_item_list);
            return list != null && list.getAdapter().getItemCount() > 0
                    && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 50;
        });
        RecyclerView list = activity.findViewById(R.id.book_store_page_item_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            texts.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("星海之外的故事", "星河拾遗")));
        // only the category's book: 星河拾遗 in the section and once in the feed
        assertEquals(texts.toString(), 2, texts.stream().filter("星河拾遗"::equals).count());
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
