/*
 * A view that draws a string centred over an optional bitmap, switching between two paints by
 * frame parity. While running is set, it schedules its own redraw after 200 ms, or after 2000 ms
 * on every fourth frame.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class TwinkleTextView extends View {

    private String text = "";
    Rect textBounds;
    private Paint oddPaint;
    private Paint evenPaint;
    private Paint currentPaint;
    private int frame;
    private Bitmap bitmap;


    public TwinkleTextView(Context context) {
        super(context);
        textBounds = new Rect();
        oddPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        evenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint = evenPaint;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Even frames use evenPaint and odd frames oddPaint.
        if (frame % 2 == 0) {
            currentPaint = evenPaint;
        } else if (frame % 2 == 1) {
            currentPaint = oddPaint;
        }
        currentPaint.getTextBounds(text, 0, text.length(), textBounds);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        // Integer division centres the text. Example: a 300×100 view with 120×40 bounds draws at x
        // = 90, baseline y = 70.
        canvas.drawText(text, getWidth() / 2 - textBounds.width() / 2, getHeight() / 2 + textBounds.height() / 2, currentPaint);
        int delay = 200;
        // Frames 0 and 4 reset the counter to 0 with a 2 s pause. Frames 1–3 follow at 200 ms,
        // giving a cycle of one long and three short steps.
        if (frame % 4 == 0) {
            delay = 2000;
            frame = 0;
        }
        if (running) {
            postInvalidateDelayed(delay);
            frame++;
        }
    }

    private boolean running;

    public void setTextInfo(String text) {
        // Restarts the cycle at frame 0, so the next draw uses evenPaint and the long delay.
        frame = 0;
        this.text = text;
        invalidate();
    }
}
