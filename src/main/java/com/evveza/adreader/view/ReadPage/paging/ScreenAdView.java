/*
 * Hosts a full-screen ad page that still lets a page-flip drag through. Each down event goes to
 * the touch listener, and once a drag passes 30px along the flip axis the touches are taken from
 * the child views. configListener decides whether flipping is allowed and which axis counts.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ScreenAdView extends FrameLayout {
    float downX;
    float downY;

    TouchListener touchListener;

    AdConfigListener configListener;

    public interface AdConfigListener {
        boolean isAdConfigEmpty();
        boolean isAdCanFlip();
        boolean isScrollFlipMode();
    }

    public interface TouchListener {
        boolean onTouch(MotionEvent ev);
    }

    //Set to determine whether the advertising page can respond to touch flip
    public void setConfigListener(AdConfigListener listener) {
        this.configListener = listener;
    }

    //Set touch event listener
    public void setTouchEventListener(TouchListener touchEventListener) {
        this.touchListener = touchEventListener;
    }

    /**
     * Forwards the down event to the touch listener and intercepts drags over 30px
     *  @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(configListener == null) {
            return false;
        }

        // With flipping disallowed, every touch stays with the child views.
        if (!configListener.isAdCanFlip()) {
            return false;
        }

        // These are view-local coordinates, which is enough because there is no hit test here.
        float eventX = ev.getX();
        float eventY = ev.getY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Must be set whenever configListener allows flips, since it is called with no
                // null check.
                touchListener.onTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = Math.abs(eventX - downX);

                // Example: in scroll-flip mode, down at y=10 and move to y=45 gives 35 > 30, so
                // the view intercepts.
                if(configListener.isScrollFlipMode()){
                    slop = Math.abs(eventY - downY);
                }

                if (slop > 30 ){
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    public ScreenAdView(Context context) {
        this(context, null);
    }

    public ScreenAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
