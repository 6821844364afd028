/*
 * Wraps its content in a FrameLayout whose background is a bitmap of a shadowed rounded rectangle
 * or circle. Construction reads the shadow settings and pads the content so the child sits inside
 * the shadow margin. The bitmap is rebuilt through updateShadowBitmap from onSizeChanged, and from
 * onLayout when an update is pending, and always matches the view's current size.
 */
package com.evveza.adreader.view.FloatingView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evveza.adreaderwp.R;

public class ShadowLayout extends FrameLayout {

    //圆角半径
    private float cornerRadius;
    //默认阴影半径
    private float shadowRadius;
    private float shadowOffsetX;
    private float shadowOffsetY;
    /**
     * When true the shape is a circle sized by the smaller side instead of a rounded rectangle.
     */
    private boolean circleShape;
    private int shadowColor;

    /**
     * whether the shadow is recreated whenever the size changes
     */
    private boolean invalidateOnSizeChange = true;

    public ShadowLayout(Context context) {
        super(context);
        initShadow(context, null);
    }

    /**
     * When true, the next onLayout or onSizeChanged rebuilds the shadow bitmap and clears the
     * flag.
     */
    private boolean pendingShadowUpdate = false;


    /**
     * Renders a new shadow bitmap at the given size with a transparent fill and sets it as the
     * background; API 16 and older use setBackgroundDrawable.
     */
    private void updateShadowBitmap(int w, int h) {
        Bitmap shadowBitmap = createShadowBitmap(w, h, cornerRadius, shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor, Color.TRANSPARENT);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), shadowBitmap);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    private void initShadow(Context context, AttributeSet attrs) {
        readStyledAttributes(context, attrs);
        // Left and right padding get shadowRadius + |shadowOffsetX|, top and bottom shadowRadius +
        // |shadowOffsetY|; a radius of 10 with offsets 4 and 6 gives 14 and 16.
        int shadowVerticalSpace = (int) (shadowRadius + Math.abs(shadowOffsetX));
        int shadowHorizontalSpace = (int) (shadowRadius + Math.abs(shadowOffsetY));

        setPadding(shadowVerticalSpace, shadowHorizontalSpace, shadowVerticalSpace, shadowHorizontalSpace);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses the laid-out size, right - left by bottom - top.
        if (pendingShadowUpdate) {
            pendingShadowUpdate = false;

            updateShadowBitmap(right - left, bottom - top);
        }
    }

    /**
     * 控件尺寸修改
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of 0.
        // Otherwise the bitmap is rebuilt when no background is set yet, when
        // invalidateOnSizeChange is true, or when an update is pending.
        if (w > 0 && h > 0 && (getBackground() == null || invalidateOnSizeChange || pendingShadowUpdate)) {
            pendingShadowUpdate = false;
            updateShadowBitmap(w, h);
        }
    }

    /**
     * set whether shadow image should be recreated when size changes
     *
     * @param value default is true
     */
    public void setInvalidateShadowOnSizeChanged(boolean value) {
        invalidateOnSizeChange = value;
    }

    /**
     * reads user defined attributes
     *
     * @param context      context
     * @param attrs        XML attrs
     */
    private void readStyledAttributes(final Context context, final AttributeSet attrs) {
        // The only constructor passes null attrs. The indexes read below are positions in
        // R.styleable.ShadowLayout and must follow its order.
        final TypedArray a = obtainAttributes(context, attrs, R.styleable.ShadowLayout);
        if (a == null) {
            return;
        }
        try {
            // Each attribute falls back to a default: corner radius, shadow radius and shadow
            // color come from resources, offsets from 0 and the circle flag from false.
            cornerRadius = a.getDimension(0,
                    getResources().getDimension(R.dimen.default_corner_radius));

            shadowRadius = a.getDimension(5,
                    getResources().getDimension(R.dimen.default_shadow_radius));

            shadowOffsetX = a.getDimension(1, 0);
            shadowOffsetY = a.getDimension(2, 0);

            circleShape = a.getBoolean(3, false);

            shadowColor = a.getColor(4,
                    getResources().getColor(R.color.default_shadow_color));


        } finally {
            a.recycle();
        }
    }

    private TypedArray obtainAttributes(final Context context, final AttributeSet attrs, final int[] attrsIds) {
        return context.obtainStyledAttributes(attrs, attrsIds, 0, 0);
    }

    /**
     * Returning 0 stops the background bitmap's own size from acting as a minimum width or height
     * during measuring.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }


    /**
     * create shadow bitmap
     *
     * @param shadowRadius    float radius of shadow
     * @param cornerRadius    float radius of corner
     * @param shadowColor     int shadow color
     * @param shadowOffsetX   float horizontal offset
     * @param shadowOffsetY   float vertical offset
     * @param fillColor       int inside color of shape
     * @return shadow bitmap
     */
    private Bitmap createShadowBitmap(int shapeWidth, int shapeHeight, float cornerRadius, float shadowRadius,
                                      float shadowOffsetX, float shadowOffsetY, int shadowColor, int fillColor) {

        // ALPHA_8 stores only an alpha value for each pixel.
        Bitmap output = Bitmap.createBitmap(shapeWidth, shapeHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(output);

        //Rectangle position in smaller shadow bitmap
        RectF shapeRect = new RectF(shadowRadius, shadowRadius, shapeWidth - shadowRadius, shapeHeight - shadowRadius);

        //adjust rectangle to fit shadow inside bitmap
        if (shadowOffsetY > 0) {
            shapeRect.top += shadowOffsetY;
            shapeRect.bottom -= shadowOffsetY;
        } else if (shadowOffsetY < 0) {
            shapeRect.top += Math.abs(shadowOffsetY);
            shapeRect.bottom -= Math.abs(shadowOffsetY);
        }

        if (shadowOffsetX > 0) {
            shapeRect.left += shadowOffsetX;
            shapeRect.right -= shadowOffsetX;
        } else if (shadowOffsetX < 0) {
            shapeRect.left += Math.abs(shadowOffsetX);
            shapeRect.right -= Math.abs(shadowOffsetX);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // updateShadowBitmap passes a transparent fill, so only the shadow layer shows around the
        // shape.
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        // The shadow layer is left out in the layout editor preview.
        if (!isInEditMode()) {
            shadowPaint.setShadowLayer(shadowRadius, this.shadowOffsetX, this.shadowOffsetY, shadowColor);
        }

        if (circleShape) {
            // The circle is centred in the rect with a radius of half its shorter side; the 180 x
            // 70 rect above gives a radius of 35.
            canvas.drawCircle(shapeRect.centerX(), shapeRect.centerY(), Math.min(shapeRect.width(), shapeRect.height()) / 2, shadowPaint);
        } else {
            canvas.drawRoundRect(shapeRect, cornerRadius, cornerRadius, shadowPaint);
        }


        return output;
    }
}
