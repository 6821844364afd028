/*
 * Records a "show" exposure event through BiEventRecorder for book ids in a ranked list, tagged
 * with the trace given at construction. checkBook reports only ids that addBook has not yet put
 * into the set, and clearBookSet empties the set so every id can be reported again. The class also
 * holds the list's first visible position, visible count and total count, which it only stores.
 */
package com.evveza.adreader.model;

import com.umeng.umzid.pro.BiEventRecorder;

import java.util.HashSet;
import java.util.Set;

public class RankListVisibleBooks {

    private static final String TAG = "RankListVisibleBooks";

    private String mTrace; // 产生的trace

    /**
     * All three scroll values start at -1, meaning no value has been set yet.
     */
    private int firstVisibleItem = -1;
    private int visibleItemCount = -1;
    private int totalItemCount = -1;

    // 已经曝光的书籍id
    private Set<Integer> bookSet = new HashSet<>();

    public RankListVisibleBooks(String trace) {
        mTrace = trace;
    }

    /**
     * 添加bookId
     */
    public void addBook(int bookId) {
        // The set is rebuilt here if it is null, so adding never throws on a missing set.
        if (bookSet == null) {
            bookSet = new HashSet<>();
        }
        bookSet.add(bookId);
    }

    /**
     * 检查bookId, 没有的话就上报曝光
     */
    public void checkBook(int bookId) {
        if (bookSet == null) {
            bookSet = new HashSet<>();
        }
        // Only ids already passed to addBook are skipped; calling checkBook does not add the id,
        // so repeated calls for an unadded id record the event each time.
        if (!bookSet.contains(bookId)) {
            // 33-8-2
            BiEventRecorder.getInstance().record("33-8-2", "show", BiEventRecorder.getInstance().itemParams(
                    bookId, mTrace, ""));
        }
    }

    /**
     * 清空书籍id列表
     */
    public void clearBookSet() {
        if (bookSet == null) {
            bookSet = new HashSet<>();
        }
        try {
            bookSet.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

}
