/*
 * Turns pages with no motion: the base class still handles the gesture and index changes, but
 * startAnim ends at once and both draw paths paint one full bitmap at the origin.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.View;

public class CoverPageAnim extends BasePageAnimation {

    public CoverPageAnim(int w, int h, View view, TurnListener listener) {
        super(w, h, view, listener);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // After a reversed drag the old slot is shown, otherwise the current one.
        if (pageTurned) {
            canvas.drawBitmap(getOldPage().bitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(getNextPage().bitmap, 0, 0, null);
        }
    }

    @Override
    public void drawAnim(Canvas canvas) {
        PageSnapshot oldPage = getOldPage();
        PageSnapshot newPage = getNextPage();
        if (pageTurned) {
            newPage = getNewPage();
        }
        if (pageTurned) {
            canvas.drawBitmap(oldPage.bitmap, 0, 0,
                    null);
        } else {
            canvas.drawBitmap(newPage.bitmap, 0, 0,
                    null);
        }
    }

    @Override
    public void startAnim(boolean isContinued) {
        // No scroller is started, so the listener gets onAnimEnd within this same call.
        isAnimating = false;
        callback.onAnimEnd();
    }

}
