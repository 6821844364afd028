/*
 * Wraps a horizontal RecyclerView that has a pager snap helper, and drives it with a Runnable that
 * reposts itself. setAdapter, setDelayTime, refresh and the attach callback all go through
 * restart, which drops any pending turn and schedules a new one only while attached, so at most
 * one turn is queued at a time. Detaching cancels the queued turn.
 */
package com.evveza.adreader.view.banner2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal banner of pages from a RecyclerView adapter: one page at a time, turning to the
 * next page every delay time while it is on screen, from the last page back to the first.
 */
public class Banner extends FrameLayout {

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private long delayTime = 3000;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; it gates both the scheduling and
     * the turn itself.
     */
    private boolean attached;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = pager.getAdapter();
            // With fewer than two pages there is nothing to turn to, so the runnable stops
            // reposting itself until restart runs again.
            if (!attached || adapter == null || adapter.getItemCount() < 2) {
                return;
            }
            // A page caught mid-scroll is not completely visible, so the first partly visible
            // position is used instead.
            int current = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (current == RecyclerView.NO_POSITION) {
                current = layoutManager.findFirstVisibleItemPosition();
            }
            // The modulo wraps around: with 5 pages and current 4, (4 + 1) % 5 = 0 scrolls back to
            // the first page, and a current of NO_POSITION (-1) also gives 0.
            pager.smoothScrollToPosition((current + 1) % adapter.getItemCount());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
        restart();
    }

    /**
     * Time between two page turns, in milliseconds.
     */
    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        restart();
    }

    /**
     * Shows the adapter's data anew from the first page.
     */
    public void refresh() {
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pager.scrollToPosition(0);
        restart();
    }

    private void restart() {
        // Removing first keeps back-to-back calls, such as setAdapter then setDelayTime, from
        // starting several turn loops.
        removeCallbacks(turnPage);
        if (attached) {
            postDelayed(turnPage, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
