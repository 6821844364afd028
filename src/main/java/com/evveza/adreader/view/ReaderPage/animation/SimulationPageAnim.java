/*
 * Paints a page-curl turn from the gesture state kept by BasePageAnimation. setDownPoint fixes
 * which corner lifts. drawAnim picks the snapshot that lies flat below and the one that folds,
 * maps the finger to a touch point and calls drawFold. drawFold clips the flat part, mirrors the
 * flap through a reflection matrix and adds a shadow strip. startAnim hands the finger point to
 * the scroller so it reaches its end position.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Flip mode 2: the page is folded like paper. The corner nearest the touch follows the finger;
 * the fold line is the perpendicular bisector between the corner and the finger. The folded part
 * shows the page's back, lightened; the page below shows through the rest.
 * <p>
 * Forward, the page going out is folded away as the finger moves left. Backward, the page coming
 * in is unfolded as the finger moves right.
 */
public class SimulationPageAnim extends BasePageAnimation {

    /**
     * Shared scratch path: every halfPlane call overwrites it, so drawFold applies each result to
     * the canvas before it builds the next one.
     */
    private final Path clipPath = new Path();
    private final Matrix matrix = new Matrix();
    private final Paint backPaint = new Paint();
    private final GradientDrawable foldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x40000000, 0x00000000});
    /**
     * The corner that is lifted: the bottom one when the touch began in the lower half.
     */
    private float cornerY;

    public SimulationPageAnim(int w, int h, View view, TurnListener listener) {
        super(w, h, view, listener);
        // Partial alpha lets the white fill laid under the flap show through the page's back,
        // which is what lightens it.
        backPaint.setAlpha(0xB0);
        foldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void setDownPoint(float x, float y) {
        super.setDownPoint(x, y);
        // Compares against viewHeight but places the corner at pageHeight: a touch at y 700 in a
        // 1920-high view lifts the top corner, y 0.
        cornerY = y < viewHeight / 2f ? 0 : pageHeight;
    }

    @Override
    public void drawStatic(Canvas canvas) {
        PageSnapshot page = pageTurned ? getOldPage() : getNextPage();
        canvas.drawBitmap(page.bitmap, 0, 0, null);
    }

    @Override
    public void drawAnim(Canvas canvas) {
        PageSnapshot outPage = getOldPage();
        PageSnapshot inPage = pageTurned ? getNewPage() : getCurPage();
        PageSnapshot below;
        PageSnapshot folded;
        float touchX;
        if (direction == Direction.NEXT) {
            below = inPage;
            folded = outPage;
            touchX = curX;
            if (outPage.isReady()) {
                callback.onAnimFrame(outPage.getState(), downX - curX, 0);
            }
        } else {
            below = outPage;
            folded = inPage;
            // finger at the left edge: the page is folded away entirely; at the right edge: flat
            touchX = 2 * curX - pageWidth;
            // A finger at mid-page on a 1080 page (curX 540) maps to touchX 0 and reports an
            // offset of 1080 - 540 = 540.
            if (inPage.isReady()) {
                callback.onAnimFrame(inPage.getState(), pageWidth - curX, 0);
            }
        }
        // y is kept in 1..pageHeight-1 and x below pageWidth, so the touch point never lands on
        // the lifted corner and drawFold still gets a fold direction.
        float touchY = Math.max(1, Math.min(pageHeight - 1, curY));
        if (touchX > pageWidth - 1) touchX = pageWidth - 1;
        canvas.drawBitmap(below.bitmap, 0, 0, null);
        drawFold(canvas, folded, touchX, touchY);
    }

    /**
     * Draws the folded page for a finger at (tx, ty) and the lifted corner (pageWidth, cornerY).
     */
    private void drawFold(Canvas canvas, PageSnapshot page, float tx, float ty) {
        float cx = pageWidth;
        float cy = cornerY;
        float vx = cx - tx;
        float vy = cy - ty;
        float len = (float) Math.sqrt(vx * vx + vy * vy);
        // When finger and corner are within a pixel of each other there is no fold direction and
        // the division would blow up, so the page is drawn flat.
        if (len < 1) {
            canvas.drawBitmap(page.bitmap, 0, 0, null);
            return;
        }
        // unit normal of the fold line, pointing to the lifted corner
        float nx = vx / len;
        float ny = vy / len;
        // the fold line runs through the midpoint, along (dx, dy)
        float mx = (cx + tx) / 2;
        float my = (cy + ty) / 2;
        float dx = -ny;
        float dy = nx;
        // Longer than any page diagonal, so each half-plane quad covers the whole page: 1080 by
        // 1920 gives 12000.
        float far = 4f * (pageWidth + pageHeight);

        // the part of the page that stays flat: the side of the fold away from the corner
        halfPlane(mx, my, dx, dy, -nx, -ny, far);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawBitmap(page.bitmap, 0, 0, null);
        canvas.restore();

        // the flap: the corner side mirrored over the fold line, seen from the back
        float a = dx * dx - dy * dy;
        float b = 2 * dx * dy;
        matrix.setValues(new float[]{
                a, b, mx - a * mx - b * my,
                b, -a, my - b * mx + a * my,
                0, 0, 1});
        canvas.save();
        canvas.clipRect(0, 0, pageWidth, pageHeight);
        // clipPath still holds the flat half plane and is applied before concat, so it clips in
        // screen coordinates and the flap appears only over the flat side.
        canvas.clipPath(clipPath);
        canvas.concat(matrix);
        Path pageRect = new Path();
        pageRect.addRect(0, 0, pageWidth, pageHeight, Path.Direction.CW);
        canvas.clipPath(pageRect);
        // Built after concat, so this is the corner side in the page's own coordinates: the part
        // of the page that gets mirrored.
        halfPlane(mx, my, dx, dy, nx, ny, far);
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(page.bitmap, 0, 0, backPaint);
        canvas.restore();

        // a soft shadow along the fold, on the flat side
        canvas.save();
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Turns the upright strip onto the fold: for d = (0, 1), atan2 gives 90 degrees, so the
        // strip stays upright at x = mx and is 30 px wide.
        canvas.rotate(angle - 90, mx, my);
        foldShadow.setBounds((int) mx, (int) (my - far), (int) mx + 30, (int) (my + far));
        foldShadow.draw(canvas);
        canvas.restore();
    }

    /**
     * clipPath becomes a large quad: the half plane beside the line through (mx, my) along
     * (dx, dy), on the side of (sx, sy).
     */
    private void halfPlane(float mx, float my, float dx, float dy, float sx, float sy, float far) {
        clipPath.reset();
        clipPath.moveTo(mx + dx * far, my + dy * far);
        clipPath.lineTo(mx - dx * far, my - dy * far);
        clipPath.lineTo(mx - dx * far + sx * far, my - dy * far + sy * far);
        clipPath.lineTo(mx + dx * far + sx * far, my + dy * far + sy * far);
        clipPath.close();
    }

    @Override
    public void startAnim(boolean isContinued) {
        super.startAnim(isContinued);
        int dx;
        if (direction == Direction.NEXT) {
            // folded away past the left edge, or flat again when cancelled
            dx = pageTurned ? (int) (pageWidth - curX) : (int) (-pageWidth - curX);
        } else {
            dx = pageTurned ? -(int) curX : (int) (pageWidth - curX);
        }
        int dy = (int) (cornerY - curY);
        // Linear in distance, at 400 ms per page width and capped at 600. |dx| 540 on a 1080 page
        // gives 200 ms, |dx| 1800 would give 666 and is capped, and a zero width gives 0.
        int duration = pageWidth > 0 ? Math.min(600, 400 * Math.abs(dx) / pageWidth) : 0;
        scroller.startScroll((int) curX, (int) curY, dx, dy, duration);
    }
}
