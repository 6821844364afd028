package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class PageTurnAnimation extends BasePageAnimation {
    /**
     * Built from the field initialisers, so pageWidth and pageHeight must already hold their
     * values when this object is created.
     */
    private Rect srcRect = new Rect(0, 0, pageWidth, pageHeight);
    private Rect dstRect = new Rect(0, 0, pageWidth, pageHeight);

    /**
     * A 25-pixel shadow fading from translucent black to clear, drawn at the edge of the moving
     * page.
     */
    private GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x20000000, 0x00000000});

    public PageTurnAnimation(int w, int h, View view, PageTurner.TurnListener listener) {
        super(w, h, view, listener);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    public void drawShadow(int left, Canvas canvas) {
        shadowDrawable.setBounds(left, 0, left + 25, screenHeight);
        shadowDrawable.draw(canvas);
    }

    @Override
    public void drawPage(Canvas canvas) {
        PageSnapshot nextPage = getNextPage();
        PageSnapshot curPage = getCurPage();
        // On a cancelled (reversed) turn the previous page stands in as the current one.
        if (isReverse) {
            curPage = getPrevPage();
        }
        switch (direction) {
            case NEXT:
                // pageW is the visible width of the leaving page: touching down at startX 1000 and
                // moving to 600 on a 1080 page gives 680, clamped to the page width.
                int pageW = (int) (pageWidth - startX + moveX);
                if (pageW > pageWidth) pageW = pageWidth;
                if (curPage.isReady()) {
                    // The canvas is cleared so the separately positioned page view shows through
                    // wherever no bitmap is drawn.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (nextPage.isReady()) {
                        // A view-backed next page is slid by the finger distance, not painted.
                        pageListener.offsetPageView(nextPage.getState(), startX - moveX, 0);
                        if (curPage.isDrawn()) {
                            srcRect.left = (pageW);
                            dstRect.left = (pageW);
                            dstRect.right = (pageWidth);
                            canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                        }
                    } else {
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
                        pageListener.offsetPageView(nextPage.getState(), startX - moveX, 0);
                    } else {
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
                        pageListener.offsetPageView(curPage.getState(), pageWidth - moveX, 0);
                        if (nextPage.isDrawn()) {
                            srcRect.left = ((int) moveX);
                            dstRect.left = ((int) moveX);
                            dstRect.right = (pageWidth);
                            canvas.drawBitmap(nextPage.bitmap, srcRect, dstRect, null);
                        }
                    } else {
                        srcRect.left = ((int) (pageWidth - moveX));
                        dstRect.left = (0);
                        dstRect.right = ((int) moveX);
                        canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                    }
                } else {
                    if (curPage.isReady()) {
                        pageListener.offsetPageView(curPage.getState(), pageWidth - moveX, 0);
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        srcRect.left = ((int) (moveX));
                        dstRect.left = ((int) moveX);
                        dstRect.right = (pageWidth);
                        canvas.drawBitmap(nextPage.bitmap, srcRect, dstRect, null);
                    } else {
                        canvas.drawBitmap(nextPage.bitmap, 0, 0, null);
                        srcRect.left = ((int) (pageWidth - moveX));
                        dstRect.left = (0);
                        dstRect.right = ((int) moveX);
                        canvas.drawBitmap(curPage.bitmap, srcRect, dstRect, null);
                    }
                }
                drawShadow((int) moveX, canvas);
                break;
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // A view-backed page is left undrawn; its view supplies the image.
        if (!isReverse) {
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

    @Override
    public void drawAdjacentShadow() {
        PageSnapshot curPage = getCurPage();
        if (curPage.isReady() && direction == PageTurner.Direction.PRE) {
            pageListener.offsetPageView(curPage.getState(), pageWidth - moveX, 0);
        }
        PageSnapshot nextPage = getNextPage();
        if (nextPage.isReady() && direction == PageTurner.Direction.NEXT) {
            pageListener.offsetPageView(nextPage.getState(), startX - moveX, 0);
        }
    }

    @Override
    public void startAnimation(boolean forcePlay) {
        super.startAnimation(forcePlay);
        int dx = 0;
        switch (direction) {
            case NEXT:
                if (!isReverse) {
                    // Slides the page fully off to the left: from moveX 600 after touching at 1000
                    // on width 1080, dx is -(600 + 80) = -680.
                    dx = (int) (-(moveX + (pageWidth - startX))); //手指经过的 X 轴的距离
                } else {
                    int pageW = (int) (pageWidth - startX + moveX);
                    if (pageW > pageWidth) pageW = pageWidth;
                    dx = (pageWidth - pageW);
                }
                break;
            default:
                if (isReverse) {
                    dx = (-(int) moveX); //手指经过的 X 轴的距离
                } else {
                    dx = (int) (pageWidth - moveX);
                }
                break;
        }
        // Duration scales with the distance, 500 ms for a full page width; 540 px on 1080 gives
        // 250 ms. pageWidth must be non-zero.
        int duration = 500 * Math.abs(dx) / pageWidth;
        scroller.startScroll((int) moveX, 0, dx, 0, duration);
    }
}
