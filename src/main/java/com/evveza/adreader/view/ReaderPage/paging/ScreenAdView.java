/*
 * Container for a full-screen ad page that intercepts drags so the reader can flip past the ad,
 * gated by ConfigListener.isAdCanFlip.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScreenAdView extends RelativeLayout {

    TouchEventListener touchListener;
    float downX;
    float downY;
    ConfigListener configListener;


    public ScreenAdView(Context context) {
        this(context, null);
    }

    /**
     * Uses view-local coordinates. With no config listener, or flipping disallowed, nothing is
     * intercepted. Otherwise every down goes to touchListener, which must be set, and a move over
     * 30 px along the flip axis takes the gesture from the ad; the axis is vertical in scroll-flip
     * mode.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (configListener == null) return false;
        if (!configListener.isAdCanFlip()) return false;
        boolean intercept = false;
        float x = ev.getX(), y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchListener.onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                float distance = configListener.isScrollFlipMode() ? Math.abs(y - downY) : dx;
                if (distance > 30) {
                    intercept = true;
                }
        }
        return intercept;
    }

    public void setConfigListener(ConfigListener listener) {
        configListener = listener;
    }

    /**
     * Supplied by the reader page: whether ads may be flipped, whether the ad config is empty, and
     * whether flipping scrolls vertically.
     */
    public interface ConfigListener {
        boolean isAdCanFlip();

        boolean isAdConfigEmpty();

        boolean isScrollFlipMode();
    }

    public interface TouchEventListener {
        boolean onTouchDown(MotionEvent event);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        touchListener = listener;
    }


    public ScreenAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ScreenAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
