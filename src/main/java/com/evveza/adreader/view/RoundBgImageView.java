/*
 * Image view that clips everything it draws to a rounded rectangle with 10dp corners, rebuilt from
 * its current size on each draw.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;

public class RoundBgImageView extends AppCompatImageView {
	int cornerRadiusDp = 10;
	/**
	 * Converted with the system display density, not the view's context: density 3 gives 30px for
	 * every corner.
	 */
	float cornerRadius = cornerRadiusDp* Resources.getSystem().getDisplayMetrics().density;

	private float[] corners = new float[] {
			cornerRadius,cornerRadius/*左上*/,
			cornerRadius,cornerRadius/*右上*/,
			cornerRadius,cornerRadius/*右下*/,
			cornerRadius,cornerRadius/*左下*/
	};

	public RoundBgImageView(Context context) {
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
}
