/*
 * Holds what every page animation shares: view and page sizes, touch points, the scroller and the
 * listener that supplies and draws page content. Subclasses implement drawing, scrolling and the
 * page getters. The view drives them through draw, computeScroll and onTouchEvent, and the
 * listener says whether neighbour pages exist and hears when a turn or animation ends.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public abstract class PageTurner {
    protected Direction direction = Direction.NONE;
    protected boolean isAnimating = false;
    protected int viewWidth;
    protected int viewHeight;
    protected int marginX;
    protected int marginY;
    protected int pageWidth;
    protected int pageHeight;

    protected float curX, curY;
    protected float downX, downY;
    protected float lastY;
    protected Scroller scroller;
    protected TurnListener callback;
    protected View view;

    public PageTurner(int w, int h, int marginWidth, int marginHeight, View view, TurnListener listener) {
        viewWidth = w;
        viewHeight = h;
        this.marginX = marginWidth;
        this.marginY = marginHeight;
        // The page is the view minus a margin on each side: a 1080-wide view with marginWidth 40
        // gives pageWidth 1000.
        pageWidth = viewWidth - 2 * marginX;
        pageHeight = viewHeight - 2 * marginY;

        this.view = view;
        callback = listener;
        // Animations started with startScroll ease out through the decelerate interpolator.
        scroller = new Scroller(this.view.getContext(),
                new DecelerateInterpolator());
    }

    public abstract PageSnapshot getCurPage();

    public abstract PageSnapshot getNextPage();

    public abstract PageSnapshot getTopPage();

    public abstract PageSnapshot getBottomPage();

    public abstract void draw(Canvas canvas);

    public abstract void computeScroll();

    public void setDownPoint(float x, float y) {
        downX = x;
        downY = y;
        // Setting lastY to the down point makes curY - lastY zero right after a down event.
        lastY = downY;
    }

    public void setCurPoint(float x, float y) {
        // Each call moves the previous curY into lastY, so curY - lastY is the vertical step
        // between the last two points: 400 then 370 gives -30.
        lastY = curY;
        curX = x;
        curY = y;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public abstract void stopAnim();

    public abstract void resetPages();

    public abstract boolean onTouchEvent(MotionEvent evt);

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public abstract PageSnapshot getPageAt(int index);

    public abstract int getCurIndex();

    public void startAnim(boolean isContinued) {
        if (!isAnimating())
            isAnimating = true;
    }

    public void releaseView(boolean isDestroy) {
        // After this, subclass code that reaches view, such as onTouchEvent, must not run.
        view = null;
    }

    public interface TurnListener {
        boolean hasNext();

        boolean hasPrev();

        void onAnimFrame(int type, float startX, float startY);

        void onDrawPage(int type, int offset);

        void onPageTurned();

        void onAnimEnd();
    }


    public enum Direction {
        /**
         * Only UP and DOWN are vertical; NONE counts as horizontal.
         */
        NONE(true), NEXT(true), PRE(true), UP(false), DOWN(false);
        public final boolean isHorizontal;

        Direction(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }
}
