/*
 * Draws its drawable as a circle. onMeasure records the measured size and a radius of half the
 * shorter side; onDraw, for bitmap drawables, paints a circle through a BitmapShader scaled so the
 * bitmap covers the whole view. A missing drawable or any other drawable type falls back to normal
 * ImageView drawing.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 显示圆形图片
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Made anti-aliased in the constructor; its shader is replaced on every draw.
     */
    private Paint paint = new Paint(); // 画笔
    private float viewWidth; // 控件宽度
    private float viewHeight; // 控件高度
    private float circleRadius; // 圆半径
    private Matrix shaderMatrix; // 矩阵


    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        shaderMatrix = new Matrix();
    }


    /**
     * 根据View大小缩放Bitmap
     * @param bitmapDrawable Bitmap
     */
    private BitmapShader createShader(BitmapDrawable bitmapDrawable) {
        Bitmap bitmap = bitmapDrawable.getBitmap();
        // 将Bitmap的宽高缩放成View的宽高
        BitmapShader shader = new BitmapShader(bitmap,
                                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover both sides, and because no translation is
        // applied the image is anchored at the top-left. Example: a 200x100 view with a 100x100
        // bitmap gives scale 2 and a 200x200 image, and the radius-50 circle at (100,50) shows its
        // top-middle part.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        return shader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable srcDrawable = getDrawable();
        if (srcDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        // BitmapShader 拉伸Bitmap，填满View, 然后画圆形图片
        if (srcDrawable instanceof BitmapDrawable) {
            // The shader is rebuilt on each draw, so a new drawable or a new measured size shows
            // on the next frame.
            BitmapShader shader = createShader((BitmapDrawable) srcDrawable);
            paint.setShader(shader);
            canvas.drawCircle(viewWidth/2, viewHeight/2, circleRadius, paint);
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Uses the smaller side so the circle fits; a 200x100 view gives radius 50.
        circleRadius = viewWidth > viewHeight ? viewHeight / 2 : viewWidth / 2;
    }
}
