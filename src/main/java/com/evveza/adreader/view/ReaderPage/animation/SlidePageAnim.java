/*
 * slideOffset turns the finger position into the left edge of whichever page is on the left.
 * drawAnim puts that page there and its partner one page width further right, painting bitmaps or,
 * for view-backed pages, passing the offset to the callback. startAnim scrolls from the current x
 * so the offset reaches its end value.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

/**
 * Flip mode 3: the page going out and the page coming in slide side by side, both following the
 * finger. A page drawn by its own view (ad, paying, recommend) is not painted; its view is moved
 * with the same offset instead.
 */
public class SlidePageAnim extends BasePageAnimation {

    public SlidePageAnim(int w, int h, View view, TurnListener listener) {
        super(w, h, view, listener);
    }

    /**
     * Left edge of the page going out (NEXT) or of the page coming in (PRE), in view pixels.
     */
    private int slideOffset() {
        int offset;
        if (direction == Direction.NEXT) {
            // The page going out keeps the part of the finger's way still on screen: down at
            // 1000 and moved to 600 on a 1080 page gives -400.
            offset = (int) (curX - downX);
            // Kept in -pageWidth..0, so a finger moved right of its down point gives 0 and never
            // pulls a page in from the left.
            if (offset > 0) offset = 0;
            if (offset < -pageWidth) offset = -pageWidth;
        } else {
            // With curX 300 on a 1080 page the offset is -780, so the page coming in shows its
            // right 300 px.
            offset = (int) curX - pageWidth;
            if (offset > 0) offset = 0;
            if (offset < -pageWidth) offset = -pageWidth;
        }
        return offset;
    }

    @Override
    public void drawStatic(Canvas canvas) {
        PageSnapshot page = pageTurned ? getOldPage() : getNextPage();
        if (page.isReady()) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            callback.onAnimFrame(page.getState(), 0, 0);
        } else {
            canvas.drawBitmap(page.bitmap, 0, 0, null);
        }
    }

    @Override
    public void drawAnim(Canvas canvas) {
        PageSnapshot outPage = getOldPage();
        PageSnapshot inPage = pageTurned ? getNewPage() : getCurPage();
        int offset = slideOffset();
        // left and right page of the pair on screen
        PageSnapshot left = direction == Direction.NEXT ? outPage : inPage;
        PageSnapshot right = direction == Direction.NEXT ? inPage : outPage;
        // Cleared only when a view-backed page is in the pair; two bitmaps side by side already
        // cover the whole width.
        if (left.isReady() || right.isReady()) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        drawAt(canvas, left, offset);
        drawAt(canvas, right, offset + pageWidth);
    }

    private void drawAt(Canvas canvas, PageSnapshot page, int left) {
        if (page.isReady()) {
            // translateView moves the view by the negated offset.
            callback.onAnimFrame(page.getState(), -left, 0);
        } else {
            canvas.drawBitmap(page.bitmap, left, 0, null);
        }
    }

    @Override
    public void startAnim(boolean isContinued) {
        super.startAnim(isContinued);
        int dx;
        if (direction == Direction.NEXT) {
            // the page going out ends fully off the left edge, or back in place when cancelled
            int offset = slideOffset();
            int target = pageTurned ? 0 : -pageWidth;
            // Works in offset space, which moves one to one with curX inside the clamp: an offset
            // of -400 with a target of -1080 gives dx -680.
            dx = target - offset;
        } else {
            dx = pageTurned ? -(int) curX : (int) (pageWidth - curX);
        }
        // 400 ms for a full page width, linear and uncapped: |dx| 540 on a 1080 page gives 200 ms.
        int duration = pageWidth > 0 ? 400 * Math.abs(dx) / pageWidth : 0;
        scroller.startScroll((int) curX, 0, dx, 0, duration);
    }
}
