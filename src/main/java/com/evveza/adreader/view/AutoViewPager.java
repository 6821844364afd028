package com.evveza.adreader.view;

import android.content.Context;
import android.database.DataSetObserver;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off through setScrollable.
 */
public class AutoViewPager extends ViewPager {

    private boolean scrollable = true;
    // Page to select once the adapter holds it; -1 when none is pending.
    private int defaultItem = -1;
    // Registered after the pager's own observer, so it runs once the pager knows the new count.
    private final DataSetObserver defaultItemObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            PagerAdapter adapter = getAdapter();
            if (defaultItem >= 0 && adapter != null && defaultItem < adapter.getCount()) {
                int item = defaultItem;
                defaultItem = -1;
                setCurrentItem(item, false);
            }
        }
    };

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScrollable() {
        return this.scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrollable is false, super is never called, so the pager never takes a gesture
        // away from its children.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(defaultItemObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(defaultItemObserver);
        }
    }

    /**
     * Names the page to show first: it is selected, without animation, at the adapter's next
     * notifyDataSetChanged that gives it that many pages. Call it before notifying the adapter.
     */
    public void setDefaultItem(int item) {
        defaultItem = item;
    }
}
