/*
 * Stores and reads the reading history through TaskDatabase, one row per book. Ordering is not
 * kept in storage: each read loads every row and sorts by lastReadTime in memory.
 */
package com.evveza.adreader.service.readHistory;

import android.content.Context;

import com.evveza.adreader.model.BookReadHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.landevex.TaskDatabase;

/**
 * The reading history: one row per book (the book id is the key), kept in TaskDatabase. Saving a
 * book again replaces its row, so the history holds each book's latest position.
 */
public class BookReadHistoryEngine {
    private final Context context;

    public BookReadHistoryEngine(Context context) {
        // Keeps only the application context, so an engine held past an Activity's life does not
        // keep that Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the entry, replacing the book's earlier entry.
     */
    public void save(BookReadHistoryItem item) {
        if (item == null) return;
        TaskDatabase.getInstance(context).insert(item);
    }

    /**
     * Every entry, the most recently read first.
     */
    public List<BookReadHistoryItem> getHistoryList() {
        final List<BookReadHistoryItem> list = new ArrayList<>();
        TaskDatabase.getInstance(context).loadAll(list, BookReadHistoryItem.class);
        // Compares right to left, which gives descending time. For example, times "5000", "3000"
        // and "x" sort as 5000, 3000, x, because x reads as 0. Collections.sort is stable, so
        // equal times keep their load order.
        Collections.sort(list, (left, right) ->
                Long.compare(readTime(right), readTime(left)));
        return list;
    }

    /**
     * The most recently read entry, or null when the history is empty.
     */
    public BookReadHistoryItem getLastReadItem() {
        final List<BookReadHistoryItem> list = getHistoryList();
        // Loads and sorts the whole history just to return its first entry.
        return list.isEmpty() ? null : list.get(0);
    }

    public void clearHistory() {
        // Loads every row first and then deletes them one by one; nothing is removed if loading
        // yields nothing.
        final List<BookReadHistoryItem> list = new ArrayList<>();
        TaskDatabase.getInstance(context).loadAll(list, BookReadHistoryItem.class);
        for (BookReadHistoryItem item : list) {
            TaskDatabase.getInstance(context).delete(item);
        }
    }

    /**
     * lastReadTime holds epoch milliseconds as text; a missing or broken value sorts last.
     */
    private static long readTime(BookReadHistoryItem item) {
        try {
            // A null or non-numeric value throws, and the catch turns it into 0.
            return Long.parseLong(item.getLastReadTime());
        } catch (Exception e) {
            return 0L;
        }
    }
}
