package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreaderwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryActivityTest {

    @Test
    public void bookReadLastComesFirstAndClearingEmptiesTheHistory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BookReadHistoryEngine engine = new BookReadHistoryEngine(app);
        // Read 1000, then 2000, then 1000 again, as the reader saves each position.
        engine.save(new BookReadHistoryItem(shelfItem(1000, "星河拾遗")));
        Thread.sleep(5);
        engine.save(new BookReadHistoryItem(shelfItem(2000, "Second")));
        Thread.sleep(5);
        engine.save(new BookReadHistoryItem(shelfItem(1000, "星河拾遗")));

        ReadHistoryActivity activity = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_cloudy_bookshelf_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1000, ((BookReadHistoryItem) list.getAdapter().getItem(0)).getBookId());

        activity.findViewById(R.id.tv_clear_history).performClick();

        assertEquals(0, list.getAdapter().getCount());
        assertTrue(engine.getHistoryList().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_default).getVisibility());
    }

    private static BookShelfItem shelfItem(int bookId, String name) {
        BookShelfItem item = new BookShelfItem();
        item.setBookId(bookId);
        item.setBookName(name);
        item.setChapterIndex(bookId + 2);
        return item;
    }
}
