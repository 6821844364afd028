/*
 * ImageView that clips its drawing to a rectangle with rounded top corners and square bottom
 * corners.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TopRoundImageView extends AppCompatImageView {

    int radiusDp = 4;

    /**
     * Converted with the system display density, e.g. 4 dp at density 3.0 gives 12 px.
     */
    float radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;

    /**
     * Pairs of x and y radii for top-left, top-right, bottom-right and bottom-left, so only the
     * top two corners curve.
     */
    private float[] corners = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};

    public TopRoundImageView(Context context) {
        super(context);
    }

    public TopRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rectF = new RectF(0, 0, w, h);
        path.addRoundRect(rectF, this.corners, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image inside the rounded shape; the path follows
        // the current size on every draw.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
