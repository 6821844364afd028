/*
 * Keeps the bookmarks of one book in a list read from BookCoverCache. Every add, removal or clear
 * writes the whole list back for that book id. Marks are identified by chapter index plus display
 * offset, and addMark ignores a pair already present.
 */
package app.reader.bookmark;

import android.content.Context;

import com.evveza.adreader.model.BookMarkItem;

import app.landevex.BookCoverCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarkEngine {
    private List<BookMarkItem> bookMarks;
    private int bookId;

    public MarkEngine(Context context, int id) {
        load(context, id);
    }

    public int getCount() {
        return bookMarks.size();
    }

    /**
     * Rebinds the engine to another book. A null result from the cache becomes an empty list, so
     * the other methods never see null.
     */
    public void load(Context context, int id) {
        bookId = id;
        bookMarks = BookCoverCache.loadBookMarks(context, bookId);
        if (bookMarks == null) bookMarks = new ArrayList<>();
    }

    public BookMarkItem getItem(int i) {
        return bookMarks.get(i);
    }

    public boolean hasMark(int chapter, int displayOffset) {
        return indexOfMark(chapter, displayOffset) >= 0;
    }

    /**
     * pos is the chapter index, c the progress and i the display offset. The book argument is
     * stored as the chapter name and chapter as the mark name.
     */
    public void addMark(Context context, String book, String chapter, int pos, int c, int i) {
        if (indexOfMark(pos, i) >= 0) return;
        BookMarkItem m = new BookMarkItem();
        m.setChapterName(book);
        m.setMarkName(chapter);
        m.setChapterIndex(pos);
        m.setProgress(c);
        m.setDisplayOffset(i);
        m.setCreateTime(new Date());
        bookMarks.add(m);
        BookCoverCache.saveBookMarks(context, bookId, bookMarks);
    }

    /**
     * Both the chapter index and the display offset must match; the first match wins.
     */
    private int indexOfMark(int pos, int c) {
        for (int k = 0; k < bookMarks.size(); k++) {
            BookMarkItem item = bookMarks.get(k);
            if (c != item.getDisplayOffset() || pos != item.getChapterIndex()) continue;
            return k;
        }
        return -1;
    }

    public void removeMark(Context context, int pos, int c) {
        int k = indexOfMark(pos, c);
        if (k >= 0) {
            bookMarks.remove(k);
            BookCoverCache.saveBookMarks(context, bookId, bookMarks);
        }
    }

    /**
     * An out-of-range index throws before anything is saved.
     */
    public void removeAt(Context context, int i) {
        bookMarks.remove(i);
        BookCoverCache.saveBookMarks(context, bookId, bookMarks);
    }

    public void clear(Context context) {
        bookMarks.clear();
        BookCoverCache.saveBookMarks(context, bookId, bookMarks);
    }
}
