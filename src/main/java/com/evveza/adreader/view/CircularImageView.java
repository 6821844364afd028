/*
 * Clips every drawing of the image view to a centred circle whose radius is half the shorter side.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image cut to the largest circle that fits the view, e.g. the spinning book cover of
 * the floating listen button.
 */
public class CircularImageView extends AppCompatImageView {

    /**
     * Reused across draws so onDraw allocates nothing; reset each time because the view's size can
     * change.
     */
    private final Path clipPath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image inside the circle; a 200 by 100 view gets a
        // circle of radius 50 centred at 100, 50.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
