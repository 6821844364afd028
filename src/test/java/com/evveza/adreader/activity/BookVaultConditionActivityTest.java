package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.util.HostOverride;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * The vault filter against the stand-in server, whose data here has 44 more science-fiction
 * (category 11) books, every other one finished, so a filter has more than one page (20 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class BookVaultConditionActivityTest {

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path data = TMP.newFolder("data").toPath();
        Path from = Path.of("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        JsonObject catalogue = JsonParser.parseString(Files.readString(data.resolve("catalogue.json"))).getAsJsonObject();
        JsonArray books = catalogue.getAsJsonArray("books");
        for (int i = 0; i < 44; i++) {
            int id = 10000 + i * 100;
            JsonObject book = new JsonObject();
            book.addProperty("id", id);
            book.addProperty("name", (i % 2 == 0 ? "完本" : "连载") + i);
            book.addProperty("author", "作者" + i);
            book.addProperty("category", 11);
            book.addProperty("fullFlag", i % 2 == 0 ? 1 : 0);
            book.addProperty("readers", 1000 + i);
            book.addProperty("createTime", "2024-01-01 00:00:00");
            book.addProperty("updateTime", "2024-01-02 00:00:00");
            book.addProperty("intro", "简介");
            book.addProperty("recommend", "");
            books.add(book);
            Files.createDirectories(data.resolve("books/" + id));
            Files.writeString(data.resolve("books/" + id + "/1.txt"), "第一章\n正文");
        }
        Files.writeString(data.resolve("catalogue.json"), catalogue.toString());
        server = StubServer.start(data);
        HostOverride.setBase(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        HostOverride.setBase(null);
        server.stop();
    }

    @Test
    public void aConditionShowsOnlyMatchingBooksAndTheNextPage() {
        BookVaultConditionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_filtration_item_recyclerview);

        // The category's first page, most read first: 20 of its 45 books.
        waitUntil(() -> bookRows(list) == 20);
        List<String> names = bookNames(list);
        assertTrue(names.toString(), names.stream().allMatch(n -> n.startsWith("完本") || n.startsWith("连载")
                || n.equals("星河拾遗")));
        assertEquals("星河拾遗", names.get(0));

        // "完结": only the 23 finished books, the first 20 now, the other 3 on the next page.
        AtomicBoolean changed = new AtomicBoolean();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        radio(activity.findViewById(R.id.filtration_header_contain), "完结").performClick();
        waitUntil(() -> changed.get() && bookRows(list) == 20);
        names = bookNames(list);
        assertTrue(names.toString(), names.stream().noneMatch(n -> n.startsWith("连载")));

        pullUpAtTheEnd(list, activity.findViewById(R.id.activity_filtration_refreshLayout));
        waitUntil(() -> bookRows(list) == 23);
        names = bookNames(list);
        assertTrue(names.toString(), names.stream().noneMatch(n -> n.startsWith("连载")));
        assertEquals(23, new HashSet<>(names).size());
    }

    @Test
    public void pastTheLastPageTheListShowsItsEndTip() {
        BookVaultConditionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_filtration_item_recyclerview);
        waitUntil(() -> bookRows(list) == 20);

        // "500字以上": only the one long book; asking for more gets an empty page.
        radio(activity.findViewById(R.id.filtration_header_contain), "500字以上").performClick();
        waitUntil(() -> bookRows(list) == 1);
        pullUpAtTheEnd(list, activity.findViewById(R.id.activity_filtration_refreshLayout));
        waitUntil(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 100);

        // The list ends with the tip row, after the book.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(String.valueOf(last), last instanceof BottomTipsViewHolder);
        assertEquals(List.of("星河拾遗"), bookNames(list));
    }

    private static BookVaultConditionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookVaultConditionActivity.class)
                .putExtra("book_vault_condition_key_second", "11")
                .putExtra("book_vault_condition_title", "科幻")
                .putExtra("book_vault_condition_trace", "");
        return Robolectric.buildActivity(BookVaultConditionActivity.class, intent).setup().get();
    }

    /** Scrolls the list to its end and drags it further up, as a user asks for more. */
    private static void pullUpAtTheEnd(RecyclerView list, SmartRefreshLayout refreshLayout) {
        waitUntil(() -> refreshLayout.getState() == RefreshState.None);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        int x = refreshLayout.getWidth() / 2;
        int y = refreshLayout.getHeight() * 3 / 4;
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    private static int bookRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += list.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        return rows;
    }

    /** The book names of the list's book rows, bound through its own adapter. */
    private static List<String> bookNames(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
                adapter.bindViewHolder(holder, i);
                names.add(((TextView) holder.itemView.findViewById(R.id.tv_book_name)).getText().toString());
            }
        }
        return names;
    }

    private static RadioButton radio(View view, String text) {
        if (view instanceof RadioButton && text.contentEquals(((RadioButton) view).getText())) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Lets the clock run too, so animations (the load-more footer's) get their frames.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
