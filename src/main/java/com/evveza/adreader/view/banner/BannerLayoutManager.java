/*
 * Lays out banner pages in a single row and slows programmatic smooth scrolls to a tunable speed,
 * with item prefetch turned off in every constructor.
 */
package com.evveza.adreader.view.banner;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public class BannerLayoutManager extends LinearLayoutManager {
    private float smoothScrollDp = 80;

    public BannerLayoutManager(Context context) {
        this(context, HORIZONTAL, false);
        setItemPrefetchEnabled(false);
    }

    public BannerLayoutManager(Context context, int orientation, float smoothDp) {
        this(context, orientation, false, smoothDp);
        setItemPrefetchEnabled(false);
    }

    public BannerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setItemPrefetchEnabled(false);
    }

    public BannerLayoutManager(Context context, int orientation, boolean reverseLayout, float smoothDp) {
        super(context, orientation, reverseLayout);
        // Values of 10 or less are ignored and the default of 80 stays.
        if (smoothDp > 10) smoothScrollDp = smoothDp;
        setItemPrefetchEnabled(false);
    }

    /**
     * Items without their own layout params fill the pager in both directions.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        //设置item的默认尺寸
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        //重写平滑滚动
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // Returns milliseconds per pixel: 80 at 480 dpi gives 1/6 ms, so a linear 1080 px
            // scroll takes about 180 ms; a larger smoothDp means a slower scroll.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return smoothScrollDp / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
