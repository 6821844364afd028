/*
 * Image view clipped to a rounded rectangle with 4dp corners, rebuilt from the view's current
 * width and height on each draw; its three constructors cover creation from code and from XML.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {
	int cornerRadiusDp = 4;
	/**
	 * Uses the system display density, so density 2.75 gives 11px; that value fills all eight
	 * entries, an x and a y radius for each corner.
	 */
	float cornerRadius = cornerRadiusDp* Resources.getSystem().getDisplayMetrics().density;

	private float[] corners = new float[] {
			cornerRadius,cornerRadius/*左上*/,
			cornerRadius,cornerRadius/*右上*/,
			cornerRadius,cornerRadius/*右下*/,
			cornerRadius,cornerRadius/*左下*/
	};

	public RoundImageView(Context context) {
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

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
