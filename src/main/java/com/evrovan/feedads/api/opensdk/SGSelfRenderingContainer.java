/*
 * A FrameLayout that wraps a self-rendered ad's views. It reports every touch to AdClient.onTouch
 * and relays window attach/detach, global layout, scroll, focus and visibility events to one
 * ViewStatusListener. It adds itself to the ViewTreeObserver on attach and removes itself on
 * detach, tracking INIT, ATTACHED or DETACHED in viewStatus. A listener set while the view is
 * already attached gets onAttached at once, so it does not miss that event.
 */
package com.evrovan.feedads.api.opensdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.listener.ViewStatusListener;
import com.evrovan.feedads.ChainSetter;

@ChainSetter
public class SGSelfRenderingContainer extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    public SGSelfRenderingContainer(Context context) {
        super(context);
    }

    /**
     * Starts at INIT, and only the ATTACHED state makes setViewStatusListener replay onAttached.
     */
    private ViewStatus viewStatus = ViewStatus.INIT;
    /**
     * One listener at a time; a new one replaces the old, and null is allowed because every
     * callback checks for it.
     */
    private ViewStatusListener viewStatusListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch, so AdClient sees the event even when a child consumes it.
        AdClient.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow, so repeated attach and detach cycles
        // do not stack registrations.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
        // Status is updated before notifying, so a listener that reads the container's state sees
        // ATTACHED.
        viewStatus = ViewStatus.ATTACHED;
        if (null != viewStatusListener)
            viewStatusListener.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewStatus = ViewStatus.DETACHED;
        if (null != viewStatusListener)
            viewStatusListener.onDetached();
        // removeGlobalOnLayoutListener is the older Android name for removeOnGlobalLayoutListener.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Every global layout pass is forwarded to the listener as onPreDraw.
        if (null != viewStatusListener)
            viewStatusListener.onPreDraw();
    }

    @Override
    public void onScrollChanged() {
        if (null != viewStatusListener)
            viewStatusListener.onScrollChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (null != viewStatusListener)
            viewStatusListener.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (null != viewStatusListener)
            viewStatusListener.onVisibilityChanged(visibility);
    }

    public void setViewStatusListener(ViewStatusListener viewStatusListener) {
        this.viewStatusListener = viewStatusListener;
        // 已经附着到窗口时立即通知新的监听器
        if (viewStatus == ViewStatus.ATTACHED && null != viewStatusListener)
            viewStatusListener.onAttached();
    }

    public SGSelfRenderingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SGSelfRenderingContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public enum ViewStatus {
        INIT,
        ATTACHED,
        DETACHED
    }
}
