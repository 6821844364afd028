/*
 * Image view clipped to a rounded rectangle with 23dp corners on each draw; its measuring is the
 * plain image view's.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;

@SuppressLint("AppCompatCustomView")
public class SpeechRoundCoverView extends AppCompatImageView {
	int cornerRadiusDp = 23;
	/**
	 * At system density 3 the radius is 69px, set as both the x and the y radius of all four
	 * corners.
	 */
	float cornerRadius = cornerRadiusDp* Resources.getSystem().getDisplayMetrics().density;

	private float[] corners = new float[] {
			cornerRadius,cornerRadius/*左上*/,
			cornerRadius,cornerRadius/*右上*/,
			cornerRadius,cornerRadius/*右下*/,
			cornerRadius,cornerRadius/*左下*/
	};

	public SpeechRoundCoverView(Context context) {
		super(context);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		path.addRoundRect(new RectF(0, 0, w, h), corners, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas); // 调用super.onDraw方法要放在最后，不然圆角不生效
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passes both specs through unchanged, so the size comes from layout params as in
		// AppCompatImageView.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
