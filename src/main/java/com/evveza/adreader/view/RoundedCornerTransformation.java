/*
 * A Glide bitmap transformation that centre-crops an image to the requested size and redraws it
 * with rounded corners. The result goes onto a bitmap taken from the pool or newly created. With
 * the band flag set, the area from y = 100 px down is painted again as a plain rectangle, so only
 * the top corners stay rounded.
 */
package com.evveza.adreader.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 获取图片圆角效果
 */
public class RoundedCornerTransformation extends BitmapTransformation {
    /**
     * These fields hold the radius and band flag of this instance.
     */
    private boolean drawBand=false;
    private float radius = 0.0F; //px

    /**
     * 构造方法
     * @param radius Corner radius in dp
     * @param band 是否将 y=100 以下的区域按直角绘制
     */
    public RoundedCornerTransformation(int radius, boolean band) {
        drawBand=band;
        // Converts dp to px with the system density; for example, 8 dp at density 2.0 gives a 16
        // px radius.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return createRoundedBitmap(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap output = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // A clamped shader paints the source pixels at their own positions, so drawing any shape
        // copies exactly that area of the image.
        BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        if(drawBand){
            // The 100 is in px, so this covers the bottom corners only when the bitmap is taller
            // than 100 px.
            RectF rect = new RectF(0f, 100, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRect(rect, paint);
        }
        return output;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
