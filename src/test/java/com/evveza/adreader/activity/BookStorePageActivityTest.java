/*
 * A Robolectric test that opens BookStorePageActivity for channel 11 against a StubServer started
 * and stopped around each test. It waits for the title and for the feed's last row, then checks
 * which book titles the rows show and how often one appears.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.TestSupport.rowTexts;
import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void showsOneChannelWithItsTitleAndBooks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStorePageActivity.class);
        // The channel id and trace go in as extras under the activity's own keys; channel 11's
        // data is what the assertions expect.
        intent.putExtra(BookStorePageActivity.PAGE_CHANNEL_ID, 11);
        intent.putExtra(BookStorePageActivity.PAGE_TRACE, "33");
        BookStorePageActivity activity = Robolectric.buildActivity(BookStorePageActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.top_tool_bar_text);
        // The 20 ms step moves the looper clock each round, so the page's delayed posts can run.
        waitFor("the title", 20, () -> "科幻".contentEquals(title.getText()));
        waitFor("the feed", 20, () -> {
            RecyclerView list = activity.findViewById(R.id.book_store_page_item_list);
            // The feed counts as loaded only once the adapter's last row has view type 50.
            return list != null && list.getAdapter().getItemCount() > 0
                    && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 50;
        });
        RecyclerView list = activity.findViewById(R.id.book_store_page_item_list);
        List<String> texts = rowTexts(list);
        // rowTexts scrolls each row into view, so books far down the feed are counted too.
        assertTrue(texts.toString(), texts.containsAll(List.of("星海之外的故事", "星河拾遗")));
        // only the category's book: 星河拾遗 in the section and once in the feed
        assertEquals(texts.toString(), 2, texts.stream().filter("星河拾遗"::equals).count());
    }
}
