/*
 * Draws a horizontal slide page turn. While a finger drags, drawAnim places strips of the leaving
 * and entering page bitmaps by the touch positions downX and curX and draws a narrow shadow at the
 * moving edge; after release, startAnim drives the scroller on to the resting position. A page
 * whose snapshot is ready is not copied from its bitmap here; its state and a horizontal offset go
 * to the frame callback instead. srcRect and dstRect are reused by every frame, and only their
 * left edges and dstRect.right are rewritten, so each copy keeps source and destination the same
 * width and never scales.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class PageTurnAnimation extends BasePageAnimation {
    private Rect srcRect = new Rect(0, 0, pageWidth, pageHeight);
    private Rect dstRect = new Rect(0, 0, pageWidth, pageHeight);

    private GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x20000000, 0x00000000});

    public PageTurnAnimation(int w, int h, View view, PageTurner.TurnListener listener) {
        super(w, h, view, listener);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Paints the shadow 25 pixels wide, starting at left and running over the full view height,
     * going from the gradient's first color to its second.
     */
    public void drawShadow(int left, Canvas canvas) {
        shadowDrawable.setBounds(left, 0, left + 25, viewHeight);
        shadowDrawable.draw(canvas);
    }

    @Override
    public void drawAnim(Canvas canvas) {
        // curPage is the page coming in, nextPage the page going out.
        PageSnapshot nextPage = getOldPage();
        PageSnapshot curPage = getCurPage();
        // Once pageTurned is set, getNewPage replaces getCurPage as the entering page, while the
        // leaving page stays the old one.
        if (pageTurned) {
            curPage = getNewPage();
        }
        switch (direction) {
            case NEXT:
                // pageW is the visible width of the leaving page: touching down at downX 1000 and
                // moving to 600 on a 1080 page gives 680, clamped to the page width.
                int pageW = (int) (pageWidth - downX + curX);
                if (pageW > pageWidth) pageW = pageWidth;
                // With a ready entering page the canvas is cleared first, so nothing of the last
                // frame stays beneath the strip copied here.
                if (curPage.isReady()) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (nextPage.isReady()) {
                        callback.onAnimFrame(nextPage.getState(), downX - curX, 0);
                        if (curPage.isDrawn()) {
                            srcRect.left = (pageW);
                            dstRect.left = (pageW);
                            dstRect.right = (pageWidth);
                            canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                        }
                    } else {
                        // The leaving page's rightmost pageW columns are copied to the left edge:
                        // with pageW 680 on width 1080, source 400 to 1080 lands on 0 to 680, a
                        // shift of 400 that equals downX minus curX.
                        srcRect.left = (pageWidth - pageW);
                        dstRect.left = (0);
                        dstRect.right = (pageW);
                        canvas.drawBitmap(nextPage.bitmap, srcRect, dstRect, null);
                    }
                } else {
                    if (nextPage.isReady()) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        srcRect.left = (pageW);
                        dstRect.left = (pageW);
                        dstRect.right = (pageWidth);
                        canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                        callback.onAnimFrame(nextPage.getState(), downX - curX, 0);
                    } else {
                        // With neither page ready, the entering bitmap is laid down whole first so
                        // the leaving strip drawn next covers its left part.
                        canvas.drawBitmap(curPage.bitmap, 0, 0, null);
                        srcRect.left = (pageWidth - pageW);
                        dstRect.left = (0);
                        dstRect.right = (pageW);
                        canvas.drawBitmap(nextPage.bitmap, srcRect, dstRect, null);
                    }
                }
                drawShadow(pageW, canvas);
                break;
            default:
                if (nextPage.isReady()) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (curPage.isReady()) {
                        callback.onAnimFrame(curPage.getState(), pageWidth - curX, 0);
                        if (nextPage.isDrawn()) {
                            srcRect.left = ((int) curX);
                            dstRect.left = ((int) curX);
                            dstRect.right = (pageWidth);
                            canvas.drawBitmap(nextPage.bitmap, srcRect, dstRect, null);
                        }
                    } else {
                        // In this direction curX is the entering page's right edge: at curX 300 on
                        // width 1080, its source columns 780 to 1080 land on 0 to 300.
                        srcRect.left = ((int) (pageWidth - curX));
                        dstRect.left = (0);
                        dstRect.right = ((int) curX);
                        canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                    }
                } else {
                    if (curPage.isReady()) {
                        callback.onAnimFrame(curPage.getState(), pageWidth - curX, 0);
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        srcRect.left = ((int) (curX));
                        dstRect.left = ((int) curX);
                        dstRect.right = (pageWidth);
                        canvas.drawBitmap(nextPage.bitmap, srcRect, dstRect, null);
                    } else {
                        canvas.drawBitmap(nextPage.bitmap, 0, 0, null);
                        srcRect.left = ((int) (pageWidth - curX));
                        dstRect.left = (0);
                        dstRect.right = ((int) curX);
                        canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                    }
                }
                drawShadow((int) curX, canvas);
                break;
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // Without pageTurned, only a non-ready current page is copied, and drawAdjacentShadow then
        // reports any ready neighbour to the callback; with pageTurned, only getNextPage is shown.
        if (!pageTurned) {
            PageSnapshot curPage = getCurPage();
            if (!curPage.isReady()) {
                canvas.drawBitmap(curPage.bitmap, 0, 0, null);
            }
            drawAdjacentShadow();
        } else {
            PageSnapshot nextPage = getNextPage();
            if (!nextPage.isReady()) {
                canvas.drawBitmap(nextPage.bitmap, 0, 0, null);
            }
        }
    }

    /**
     * Reports ready pages to the frame callback with the same offsets drawAnim uses: the current
     * page only when direction is PRE, the old page only when it is NEXT.
     */
    private void drawAdjacentShadow() {
        PageSnapshot curPage = getCurPage();
        if (curPage.isReady() && direction == PageTurner.Direction.PRE) {
            callback.onAnimFrame(curPage.getState(), pageWidth - curX, 0);
        }
        PageSnapshot nextPage = getOldPage();
        if (nextPage.isReady() && direction == PageTurner.Direction.NEXT) {
            callback.onAnimFrame(nextPage.getState(), downX - curX, 0);
        }
    }

    @Override
    public void startAnim(boolean isContinued) {
        super.startAnim(isContinued);
        int dx = 0;
        switch (direction) {
            case NEXT:
                if (!pageTurned) {
                    // Slides the page fully off to the left: from curX 600 after touching at 1000
                    // on width 1080, dx is -(600 + 80) = -680.
                    dx = (int) (-(curX + (pageWidth - downX))); //手指经过的 X 轴的距离
                } else {
                    // With pageTurned set the leaving page slides back: pageW 680 on width 1080
                    // gives dx 400, taking curX from 600 back to 1000, where pageW reaches the
                    // full width.
                    int pageW = (int) (pageWidth - downX + curX);
                    if (pageW > pageWidth) pageW = pageWidth;
                    dx = (pageWidth - pageW);
                }
                break;
            default:
                // In the other direction, a turned page scrolls curX to 0; otherwise it scrolls on
                // to pageWidth.
                if (pageTurned) {
                    dx = (-(int) curX); //手指经过的 X 轴的距离
                } else {
                    dx = (int) (pageWidth - curX);
                }
                break;
        }
        // Duration scales with distance, 500 ms for a full page width: dx -680 on width 1080 gives
        // 340000 / 1080, truncated to 314 ms, and dx 0 gives 0.
        int duration = 500 * Math.abs(dx) / pageWidth;
        scroller.startScroll((int) curX, 0, dx, 0, duration);
    }
}
