/*
 * Hosts BookStoreFragment alone in a plain FragmentActivity, committed with commitNow so its view
 * exists as soon as setUp returns, and checks what the StubServer's channel data becomes on
 * screen. waitForChannelList walks the view tree with allViews to find the page list whose feed
 * has fully arrived. sectionBooks reads the book names from the rows that follow a rank-tab row.
 * Server answers are waited for with waitFor, and rows are bound by scrolling to them and idling
 * the main looper for 20 ms.
 */
package com.evveza.adreader.fragment;

import static com.evveza.adreader.TestSupport.rowTexts;
import static com.evveza.adreader.TestSupport.texts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;
import com.evveza.adreader.viewHolder.bookStore.HeaderThreeCategoryViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The store tab against the stand-in server: its channel tabs come from the server, the channel
 * shown first lays out the channel's modules, and a tab above a section switches the section's
 * books to that rank.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreFragmentTest {
    private StubServer server;
    private BookStoreFragment fragment;

    @Before
    public void openStoreTab() throws Exception {
        server = TestSupport.startServer();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = BookStoreFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void showsServerChannelsAndFirstChannelModules() {
        // The tabs arrive with the server's answer, so the test waits for the last one, "女生",
        // before reading them all.
        waitFor("the channel tabs", 20, () -> texts(fragment.getView()).contains("女生"));
        List<String> tabs = texts(fragment.getView().findViewById(R.id.magic_indicator));
        // The comparison is of a List, so the tabs must appear in exactly this order and with
        // nothing else.
        assertEquals(List.of("精选", "男生", "女生"), tabs);

        RecyclerView list = waitForChannelList();
        List<String> shown = rowTexts(list);
        // menu, section title with its rank tabs, a book of the section, "change a batch", specials
        assertTrue(shown.toString(), shown.containsAll(List.of("科幻", "主编推荐", "人气榜", "完本榜",
                "星河拾遗", "Show others", "热门分类")));
        List<Integer> types = new ArrayList<>();
        // The view types come from the adapter, so every position counts here, including rows that
        // are not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        // banner first; the feed (big picture, small picture, big banner) then the closing row last
        assertEquals(1, (int) types.get(0));
        assertTrue(types.toString(), types.containsAll(List.of(31, 30, 32)));
        assertEquals(50, (int) types.get(types.size() - 1));
    }

    @Test
    public void rankTabShowsThatRanksBooks() {
        RecyclerView list = waitForChannelList();
        // -1 means no rank-tab row was found; the loop stops at the first row of type 7.
        int tabRow = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && tabRow < 0; i++) {
            if (list.getAdapter().getItemViewType(i) == 7) tabRow = i;
        }
        assertTrue("the section shows its rank tabs", tabRow >= 0);
        // 人气榜 first: its books by readers
        assertEquals(List.of("星河拾遗", "长安月下", "雾港旧事"), sectionBooks(list, tabRow));

        // The lambda in waitFor needs an effectively final variable, and tabRow is reassigned
        // inside the loop, so its value is copied here.
        final int row = tabRow;
        // The holder of an unbound position is null, so the tab row is first scrolled to and
        // bound.
        list.scrollToPosition(row);
        idle();
        ((HeaderThreeCategoryViewHolder) list.findViewHolderForAdapterPosition(row)).itemView
                .findViewById(R.id.rank_two).performClick();
        // Switching the rank replaces only the third book, 雾港旧事 becoming 青石巷的猫, so the wait is on
        // that name.
        waitFor("the rank's books", 20, () -> sectionBooks(list, row).contains("青石巷的猫"));
        assertEquals(List.of("星河拾遗", "长安月下", "青石巷的猫"), sectionBooks(list, row));
    }

    /** The book names of the single-line rows right under the row at tabRow. */
    private static List<String> sectionBooks(RecyclerView list, int tabRow) {
        List<String> names = new ArrayList<>();
        // The loop stops at the first row whose type is not 10, so only the contiguous run of
        // single-line rows is taken as the section.
        for (int i = tabRow + 1; i < list.getAdapter().getItemCount() && list.getAdapter().getItemViewType(i) == 10; i++) {
            // Scrolling and idling binds the row, so findViewHolderForAdapterPosition does not
            // return null for a row that is far down the list.
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_book_name)).getText().toString());
        }
        return names;
    }

    /** The list of the channel shown (the one page of the pager that loaded), once its feed is in. */
    private RecyclerView waitForChannelList() {
        // A one-element array carries the result out, because the lambda cannot assign a local
        // variable.
        RecyclerView[] found = new RecyclerView[1];
        waitFor("the channel's feed", 20, () -> {
            for (View view : allViews(fragment.getView())) {
                // Several pager pages may use this id; only the one whose adapter already ends
                // with the closing row is taken.
                if (view.getId() != R.id.book_store_page_item_list) continue;
                RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
                // the feed is in once the closing row is
                if (adapter != null && adapter.getItemCount() > 0
                        && adapter.getItemViewType(adapter.getItemCount() - 1) == 50) {
                    found[0] = (RecyclerView) view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static List<View> allViews(View root) {
        List<View> views = new ArrayList<>();
        // A null root, such as a fragment with no view yet, gives an empty list instead of
        // throwing.
        if (root == null) return views;
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The recursion is depth-first and pre-order, so each parent comes before its
                // children in the list.
                views.addAll(allViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
