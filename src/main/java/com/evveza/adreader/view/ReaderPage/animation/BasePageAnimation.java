/*
 * Drives horizontal page turns over three reusable page bitmaps kept in a ring, where ever-moving
 * indices pick a slot modulo three. onTouchEvent turns a drag or tap into a direction, asks the
 * listener whether that neighbour page exists and has prepareTurn request the drawing. On release
 * it starts the subclass animation, after first falling back to the previous index if the drag
 * reversed. computeScroll then feeds scroller positions into the current point until the final one
 * is reached and onAnimEnd is sent. draw uses drawAnim while animating and drawStatic otherwise.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evveza.adreader.util.ReaderUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAnimation extends PageTurner {
    /**
     * Set during a drag when the finger steps back against the chosen direction; on release it
     * makes onTouchEvent restore the previous index, and subclasses use it to pick the bitmap
     * shown.
     */
    protected boolean pageTurned = false;
    /**
     * Last handled drag point; x and y both zero means no move has been handled since the down
     * event.
     */
    private int lastX = 0;
    private int lastY2 = 0;
    private boolean isMoved = false;
    private boolean isNextDir = false;
    /**
     * Set when the first move aims at a page the listener says does not exist; it blocks drawing
     * and the release-time animation for the rest of the gesture.
     */
    private boolean isEdge = false;
    /**
     * Used as a ring: any index i maps to pages.get(i % 3).
     */
    private List<PageSnapshot> pages = new ArrayList<>(3);
    private int curIndex;
    private int lastIndex;
    private int nextIndex;

    public BasePageAnimation(int w, int h, View view, TurnListener listener) {
        this(w, h, 0, 0, view, listener);
    }

    public BasePageAnimation(int w, int h, int marginWidth, int marginHeight,
                             View view, TurnListener listener) {
        super(w, h, marginWidth, marginHeight, view, listener);


        pages.add(new PageSnapshot(Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565), this));
        pages.add(new PageSnapshot(Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565), this));
        pages.add(new PageSnapshot(Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565), this));

        // A high start keeps backward turns from making the index negative, which would give a
        // negative modulo; 1000000 % 3 is 1, so the middle snapshot is used first.
        curIndex = 1000000;
        lastIndex = nextIndex = curIndex;
    }

    @Override
    public PageSnapshot getCurPage() {
        return pages.get(curIndex % pages.size());
    }

    @Override
    public PageSnapshot getBottomPage() {
        return null;
    }

    @Override
    public PageSnapshot getTopPage() {
        return null;
    }

    @Override
    public int getCurIndex() {
        return curIndex;
    }

    @Override
    public PageSnapshot getNextPage() {
        return pages.get(curIndex % pages.size());
    }

    protected PageSnapshot getNewPage() {
        // After a reversed drag is released, nextIndex keeps the abandoned index, so this returns
        // the page that was being turned to.
        return pages.get(nextIndex % pages.size());
    }

    protected PageSnapshot getOldPage() {
        return pages.get(lastIndex % pages.size());
    }

    /**
     * Moves the current index one step in the current direction and remembers the previous one.
     */
    public void updateIndex() {
        // Example: from curIndex 1000000 (slot 1), NEXT gives lastIndex 1000000 and curIndex
        // 1000001 (slot 2), PRE gives 999999 (slot 0); NONE only copies curIndex into lastIndex.
        lastIndex = curIndex;
        if (direction == Direction.NEXT) {
            curIndex++;
        } else if (direction == Direction.PRE) {
            curIndex--;
        }
        nextIndex = curIndex;
    }

    @Override
    public void resetPages() {
        final int size = pages.size();
        for (int i = 0; i < size; i++) {
            pages.get(i).setOffset(0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            setCurPoint(x, y);
            // Until both final coordinates are reached another frame is requested, so draw keeps
            // calling drawAnim.
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                isAnimating = false;
                callback.onAnimEnd();
            } else {
                view.postInvalidate();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (isAnimating)
            drawAnim(canvas);
        else
            drawStatic(canvas);
    }

    public abstract void drawStatic(Canvas canvas);

    public abstract void drawAnim(Canvas canvas);

    @Override
    public void stopAnim() {
        // Aborting leaves the point short of the target, so it jumps to the final coordinates and
        // the end state shows at once.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            isAnimating = false;
            setCurPoint(scroller.getFinalX(), scroller.getFinalY());
        }
    }

    @Override
    public PageSnapshot getPageAt(int index) {
        return pages.get(index % pages.size());
    }

    @Override
    public void releaseView(boolean isDestroy) {
        // The list is emptied even when isDestroy is false, so the index getters must not be used
        // afterwards: with zero pages the modulo divides by zero.
        super.releaseView(isDestroy);
        if (isDestroy) {
            PageSnapshot page;
            for (int i = 0; i < pages.size(); i++) {
                page = pages.get(i);
                if (page.bitmap != null && !page.bitmap.isRecycled()) {
                    page.bitmap.recycle();
                    page.bitmap = null;
                }
                page.chapter = null;
            }
        }
        pages.clear();
        ReaderUtils.logInfo("HorizonPageAnim", "clear: page animation");
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int x = (int) evt.getRawX();
        int y = (int) evt.getRawY();
        setCurPoint(x, y);
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resets all gesture state and stops a running animation, so a new touch takes
                // over mid-turn.
                lastX = 0;
                lastY2 = 0;
                direction = Direction.NONE;
                isMoved = false;
                isEdge = false;
                isNextDir = false;
                isAnimating = false;
                pageTurned = false;
                setDownPoint(x, y);
                stopAnim();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the system touch slop on both axes is not a drag; once exceeded,
                // isMoved stays true until the next down event.
                final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!isMoved) {
                    isMoved = Math.abs(downX - x) > slop || Math.abs(downY - y) > slop;
                }
                if (isMoved) {
                    // A rightward drag asks for the previous page, while leftward or no horizontal
                    // change means NEXT; if the listener has no such page, isEdge is set and the
                    // event returns before anything is drawn.
                    if (lastX == 0 && lastY2 == 0) {
                        lastX = x;
                        lastY2 = y;
                        // the first move decides the turn direction
                        if (x - downX > 0) {
                            setDirection(Direction.PRE);
                            isNextDir = false;
                            if (callback.hasPrev()) {
                                prepareTurn(Direction.PRE);
                            } else {
                                isEdge = true;
                                return true;
                            }
                        } else {
                            isNextDir = true;
                            setDirection(Direction.NEXT);
                            if (callback.hasNext()) {
                                prepareTurn(Direction.NEXT);
                            } else {
                                isEdge = true;
                                return true;
                            }
                        }
                    } else {
                        // Later moves compare only with the previous x: in a forward turn a
                        // rightward step sets pageTurned and a leftward or zero step clears it,
                        // mirrored for backward turns. Example: a forward drag at x 500, then 520
                        // sets it, then 510 clears it.
                        if (!isEdge) {
                            if (isNextDir) {
                                if (x - lastX > 0) {
                                    pageTurned = true;
                                } else {
                                    pageTurned = false;
                                }
                            } else {
                                if (x - lastX < 0) {
                                    pageTurned = true;
                                } else {
                                    pageTurned = false;
                                }
                            }
                        }
                        lastX = x;
                        lastY2 = y;
                    }
                    if (!isEdge) {
                        onStartMove();
                        isAnimating = true;
                        view.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMoved) {
                    // a tap on the left half goes back, on the right half forward
                    if (x < viewWidth / 2) {
                        isNextDir = false;
                    } else {
                        isNextDir = true;
                    }
                    // With no page in the tapped direction the event is consumed and nothing is
                    // drawn.
                    if (isNextDir) {
                        setDirection(Direction.NEXT);
                        if (callback.hasNext()) {
                            prepareTurn(Direction.NEXT);
                        } else {
                            return true;
                        }
                    } else {
                        setDirection(Direction.PRE);
                        if (callback.hasPrev())
                            prepareTurn(Direction.PRE);
                        else
                            return true;
                    }
                }
                // A reversed drag puts curIndex back on the slot shown before the turn, keeps the
                // abandoned index in nextIndex and tells the listener.
                if (pageTurned) {
                    nextIndex = curIndex;
                    curIndex = lastIndex;
                    callback.onPageTurned();
                }
                // An edge drag started nothing, so only other gestures get startAnim(false) and a
                // redraw.
                if (!isEdge) {
                    startAnim(false);
                    view.invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Hook called on every move while a page is dragged.
     */
    public void onStartMove() {
    }

    /**
     * Draws the pages involved in a turn in the given direction.
     */
    public void prepareTurn(Direction direction) {
        // The parameter shadows the direction field. The requests depend on which of the old and
        // current snapshots are ready. With both ready, NEXT draws new then old, while PRE first
        // places old at x 0 and new at x viewWidth through onAnimFrame. With one ready, only that
        // one is drawn. Every path ends with onDrawPage(1, 0).
        PageSnapshot oldPage = getOldPage();
        PageSnapshot newPage = getNextPage();
        if (oldPage.isReady()) {
            if (newPage.isReady()) {
                if (direction == Direction.NEXT) {
                    callback.onDrawPage(newPage.getState(), 0);
                    callback.onDrawPage(oldPage.getState(), 0);
                } else if (direction == Direction.PRE) {
                    callback.onAnimFrame(oldPage.getState(), 0, 0);
                    callback.onDrawPage(oldPage.getState(), 0);
                    callback.onAnimFrame(newPage.getState(), viewWidth, 0);
                    callback.onDrawPage(newPage.getState(), 0);
                }
            } else {
                callback.onDrawPage(oldPage.getState(), 0);
            }
        } else {
            if (newPage.isReady()) {
                callback.onDrawPage(newPage.getState(), 0);
            }
        }
        callback.onDrawPage(1, 0);
    }

}
