/*
 * Keeps a vertical stack: the holder's header at index 0, hidden by a negative top margin, then
 * the content weighted to fill, then an optional footer. onInterceptTouchEvent claims a downward
 * drag when the content is at its top. onTouchEvent then slides the header by changing its margin
 * and moves state from IDLE to PULL_DOWN to RELEASE_REFRESH, and letting go in RELEASE_REFRESH
 * begins REFRESHING. Loading more starts from an upward drag at the content's end or from a list
 * scroll settling there, and loadingMore keeps it to one load at a time.
 */
package com.evveza.adreader.view.RefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Wraps one scrolling content view (the layout's only child in XML). Pulling the content down past
 * the header's height and letting go starts a refresh; scrolling or swiping up at the content's
 * end starts loading more. The delegate does the work and ends each with endRefreshing or
 * endLoadingMore.
 */
public class RefreshLayout extends LinearLayout {

    public interface RefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(RefreshLayout layout);

        /**
         * Returns false when no loading was started; the layout then hides its loading footer.
         */
        boolean onBGARefreshLayoutBeginLoadingMore(RefreshLayout layout);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_RELEASE_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private RefreshLayoutDelegate delegate;
    private DefaultRefreshViewHolder viewHolder;
    private View headerView;
    private View footerView;
    private View contentView;
    private int headerHeight;
    private int state = STATE_IDLE;
    private boolean loadingMore;
    /**
     * -1 means no gesture is in progress: it is set on down and cleared on up or cancel, and moves
     * are ignored while it is negative.
     */
    private float downY = -1;
    private final int touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Smallest finger travel, in pixels, that counts as a drag in either direction here.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Counts only the inflated children, so the header and footer must be added afterwards
        // through setRefreshViewHolder.
        if (getChildCount() != 1) {
            throw new IllegalStateException("RefreshLayout holds exactly one content view");
        }
        contentView = getChildAt(0);
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        // Height 0 with weight 1 gives the content all the height the header and footer leave
        // over.
        params.height = 0;
        params.weight = 1;
        contentView.setLayoutParams(params);
        if (contentView instanceof AbsListView) {
            ((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && isContentAtEnd()) {
                        beginLoadingMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    public void setDelegate(RefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Puts the holder's header above the content, hidden until pulled, and its footer below it.
     */
    public void setRefreshViewHolder(DefaultRefreshViewHolder holder) {
        if (headerView != null) {
            removeView(headerView);
        }
        if (footerView != null) {
            removeView(footerView);
            footerView = null;
        }
        viewHolder = holder;
        headerView = holder.getRefreshHeaderView();
        // Measured unconstrained to learn its natural height before any layout pass.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A margin of minus its own height puts the header just above the content, out of view: a
        // height of 90 gives -90.
        headerParams.topMargin = -headerHeight;
        addView(headerView, 0, headerParams);
        if (holder.isLoadingMoreEnabled()) {
            footerView = holder.getLoadMoreFooterView();
            footerView.setVisibility(GONE);
            addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void endRefreshing() {
        // There is nothing to undo when idle, so the header and its text are left untouched.
        if (state == STATE_IDLE) {
            return;
        }
        state = STATE_IDLE;
        setHeaderOffset(0);
        if (viewHolder != null) {
            viewHolder.changeToIdle();
        }
    }

    public void endLoadingMore() {
        loadingMore = false;
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    break;
                }
                float dy = ev.getY() - downY;
                // Returning true takes the gesture from the child; later moves arrive in
                // onTouchEvent and are measured against the downY recorded here.
                if (dy > touchSlop && headerView != null && state != STATE_REFRESHING && isContentAtTop()) {
                    return true;
                }
                // Load-more does not intercept, so the content keeps scrolling while the footer
                // appears.
                if (-dy > touchSlop && isContentAtEnd()) {
                    beginLoadingMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming the down keeps move and up events coming when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 || headerView == null || state == STATE_REFRESHING) {
                    return true;
                }
                // The header follows the finger at half its speed.
                int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
                // Dragging 300 px with a 90 px header gives pulled 150: the header shows 150
                // (capped at 180), and since 150 is past 90 the state becomes release-to-refresh.
                setHeaderOffset(Math.min(pulled, headerHeight * 2));
                if (pulled >= headerHeight) {
                    if (state != STATE_RELEASE_REFRESH) {
                        state = STATE_RELEASE_REFRESH;
                        viewHolder.changeToReleaseRefresh();
                    }
                } else if (state != STATE_PULL_DOWN) {
                    // A pull back to zero drops to IDLE but shows the pull-down text, which
                    // matches the idle text anyway.
                    state = pulled > 0 ? STATE_PULL_DOWN : STATE_IDLE;
                    viewHolder.changeToPullDown();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == STATE_RELEASE_REFRESH) {
                    beginRefreshing();
                } else if (state == STATE_PULL_DOWN) {
                    state = STATE_IDLE;
                    setHeaderOffset(0);
                    viewHolder.changeToIdle();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void beginRefreshing() {
        state = STATE_REFRESHING;
        // Holds the header fully in view, with margin 0, until endRefreshing.
        setHeaderOffset(headerHeight);
        viewHolder.changeToRefreshing();
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    private void beginLoadingMore() {
        // One load at a time, none during a refresh, and none without a footer or a delegate.
        if (loadingMore || state == STATE_REFRESHING || footerView == null || delegate == null) {
            return;
        }
        loadingMore = true;
        footerView.setVisibility(VISIBLE);
        // A false from the delegate hides the footer again and clears loadingMore at once.
        if (!delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            endLoadingMore();
        }
    }

    /**
     * shown: how many pixels of the header are pulled into view.
     */
    private void setHeaderOffset(int shown) {
        if (headerView == null) {
            return;
        }
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // 0 hides the header and headerHeight shows it fully; larger values push the content down.
        params.topMargin = shown - headerHeight;
        headerView.setLayoutParams(params);
    }

    private boolean isContentAtTop() {
        // Having no content counts as being at the top.
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    /**
     * The content shows its last item and cannot scroll further down.
     */
    private boolean isContentAtEnd() {
        if (contentView instanceof AbsListView) {
            AbsListView list = (AbsListView) contentView;
            // No adapter counts as an empty list, and an empty list is never at its end.
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            if (count == 0 || list.getLastVisiblePosition() < count - 1) {
                return false;
            }
        }
        // Content that is not a list relies only on being unable to scroll further down; with no
        // content, the end is never reported.
        return contentView != null && !contentView.canScrollVertically(1);
    }
}
