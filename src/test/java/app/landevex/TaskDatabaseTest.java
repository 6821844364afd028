/*
 * Exercises TaskDatabase insert, update, delete and loadAll on two row classes. Reading history
 * uses the book id as its key, while unlock ranges get generated ids of their own. The instance is
 * shared by the whole process, so the tests use book ids 910001 to 910003 and cut loadAll's full
 * table down to their own book before asserting.
 */
package app.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.SuperUnlockRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The table-per-class store with the app's own rows. The database is one per process, so each test
 * uses ids of its own and removes its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {

    /**
     * getInstance gives one database per process, so rows left by another test stay visible unless
     * deleted.
     */
    private final TaskDatabase db = TaskDatabase.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void historyRowInsertUpdateDeleteRoundTrip() {
        BookReadHistoryItem item = history(910001, 3);
        // insert returns a positive value when the row is written.
        assertTrue(db.insert(item) > 0);
        db.insert(history(910001, 5)); // the book id is the key: the newer entry replaces the row
        assertEquals(5, historyRows(910001).get(0).getChapterIndex());
        assertEquals(1, historyRows(910001).size());

        item.setChapterIndex(7);
        // The row is matched by book id, although it now holds chapter 5, and update returns the
        // count of rows changed: 1.
        assertEquals(1, db.update(item));
        BookReadHistoryItem read = historyRows(910001).get(0);
        assertEquals(7, read.getChapterIndex());
        // The book name set by history() survives the update untouched.
        assertEquals("Book 910001", read.getBookName());

        assertEquals(1, db.delete(item));
        assertTrue(historyRows(910001).isEmpty());
    }

    @Test
    public void updateOfMissingRowWritesNothing() {
        // No row exists for 910002, so update returns 0 and does not insert one.
        assertEquals(0, db.update(history(910002, 1)));
        assertTrue(historyRows(910002).isEmpty());
    }

    @Test
    public void unlockRangesGetOwnIdsAndDeleteRemovesOnlyItsRow() {
        SuperUnlockRange first = new SuperUnlockRange(910003, 1, 5);
        SuperUnlockRange second = new SuperUnlockRange(910003, 6, 9);
        db.insert(first);
        db.insert(second);
        // insert writes the generated id back into each object, which is why two ranges for the
        // same book get different ids.
        assertTrue(first.getId() > 0);
        assertNotEquals(first.getId(), second.getId());

        // delete goes by the range's id, so only the first of the two rows for 910003 is removed.
        assertEquals(1, db.delete(first));
        List<SuperUnlockRange> left = rangeRows(910003);
        assertEquals(1, left.size());
        assertEquals(second.getId(), left.get(0).getId());
        assertEquals(6, left.get(0).getStartChapterId());
        assertEquals(9, left.get(0).getEndChapterId());
        // The second row is removed too, so nothing for 910003 is left for later tests in this
        // process.
        db.delete(second);
        assertTrue(rangeRows(910003).isEmpty());
    }

    private static BookReadHistoryItem history(int bookId, int chapterIndex) {
        BookReadHistoryItem item = new BookReadHistoryItem();
        item.setBookId(bookId);
        item.setBookName("Book " + bookId);
        item.setChapterIndex(chapterIndex);
        return item;
    }

    private List<BookReadHistoryItem> historyRows(int bookId) {
        List<BookReadHistoryItem> all = new ArrayList<>();
        db.loadAll(all, BookReadHistoryItem.class);
        // loadAll fills the list with every row of the class's table, and rows of other books are
        // dropped here.
        all.removeIf(row -> row.getBookId() != bookId);
        return all;
    }

    private List<SuperUnlockRange> rangeRows(int bookId) {
        List<SuperUnlockRange> all = new ArrayList<>();
        db.loadAll(all, SuperUnlockRange.class);
        all.removeIf(row -> row.getBookId() != bookId);
        return all;
    }
}
