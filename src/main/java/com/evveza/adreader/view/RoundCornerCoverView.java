/*
 * Cover image view with 4dp rounded corners whose height follows its width at a 4:3 ratio when the
 * width is exact; otherwise it measures like a plain image view.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class RoundCornerCoverView extends AppCompatImageView {
	int cornerRadiusDp = 4;
	/**
	 * System density converts the radius once per instance: density 2 gives 8px for each of the
	 * eight corner values.
	 */
	float cornerRadius = cornerRadiusDp* Resources.getSystem().getDisplayMetrics().density;

	private float[] corners = new float[] {
			cornerRadius,cornerRadius/*左上*/,
			cornerRadius,cornerRadius/*右上*/,
			cornerRadius,cornerRadius/*右下*/,
			cornerRadius,cornerRadius/*左下*/
	};

	public RoundCornerCoverView(Context context) {
		super(context);
	}

	public RoundCornerCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		if (wMode == MeasureSpec.EXACTLY) {
			// Height is wSize*8/6 in integer arithmetic: an exact width of 300px gives 400px, and
			// 301px gives 2408/6 = 401px. The forced EXACTLY spec ignores the parent's height
			// limit.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(wSize*8/6, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
