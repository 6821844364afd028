/*
 * Runs SearchActivity against one stub server shared by all tests of the class, started once and
 * stopped after the last. Each test builds a fresh activity through search. It then polls,
 * alternating a short real sleep with main-looper time, until the list shows what is expected or
 * the tries run out. The checks cover listed rows, the saved search history, the status filter and
 * a blank keyword.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Search against the stand-in catalogue: 长安 is in one book, which is listed and then the books
 * other searchers liked; 的 is in all five, of which two are still running (连载); a blank keyword
 * searches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    private static SearchActivity search(String keyword) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(keyword);
        activity.findViewById(R.id.search_button).performClick();
        return activity;
    }

    private static void idle() throws InterruptedException {
        // The real sleep lets work off the main thread finish; the 50 ms of looper time then runs
        // the callbacks it posted.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts of the views with this id in the list's rows, once the list shows expected. */
    private static List<String> rowTexts(SearchActivity activity, int id, List<String> expected) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.search_list);
        List<String> texts = new ArrayList<>();
        // Up to 200 tries, each about 20 ms of real time and 50 ms of looper time. The last read
        // is returned even without a match, so the caller's assertEquals shows what the list held.
        for (int i = 0; i < 200 && !texts.equals(expected); i++) {
            idle();
            texts.clear();
            // Only laid-out children are read, so rows scrolled out of the list are not counted;
            // rows without this id, such as headers, are skipped.
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView text = list.getChildAt(c).findViewById(id);
                if (text != null) texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void keywordListsMatchingBooksAndOpensDetail() throws Exception {
        SearchActivity activity = search("长安");

        assertEquals(List.of("长安月下"), rowTexts(activity, R.id.vh_search_result_title, List.of("长安月下")));
        List<String> tips = rowTexts(activity, R.id.vh_search_header_tip, List.of("搜索“长安”的用户也喜欢"));
        assertEquals(List.of("搜索“长安”的用户也喜欢"), tips);
        // The keyword is stored in the search history once it has been searched.
        assertEquals(List.of("长安"), SearchActivity.loadHistory(activity));

        ((RecyclerView) activity.findViewById(R.id.search_list)).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void filterNarrowsTheResults() throws Exception {
        SearchActivity activity = search("的");
        RecyclerView list = activity.findViewById(R.id.search_list);
        // The filter's choices come with an answer of their own.
        View filter = activity.findViewById(R.id.search_filtrate_view);
        // Waits for both answers: five books, and the filter's own 连载 option.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() != 5 || findText(filter, "连载") == null); i++) idle();
        assertEquals(5, list.getAdapter().getItemCount());

        activity.findViewById(R.id.search_filtrate_button).performClick();
        // findText searches only the filter view, which the button above has opened.
        View running = findText(filter, "连载");
        running.performClick();
        activity.findViewById(R.id.filtrate_view_group_sure).performClick();

        // Of the five books for 的, these two are the 连载 ones, and they keep the server's order.
        List<String> expected = List.of("雾港旧事", "北境守灯人");
        assertEquals(expected, rowTexts(activity, R.id.vh_search_result_title, expected));
    }

    @Test
    public void blankKeywordDoesNotSearch() throws Exception {
        SearchActivity activity = search("  ");
        // Ten idle rounds give any request time to answer before the checks.
        for (int i = 0; i < 10; i++) idle();

        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // A blank keyword leaves the result bar GONE, the history empty and the list without
        // items.
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_bar).getVisibility());
        assertTrue(SearchActivity.loadHistory(activity).isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.search_list)).getAdapter().getItemCount());
    }
}
