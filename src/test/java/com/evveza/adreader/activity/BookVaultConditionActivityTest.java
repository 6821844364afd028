/*
 * Robolectric tests of BookVaultConditionActivity, the filter page for category 11, against one
 * StubServer shared by the whole class. startServer copies the data to a class-wide temporary
 * folder and adds 44 books, each with a first-chapter file. It starts the server before any test,
 * and stopServer ends it after all of them. Tests tap filter choices found by their text in the
 * header, pull up at the list's end to load another page, and count rows by view type. Adapter
 * observers tell when a filter's answer has replaced the list.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.findText;
import static com.evveza.adreader.TestSupport.texts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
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

import stubserver.StubServer;

/**
 * The vault filter against the stand-in server, whose data here has 44 more science-fiction
 * (category 11) books, every other one finished, so a filter has more than one page (20 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class BookVaultConditionActivityTest {

    /**
     * The folder is created before startServer and deleted after stopServer, so the copied data
     * lasts for the whole class.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path data = TestSupport.copyServerData(TMP.newFolder("data").toPath());
        JsonObject catalogue = JsonParser.parseString(Files.readString(data.resolve("catalogue.json"))).getAsJsonObject();
        JsonArray books = catalogue.getAsJsonArray("books");
        for (int i = 0; i < 44; i++) {
            // Ids step by 100 from 10000; for example, the last is 10000 + 43 * 100 = 14300.
            int id = 10000 + i * 100;
            JsonObject book = new JsonObject();
            book.addProperty("id", id);
            // An even i gives a finished book (fullFlag 1) with the finished prefix, and an odd i
            // gives an ongoing one. The 44 therefore split 22 and 22, and the assertions filter on
            // these prefixes.
            book.addProperty("name", (i % 2 == 0 ? "完本" : "连载") + i);
            book.addProperty("author", "作者" + i);
            book.addProperty("category", 11);
            book.addProperty("fullFlag", i % 2 == 0 ? 1 : 0);
            // Readers run from 1000 to 1043; the first-page check expects the category's existing
            // book above all of them.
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
        server = TestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void aConditionShowsOnlyMatchingBooksAndTheNextPage() {
        BookVaultConditionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_filtration_item_recyclerview);

        // The category's first page, most read first: 20 of its 45 books.
        waitFor("the first page", 20, () -> bookRows(list) == 20);
        List<String> names = bookNames(list);
        assertTrue(names.toString(), names.stream().allMatch(n -> n.startsWith("完本") || n.startsWith("连载")
                || n.equals("星河拾遗")));
        assertEquals("星河拾遗", names.get(0));

        // "完结": only the 23 finished books, the first 20 now, the other 3 on the next page.
        AtomicBoolean changed = new AtomicBoolean();
        // The observer flags a full data-set change. The wait below needs that as well as 20 rows,
        // because the old list already had 20.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        // The choice is found by its text inside the header container and clicked directly.
        findText(activity.findViewById(R.id.filtration_header_contain), "完结").performClick();
        waitFor("the finished books", 20, () -> changed.get() && bookRows(list) == 20);
        names = bookNames(list);
        assertTrue(names.toString(), names.stream().noneMatch(n -> n.startsWith("连载")));

        pullUpAtTheEnd(list, activity.findViewById(R.id.activity_filtration_refreshLayout));
        waitFor("the next page", 20, () -> bookRows(list) == 23);
        names = bookNames(list);
        assertTrue(names.toString(), names.stream().noneMatch(n -> n.startsWith("连载")));
        // The names must still form a set of 23, so the next page adds books and repeats none.
        assertEquals(23, new HashSet<>(names).size());
    }

    @Test
    public void pastTheLastPageTheListShowsItsEndTip() {
        BookVaultConditionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_filtration_item_recyclerview);
        waitFor("the first page", 20, () -> bookRows(list) == 20);

        // "500字以上": only the one long book; asking for more gets an empty page.
        findText(activity.findViewById(R.id.filtration_header_contain), "500字以上").performClick();
        waitFor("the long book", 20, () -> bookRows(list) == 1);
        pullUpAtTheEnd(list, activity.findViewById(R.id.activity_filtration_refreshLayout));
        // Type 100 in the last position is the end tip, which the holder check below confirms.
        waitFor("the end tip", 20, () -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 100);

        // The list ends with the tip row, after the book.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 100 ms, so the scroll's layout pass has run before the holder is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(String.valueOf(last), last instanceof BottomTipsViewHolder);
        // bookNames skips the tip row, leaving only the one book.
        assertEquals(List.of("星河拾遗"), bookNames(list));
    }

    @Test
    public void oneFilterBarAndNoStaleRowAfterAnEmptyFilter() {
        BookVaultConditionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_filtration_item_recyclerview);
        waitFor("the first page", 20, () -> bookRows(list) == 20);
        // The bar on top covers the list's own header row, so one filter bar shows.
        int[] bar = new int[2];
        int[] row = new int[2];
        activity.findViewById(R.id.filtration_header_contain).getLocationOnScreen(bar);
        list.findViewHolderForAdapterPosition(0).itemView.getLocationOnScreen(row);
        // The same top y on screen means the bar sits exactly over the list's first row.
        assertEquals(row[1], bar[1]);

        choose(activity, list, "500字以上");
        choose(activity, list, "连载");
        // Each choose waits for the adapter's change, so every assertion sees the answer to its
        // own choice.
        assertEquals(List.of("Nothing here yet"), texts(activity.findViewById(R.id.filtration_no_content)));
        choose(activity, list, "完结");
        assertEquals(List.of("星河拾遗"), bookNames(list));
        choose(activity, list, "500字以下");
        // Once a choice has books again, the list starts with a type 0 row.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(20, bookRows(list));
        assertFalse(bookNames(list).contains("星河拾遗"));
    }

    @Test
    public void aFilterWhoseLoadFailedLoadsItsFirstPageOnRetry() {
        BookVaultConditionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_filtration_item_recyclerview);
        waitFor("the first page", 20, () -> bookRows(list) == 20);

        // "完结" while the server cannot be reached: the error row ends the old list.
        HostOverride.setBase("http://127.0.0.1:9");
        findText(activity.findViewById(R.id.filtration_header_contain), "完结").performClick();
        RecyclerView.Adapter adapter = list.getAdapter();
        // The wait checks only the last row's type, since the old rows are kept above it.
        waitFor("the error row", 20, () -> adapter.getItemViewType(adapter.getItemCount() - 1) == 101);
        HostOverride.setBase(server.baseUrl());

        // A tap on it loads the finished books' first page, in place of the old list.
        AtomicBoolean changed = new AtomicBoolean();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        // The error row is scrolled into view and laid out, so a holder exists to click.
        list.scrollToPosition(adapter.getItemCount() - 1);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        // The observer registered before the tap tells when the retried answer has replaced the
        // list.
        waitFor("the retried load", 20, changed::get);
        List<String> names = bookNames(list);
        assertTrue(names.toString(), names.stream().noneMatch(n -> n.startsWith("连载")));
        // Exactly 20 names: the first page alone, with none of the old rows left.
        assertEquals(20, names.size());
    }

    /** Taps the filter choice and waits for the list it brings. */
    private static void choose(BookVaultConditionActivity activity, RecyclerView list, String choice) {
        // A fresh flag and observer each call, removed afterwards, so an earlier choice's change
        // cannot satisfy this wait.
        AtomicBoolean changed = new AtomicBoolean();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        findText(activity.findViewById(R.id.filtration_header_contain), choice).performClick();
        waitFor(choice, 20, changed::get);
        list.getAdapter().unregisterAdapterDataObserver(observer);
    }

    private static BookVaultConditionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookVaultConditionActivity.class)
                .putExtra("book_vault_condition_key_second", "11")
                .putExtra("book_vault_condition_title", "科幻")
                .putExtra("book_vault_condition_trace", "");
        // Category 11 and its title go in as string extras under the activity's keys.
        return Robolectric.buildActivity(BookVaultConditionActivity.class, intent).setup().get();
    }

    /** Scrolls the list to its end and drags it further up, as a user asks for more. */
    private static void pullUpAtTheEnd(RecyclerView list, SmartRefreshLayout refreshLayout) {
        // Waits for the None state so the drag starts from rest.
        waitFor("the list at rest", 20, () -> refreshLayout.getState() == RefreshState.None);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // The gesture starts mid-width at three quarters of the height and moves up 20 px every 10
        // ms for ten steps. On a 400 px tall layout it runs from y 300 to 100, a 200 px pull that
        // ends with ACTION_UP at t + 110.
        int x = refreshLayout.getWidth() / 2;
        int y = refreshLayout.getHeight() * 3 / 4;
        // Events use the current uptime so their times follow the looper's clock.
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
            // Only type 1 positions, the book rows, count; every other type adds nothing.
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
                // A new holder is created and bound for each book row outside the list's own
                // layout. Names therefore come from every position, whether shown or not.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
                adapter.bindViewHolder(holder, i);
                names.add(((TextView) holder.itemView.findViewById(R.id.tv_book_name)).getText().toString());
            }
        }
        return names;
    }
}
