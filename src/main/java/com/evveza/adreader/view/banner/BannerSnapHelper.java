/*
 * Pairs a pager snap helper with a scroll listener, so subclasses learn which page view the banner
 * settled on each time scrolling goes idle.
 */
package com.evveza.adreader.view.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the banner to one page after a fling or a drag and tells onSnapped which page view it
 * rests on, each time the banner comes to rest (also after an automatic page turn).
 */
public abstract class BannerSnapHelper extends PagerSnapHelper {

    public BannerSnapHelper(RecyclerView recyclerView) {
        // Attaching happens in the constructor, so callbacks start as soon as the object is built;
        // the shown code never removes the listener from the RecyclerView.
        attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                // Only the idle state is handled; without a layout manager there is nothing to
                // find a snap view in.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || view.getLayoutManager() == null) {
                    return;
                }
                View snapView = findSnapView(view.getLayoutManager());
                // findSnapView can return null, for example when no children are laid out, and
                // then onSnapped is skipped.
                if (snapView != null) {
                    onSnapped(snapView);
                }
            }
        });
    }

    protected abstract void onSnapped(View selectedView);
}
