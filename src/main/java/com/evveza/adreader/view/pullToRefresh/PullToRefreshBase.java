/*
 * Wraps a scrolling view made by the subclass under a header whose height follows a downward drag.
 * onInterceptTouchEvent watches each gesture and claims it once the finger has moved down past the
 * touch slop while the inner view reports its top. From then on onTouchEvent sizes the header to
 * half the finger's travel. On a release past the header height it holds the header open and calls
 * the listener. The refreshing flag, set there and cleared by onRefreshComplete, stops new
 * gestures from being claimed in the meantime.
 */
package com.evveza.adreader.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one scrolling view (made by the subclass) that refreshes when the user
 * pulls it down from its top: a header opens as the finger moves, and releasing it past its full
 * height calls the OnRefreshListener. The header stays open until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    protected T mRefreshableView;

    private final TextView headerView;
    /**
     * Full open height, 56dp converted to pixels (for example 112 px on a density-2 screen). It is
     * the release threshold, and twice it caps how far the header can stretch.
     */
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    /**
     * Finger y at ACTION_DOWN: the origin for both the slop check and the pull distance.
     */
    private float initialY;
    private boolean isBeingDragged;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // The header goes first in the vertical layout and starts at height 0, so it stays hidden
        // until a drag gives it height.
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // This runs inside the base constructor, so a subclass's implementation runs before that
        // subclass's own field initializers and must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // The attributes (and so the id) of this layout were handed to the inner view as well;
        // only the outer layout keeps the id.
        mRefreshableView.setId(View.NO_ID);
        // Height 0 with weight 1 lets the inner view take all the space the header leaves.
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Makes the scrolling view this layout wraps.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the view is scrolled to its end. Pulls from the end do not refresh here.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * True when the view is scrolled to its top, so a downward pull starts a refresh.
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Closes the header after a refresh; harmless when no refresh is running.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh shows, no gesture is claimed, so the inner view scrolls normally and the
        // header keeps its open height.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop counts, and only when the subclass reports
                // its top. Once this returns true, the child gets a cancel and the rest of the
                // gesture goes to onTouchEvent.
                if (!isBeingDragged && event.getY() - initialY > touchSlop && isReadyForPullStart()) {
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events arrive here without a drag when no child consumed them; the layout's default
        // handling applies.
        if (!isBeingDragged) {
            return super.onTouchEvent(event);
        }
        // Half the finger travel, never negative: a finger 200 px below initialY gives 100, and
        // one above initialY gives 0.
        int pulled = (int) Math.max(0, (event.getY() - initialY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The stretch is capped at twice the full height. The label switches at the same
                // threshold that the release test below uses.
                setHeaderHeight(Math.min(pulled, headerHeight * 2));
                headerView.setText(pulled >= headerHeight ? "释放刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                // A refresh needs a real ACTION_UP past the threshold and a listener; a cancel, a
                // short pull or no listener all close the header. With a 112 px threshold,
                // releasing 240 px below the start gives 120, so the header snaps to 112 and the
                // listener runs.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight
                        && onRefreshListener != null) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    headerView.setText("正在刷新…");
                    onRefreshListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        // Other actions during a drag, such as extra pointers, are consumed so they never reach
        // the default handling.
        return true;
    }

    private void setHeaderHeight(int height) {
        // Changing the height in place and setting the params again is what makes the layout
        // measure the header anew.
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }
}
