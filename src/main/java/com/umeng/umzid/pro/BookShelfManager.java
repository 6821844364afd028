/*
 * Works on the items held by BookShelfStore rather than on copies, so a change made here is seen
 * by the shelf at once. save writes the item straight to TaskDatabase without reordering the
 * shelf. needsChapterListRefresh compares the server's isFee, mapped through getFeeStateValue,
 * with the state ReadSettingHelper stored.
 */
package com.umeng.umzid.pro;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;

import app.landevex.TaskDatabase;

/**
 * What the chapter downloads need from the shelf (BookShelfStore): a book's item, its chapter count, its
 * reading position, and whether its fee state changed since the chapter list was fetched.
 */
public class BookShelfManager {
    /**
     * Fee states as stored per book by ReadSettingHelper; 0 means not reported yet.
     */
    private static final int FEE_STATE_FREE = 1;
    /**
     * FEE_STATE_FREE and FEE_STATE_FEE are the only two values getFeeStateValue produces.
     */
    private static final int FEE_STATE_FEE = 2;

    private static volatile BookShelfManager instance;

    public static BookShelfManager getInstance() {
        if (instance == null) {
            synchronized (BookShelfManager.class) {
                if (instance == null) {
                    instance = new BookShelfManager();
                }
            }
        }
        return instance;
    }

    /**
     * The shelf's own item of the book (no copy), or null when the book is not on the shelf.
     */
    public BookShelfItem getBookShelfItem(int bookId) {
        // getRenderObjects returns a new list, but its rows and items are the shelf's own; the
        // walk is linear and stops at the first match.
        for (BookShelfRenderObject object : BookShelfStore.getInstance().getRenderObjects()) {
            if (object.bookShelfItem != null && object.bookShelfItem.getBookId() == bookId) {
                return object.bookShelfItem;
            }
        }
        return null;
    }

    /**
     * The stored fee state for the server's isFee (1: the book has paid chapters).
     */
    public int getFeeStateValue(int isFee) {
        // Any isFee other than 1, such as 0, maps to the free state.
        return isFee == 1 ? FEE_STATE_FEE : FEE_STATE_FREE;
    }

    /**
     * True when the server's isFee differs from the fee state stored with the last chapter list
     * (or none was stored): the list, with its VIP marks, must be fetched again.
     */
    public boolean needsChapterListRefresh(int bookId, int isFee) {
        // Stored 0 (never reported) against isFee 0, which maps to 1, asks for a refresh; stored 2
        // against isFee 1 does not.
        return ReadSettingHelper.getFeeState(bookId) != getFeeStateValue(isFee);
    }

    public void updateChapterCount(int bookId, int chapterCount) {
        BookShelfItem item = getBookShelfItem(bookId);
        // Skips books off the shelf, non-positive counts and an unchanged count, so nothing is
        // written needlessly.
        if (item == null || chapterCount <= 0 || item.getChapterCount() == chapterCount) {
            return;
        }
        item.setChapterCount(chapterCount);
        save(item);
    }

    /**
     * Moves the book's position: offsetType 1 sets the reading position, 2 the listening one.
     */
    public void updateReadPosition(int bookId, int chapterId, int offsetType, int offset) {
        BookShelfItem item = getBookShelfItem(bookId);
        if (item == null) {
            return;
        }
        // Any offsetType other than 2 moves the reading position, but the value is still stored as
        // given.
        if (offsetType == 2) {
            item.setListenChapterIndex(chapterId);
            item.setListenOffset(offset);
        } else {
            item.setChapterIndex(chapterId);
            item.setDisplayOffset(offset);
        }
        item.setOffsetType(offsetType);
        save(item);
    }

    private void save(BookShelfItem item) {
        EvveZaApplication app = EvveZaApplication.getInstance();
        // Without the application instance the change stays in memory only.
        if (app != null) {
            TaskDatabase.getInstance(app).insert(item);
        }
    }
}
