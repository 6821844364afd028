package com.evveza.adreader.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off through setScrollable.
 */
public class AutoViewPager extends ViewPager {

    private boolean scrollable = true;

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

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
