/*
 * Draws five animated vertical bars whose lengths follow the absolute sine of each bar's phase
 * offset plus a shared angle. initWave sets up the paint and starts a background thread. That
 * thread raises angle by one degree every refreshDelay ms and requests a redraw through
 * postInvalidate. pause and resume only toggle whether the angle advances. stop, which also runs
 * on detach, ends the thread's loop, and after that resume no longer animates. The view reports a
 * fixed size computed from line width and padding, whatever the parent allows.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evveza.adreaderwp.R;

public class WaveLineView extends View {

	private Paint paint;
	private Thread waveThread;

	private int[] smallAmplitudes = { 16, 16, 16, 16, 16 };
	private int[] largeAmplitudes = { 32, 32, 32, 32, 32 };

	private int centerY = 25;
	private int secondCenterY = 45;

	private int[] phaseOffsets = { 90, 30, 0, 210, 270 };

	/**
	 * 声道的模式 0单曲,1叠加
	 */
	private int waveMode = 0;

	private int lineWidth = 8;
	private String lineColor = "#FF0000";

	private float angle = 1.0f;

	private int padding = 5;

	private int refreshDelay = 5;

	private double degToRad = Math.PI / 180;

	private boolean running = true;

	private boolean animating = true;

	private int measuredWidth = 70;

	private int measuredHeight = 55;

	public WaveLineView(Context context) {
		super(context);
		initWave();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.stop();
	}

	public WaveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveLineView);
		// Attributes are read by index: 0 mode, 1 padding, 2 colour, 3 line width, 4 refresh
		// delay. An unparsable colour string makes Color.parseColor throw in initWave.
		waveMode = typedArray.getInt(0, 0);
		lineWidth = typedArray.getInt(3, 8);
		String lineColorStr = typedArray.getString(2);

		if (lineColorStr != null)
			lineColor = lineColorStr;

		padding = typedArray.getInt(1, 5);
		refreshDelay = typedArray.getInt(4, 5);
		typedArray.recycle();
		// With the defaults, 5 bars × (8 + 5) gives a width of 65 px.
		measuredWidth = lineWidth * 5 + padding * 5;

		if (waveMode == 0) {
			measuredHeight = centerY * 2;
		} else if (waveMode == 1) {
			measuredHeight = secondCenterY + 10;
		}

		initWave();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (waveMode == 0) {
			float startX = padding + 2;
			for (int i = 0; i < phaseOffsets.length; i++) {
				float screenHeight = phaseOffsets[i];
				// Mode 0 bars are symmetric around centerY. For example, phase 90 at angle 360
				// gives sin(450°) = 1, a half-length of 16, so the bar spans y 9 to 41.
				float lineH = smallAmplitudes[i] * (float) Math.abs(Math.sin(degToRad * (screenHeight + angle)));
				canvas.drawLine(startX, centerY - lineH, startX, centerY + lineH, paint);
				startX += (padding + lineWidth);
			}
		} else if (waveMode == 1) {
			float startX = padding + 2;
			for (int i = 0; i < phaseOffsets.length; i++) {
				float screenHeight = phaseOffsets[i];
				float lineH = largeAmplitudes[i] * (float) Math.abs(Math.sin(degToRad * (screenHeight + angle)));
				// Mode 1 bars grow upward from secondCenterY only, up to 32 px, which is why the
				// height is 45 + 10.
				canvas.drawLine(startX, secondCenterY - lineH, startX, secondCenterY, paint);
				startX += (padding + lineWidth);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void initWave() {
		paint = new Paint();
		paint.setColor(Color.parseColor(lineColor));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(lineWidth);
		waveThread = new Thread() {

			@Override
			public void run() {
				while (running) {
					if (animating) {
						// Resetting to 0 before the increment keeps angle cycling through 1 to
						// 360.
						if (angle >= 360) {
							angle = 0;
						}
						angle++;
						postInvalidate();
					}
					try {
						Thread.sleep(refreshDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		waveThread.start();
	}

	/**
	 * 暂停动画
	 */
	public void pause() {
		this.animating = false;
	}

	/**
	 * 重新开始动画
	 */
	public void resume() {
		this.animating = true;
	}

	public void stop(){

		try {
			pause();
			this.running = false;
		} catch (Exception e) {

		}

	}
}
