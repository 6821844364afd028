/*
 * A grid layout manager that catches index errors thrown while children are laid out and turns off
 * predictive item animations; everything else is plain GridLayoutManager behaviour.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout for lists whose data may change between a notify and the next layout (the shelf is
 * filled from background work). RecyclerView then throws IndexOutOfBoundsException ("Inconsistency
 * detected") during layout; this layout logs it and lets the next pass lay out the current data
 * instead of crashing the app.
 */
public class YYGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "YYGridLayoutManager";

    /**
     * All four arguments go straight to GridLayoutManager; for a vertical grid, spanCount is the
     * number of columns.
     */
    public YYGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught here; any other exception from the layout still
        // reaches the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: data changed during layout", e);
        }
    }

    /**
     * Predictive animations need a consistent old and new data set, which a list changed from
     * background work cannot promise.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
