/*
 * Scrolls pages vertically as one continuous strip, moving two page snapshots between a recycle
 * queue and a list of at most two visible pages. Every draw runs fixPosition, which shifts the
 * visible pages by the latest vertical step (curY - lastY). scrollUp or scrollDown then recycle
 * pages that left the page area and fill the gap after asking the listener for a neighbour. A
 * fling started on release keeps producing steps through computeScroll. cropLeft and cropRight act
 * as a page's top and bottom y in the page area and are mirrored into dstRect.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public class ScrollPageAnim extends PageTurner {
    private PageSnapshot curPage;
    private PageSnapshot nextPage;
    private PageSnapshot bottomPage;
    private PageSnapshot topPage;
    PageSnapshot tmpPage;
    private Iterator<PageSnapshot> iterForward;

    /**
     * Off-screen snapshots, taken from the front whenever a gap opens.
     */
    private ArrayDeque<PageSnapshot> recycledPages;
    private ArrayList<PageSnapshot> visiblePages = new ArrayList<>(2);
    /**
     * While true, the fill loops add pages without asking the listener; it is true only during
     * construction and resetScroll.
     */
    private boolean needsInit = true;
    private Iterator<PageSnapshot> iterBackward;

    private VelocityTracker velocityTracker;

    /**
     * Once the listener reports no further page, refilling and redrawing on moves stop until a
     * down event or an automatic scroll clears this.
     */
    private boolean isAtEdge = false;
    private boolean isMoved = false;

    public ScrollPageAnim(int w, int h, int marginWidth, int marginHeight,
                          View view, TurnListener listener) {
        super(w, h, marginWidth, marginHeight, view, listener);
        initPages();
    }


    private void scrollUp(int bottom, int deltaY) {
        for (iterForward = visiblePages.iterator(); iterForward.hasNext(); ) {
            PageSnapshot page = iterForward.next();
            page.cropLeft += deltaY;
            page.cropRight += deltaY;
            page.dstRect.top = page.cropLeft;
            page.dstRect.bottom = page.cropRight;
            // A page wholly above the area returns to the queue; if the previous fill added a page
            // on top, the listener counts this as a turn.
            if (page.cropRight <= 0) {
                recycledPages.add(page);
                iterForward.remove();
                if (direction == Direction.UP) {
                    callback.onPageTurned();
                    direction = Direction.NONE;
                }
            }
        }

        // Example: with pageHeight 1000, one page at 0..1000 moved by -300 lies at -300..700,
        // bottom becomes 700, and a not-ready page with offset 0 is placed at 700..1700.
        bottom += deltaY;
        while (bottom < pageHeight && visiblePages.size() < 2) {
            //掙脫deque獲得下一頁
            PageSnapshot page = recycledPages.peekFirst();
            if (page == null) {
                return;
            }

            // nextPage points at the candidate while the listener is asked and is put back if the
            // answer is no.
            PageSnapshot tmp = nextPage;
            nextPage = page;
            //需要加載
            if (needsInit || (isAtEdge ? false :
                    callback.hasNext())) {
                recycledPages.removeFirst();
                visiblePages.add(page);
                direction = Direction.DOWN;

                int gap = page.isReady() ? marginY : 0;
                page.cropLeft = bottom + page.offset + gap;
                page.cropRight = bottom + page.offset + gap
                        + page.bitmap.getHeight();
                page.dstRect.top = page.cropLeft;
                page.dstRect.bottom = page.cropRight;
                bottom += page.offset + gap + page.bitmap.getHeight();
            } else {
                // At the end every visible page snaps back to exactly 0..pageHeight and any fling
                // is aborted.
                isAtEdge = true;
                nextPage = tmp;
                // 回到正常大小
                for (PageSnapshot page2 : visiblePages) {
                    page2.cropLeft = 0;
                    page2.cropRight = pageHeight;
                    page2.dstRect.top = page2.cropLeft;
                    page2.dstRect.bottom = page2.cropRight;
                }
                stopAnim();
                return;
            }
        }
    }

    /**
     * Mirrors scrollUp for downward steps, starting from the first page's top: pages whose top
     * reaches pageHeight are recycled, and the gap above is filled by inserting at the front.
     */
    private void scrollDown(int top, int deltaY) {
        for (iterBackward = visiblePages.iterator(); iterBackward.hasNext(); ) {
            PageSnapshot page = iterBackward.next();
            page.cropLeft += deltaY;
            page.cropRight += deltaY;
            page.dstRect.top = page.cropLeft;
            page.dstRect.bottom = page.cropRight;
            if (page.cropLeft >= pageHeight) {
                recycledPages.add(page);
                iterBackward.remove();
                if (direction == Direction.DOWN) {
                    callback.onPageTurned();
                    direction = Direction.NONE;
                }
            }
        }

        top += deltaY;
        while (top > 0 && visiblePages.size() < 2) {
            PageSnapshot page = recycledPages.getFirst();
            if (page == null) {
                return;
            }

            PageSnapshot tmp = nextPage;
            nextPage = page;
            if (needsInit || (isAtEdge ? false :
                    callback.hasPrev())) {
                recycledPages.removeFirst();
                visiblePages.add(0, page);
                direction = Direction.UP;

                // Spacing comes from the last visible page. Example: a page at 0..1000 moved by
                // +200 lies at 200..1200, top is 200, and a 1000-high page with zero offset and
                // gap goes to -800..200.
                PageSnapshot last = visiblePages
                        .get(visiblePages.size() - 1);
                int gap = last.isReady() ? marginY : 0;
                page.cropLeft = top - last.offset - gap
                        - page.bitmap.getHeight();
                page.cropRight = top - last.offset - gap;

                page.dstRect.top = page.cropLeft;
                page.dstRect.bottom = page.cropRight;

                top = top - last.offset - gap
                        - page.bitmap.getHeight();
            } else {
                nextPage = tmp;
                isAtEdge = true;
                // 回到正常大小
                for (PageSnapshot page2 : visiblePages) {
                    page2.cropLeft = 0;
                    page2.cropRight = pageHeight;
                    page2.dstRect.top = page2.cropLeft;
                    page2.dstRect.bottom = page2.cropRight;
                }
                //已經到達開始頁
                stopAnim();
                return;
            }
        }
    }

    private void initPages() {
        curPage = new PageSnapshot(
                Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888), this);
        bottomPage = new PageSnapshot(
                Bitmap.createBitmap(viewWidth, marginY, Bitmap.Config.ARGB_8888), this);
        topPage = new PageSnapshot(
                Bitmap.createBitmap(viewWidth, marginY, Bitmap.Config.ARGB_8888), this);

        int capacity = 2;
        recycledPages = new ArrayDeque<>(capacity);

        PageSnapshot page;
        for (int i = 0; i < 2; i++) {
            page = new PageSnapshot(Bitmap.createBitmap(
                    pageWidth, pageHeight, Bitmap.Config.ARGB_8888), this);
            page.srcRect = new Rect(0, 0, pageWidth, pageHeight);
            page.dstRect = new Rect(0, 0, pageWidth, pageHeight);
            page.cropLeft = 0;
            page.cropRight = page.bitmap.getHeight();
            recycledPages.push(page);
        }

        fixPosition();

        needsInit = false;
    }

    private void fixPosition() {
        // With nothing visible, this lays out the first page from the top, which brings bottom to
        // at least pageHeight; direction is then cleared because this is not a turn.
        if (visiblePages.size() == 0) {
            //setting up for next pages
            scrollUp(0, 0);

            direction = Direction.NONE;
        } else {
            // A positive step moves content down; a zero step goes through scrollUp, which then
            // only refills.
            int top = (int) (curY - lastY);
            if (top > 0) { // dragging down
                PageSnapshot first = visiblePages.get(0);
                scrollDown(first.cropLeft, top);
            } else { // dragging up
                PageSnapshot last = visiblePages
                        .get(visiblePages.size() - 1);
                scrollUp(last.cropRight, top);
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {

        // Positions advance here once per frame, using the step from the latest setCurPoint.
        fixPosition();
        canvas.drawBitmap(curPage.getBitmap(), 0, 0, null);
        canvas.save();
        canvas.translate(0, marginY);
        canvas.clipRect(0, 0, pageWidth, pageHeight);
        for (int i = 0; i < visiblePages.size(); i++) {
            // If any visible page is ready, the clipped page area is cleared to transparent before
            // the listener paints.
            if ((tmpPage = visiblePages.get(i)).isReady()) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }
        boolean needDraw5 = true, needDraw4 = true, needDraw2 = true;
        int state;
        for (int i = 0; i < visiblePages.size(); i++) {
            // Ready pages are painted by the listener shifted by their negated top, and states 5,
            // 4 and 2 are noted; other pages draw their own bitmap into dstRect.
            if ((tmpPage = visiblePages.get(i)).isReady()) {
                callback.onAnimFrame(tmpPage.getState(), 0,
                        -tmpPage.dstRect.top);
                state = tmpPage.state;
                if (state == 5) {
                    needDraw5 = false;
                } else if (state == 4) {
                    needDraw4 = false;
                } else if (state == 2) {
                    needDraw2 = false;
                }
            } else {

                canvas.drawBitmap(tmpPage.bitmap, tmpPage.srcRect,
                        tmpPage.dstRect, null);
            }
        }
        canvas.restore();
        // Each of states 5, 4 and 2 that no visible ready page held is requested with 8.
        if (needDraw5)
            callback.onDrawPage(5, 8);
        if (needDraw4)
            callback.onDrawPage(4, 8);
        if (needDraw2)
            callback.onDrawPage(2, 8);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = (int) scroller.getCurrX();
            int y = (int) scroller.getCurrY();

            setCurPoint(x, y);
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                isAnimating = false;
                callback.onAnimEnd();
            }
            // A redraw is posted on the final step too, so draw applies the last position.
            view.postInvalidate();
        }
    }

    @Override
    public void stopAnim() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            isAnimating = false;
        }
    }

    @Override
    public void releaseView(boolean isDestroy) {
        super.releaseView(isDestroy);
        // On destroy, visible and queued pages lose their bitmaps and rectangles; both collections
        // are emptied in either case.
        if (isDestroy) {
            PageSnapshot page;
            for (int i = 0 ; i < visiblePages.size(); i++) {
                page = visiblePages.get(i);
                if (page.bitmap != null && !page.bitmap.isRecycled()) {
                    page.bitmap.recycle();
                    page.bitmap = null;
                }
                page.chapter = null;
                page.srcRect = null;
                page.dstRect = null;
            }
        }
        visiblePages.clear();
        if (isDestroy) {
            for (PageSnapshot sp : recycledPages) {
                PageSnapshot page = sp;
                if (page.bitmap != null && !page.bitmap.isRecycled()) {
                    page.bitmap.recycle();
                    page.bitmap = null;
                }
                page.chapter = null;
                page.srcRect = null;
                page.dstRect = null;
            }
        }
        recycledPages.clear();
    }

    @Override
    public PageSnapshot getPageAt(int index) {
        return null;
    }

    @Override
    public int getCurIndex() {
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int x = (int) evt.getRawX();
        int y = (int) evt.getRawY();
        // Every event feeds the tracker, so the velocity covers the whole gesture until release
        // recycles it.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(evt);

        setCurPoint(x, y);
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing the edge flag makes the next fill ask the listener again.
                isAnimating = false;
                isAtEdge = false;
                isMoved = false;
                setDownPoint(x, y);
                stopAnim();
                break;
            case MotionEvent.ACTION_MOVE:
                final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!isMoved) {
                    isMoved = Math.abs(downX - x) > slop || Math.abs(downY - y) > slop;
                }
                if (isMoved) {

                    velocityTracker.computeCurrentVelocity(1000);

                    isAnimating = true;
                    if (!isAtEdge) {
                        // The redraw makes draw apply this move's step.
                        view.postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // startAnim reads the tracker, so it must run before the tracker is recycled and
                // cleared.
                isAnimating = false;
                startAnim(false);
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            case MotionEvent.ACTION_CANCEL: {
                try {
                    velocityTracker.recycle();
                    velocityTracker = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    @Override
    public synchronized void startAnim(boolean isContinued) {
        isAnimating = true;
        // Moves exactly one page height in 500 ms, upward for NEXT: curY 600 with pageHeight 1000
        // ends at -400.
        if (isContinued) { // auto
            isAtEdge = false;
            int dy = direction == Direction.NEXT ? -pageHeight : pageHeight;
            scroller.startScroll(0, (int) curY, 0, dy, 500);
        } else {
            // Flings from curY with the last velocity computed on a move, with no practical limit
            // on y.
            scroller.fling(0, (int) curY, 0, (int) velocityTracker.getYVelocity(), 0,
                    0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    @Override
    public PageSnapshot getCurPage() {
        return curPage;
    }

    @Override
    public PageSnapshot getNextPage() {
        return nextPage;
    }

    @Override
    public PageSnapshot getTopPage() {
        return topPage;
    }

    @Override
    public PageSnapshot getBottomPage() {
        return bottomPage;
    }

    @Override
    public void resetPages() {
    }

    /**
     * Returns all pages to the recycle queue and lays them out again from the top.
     */
    public void resetScroll() {
        // needsInit lets the relayout fill without asking the listener, and clearing the points
        // leaves no pending step.
        needsInit = true;
        curX = curY = 0;
        lastY = 0;
        downX = downY = 0;

        // Every page is reset to an unshifted span before fixPosition lays them out again from the
        // top.
        recycledPages.addAll(visiblePages);

        for (PageSnapshot page : recycledPages) {
            page.offset = 0;
            page.cropLeft = 0;
            page.cropRight = page.bitmap.getHeight();
        }
        visiblePages.clear();

        fixPosition();

        needsInit = false;
    }
}
