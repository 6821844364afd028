/*
 * Holds one page's bitmap with an index, offset, state and drawn flag for the page turn drawing;
 * isReady and isDrawn decide whether that drawing copies the bitmap itself or hands the page to
 * the frame callback.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PageSnapshot {
    Bitmap bitmap;
    PageTurner chapter;
    int offset;
    int index;
    /**
     * Only states 2, 4 and 5 count as ready; PageTurnAnimation passes this value on to its frame
     * callback.
     */
    int state;
    boolean drawn;

    Rect srcRect;
    Rect dstRect;
    int cropLeft;
    int cropRight;

    PageSnapshot(Bitmap bitmap, PageTurner turner) {
        this.bitmap = bitmap;
        index = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        return state == 2 || state == 4 || state == 5;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIndexChanged(int newIndex) {
        return newIndex != this.index;
    }
}
