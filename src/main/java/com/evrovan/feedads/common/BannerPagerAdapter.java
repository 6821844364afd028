/*
 * Runs a looping, auto-advancing banner in a ViewPager, with one view per item built by the
 * subclass's createPageView. With more than one item, copies of the last and first items pad the
 * two ends. When a swipe settles on a copy, onPageScrollStateChanged jumps without animation to
 * the matching real page, using the index that onPageSelected stored. A main-thread task moves one
 * page every intervalMs until pause is called.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BannerPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    protected ArrayList<View> pageViews;

    protected int position = 0;

    protected Context context;

    protected ViewPager viewPager;

    /**
     * Pads the caller's list in place: [A, B, C] becomes [C, A, B, C, A], giving five pages, and
     * the pager opens on index 1, the real A.
     */
    public BannerPagerAdapter(Context context, ArrayList<T> infos, ViewPager viewPager) {
        this.context = context;
        this.pageViews = new ArrayList<>();
        if (infos.size() > 1) {
            infos.add(0, infos.get(infos.size() - 1));
            infos.add(infos.get(1));
        }
        for (T t : infos) {
            pageViews.add(createPageView(t));
        }
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1, false);

        // handler and autoScrollTask are field initializers, so they exist before this first post.
        handler.postDelayed(autoScrollTask, intervalMs);
    }

    Handler handler = new Handler(Looper.getMainLooper());

    int intervalMs = 3000;
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            int current = viewPager.getCurrentItem();
            current += 1;
            // With five pages, the move from 3 to 4 lands on the copy of A and the idle jump
            // resets it to 1; this wrap applies only when the pager already sits on the last
            // index.
            if (current >= pageViews.size()) {
                current = 1;
            }
            System.out.println(current);
            viewPager.setCurrentItem(current);
            // Each tick schedules the next one; a paused tick returns before reaching this, so
            // auto-scrolling stops for good.
            handler.postDelayed(this, intervalMs);
        }
    };
    boolean paused;

    public void pause() {
        paused = true;
    }

    /**
     * 创建每个item的视图
     */
    protected abstract View createPageView(T t);

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (position == 0) {
                    // Idle on index 0, the copy of the last item, jumps to size - 2, the real last
                    // item.
                    viewPager.setCurrentItem(pageViews.size() - 2, false);

                } else if (position == pageViews.size() - 1) {
                    viewPager.setCurrentItem(1, false);

                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

}
