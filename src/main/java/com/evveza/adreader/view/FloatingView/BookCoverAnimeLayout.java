/*
 * Spins this layout in an endless linear rotation, but only while the application's play state is
 * "iflyPlaying". Each onMeasure calls startRotation unless this layout's own spin is already
 * running. startRotation builds a CoverSpinAnimation that pivots on the centre of a 46 dp square.
 * That animation also stores its current angle in the outer rotation field.
 */
package com.evveza.adreader.view.FloatingView;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.util.ReaderUtils;

public class BookCoverAnimeLayout extends RelativeLayout  {

    private int    coverSize;
    private float  rotation;

    private CoverSpinAnimation rotateAnim;

    public BookCoverAnimeLayout(Context context) {
        super(context);
        resetCoverSize();

    }

    private void resetCoverSize(){
        coverSize=0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // startRotation replaces this width with 46 dp when it starts a spin.
        coverSize =getMeasuredWidth();
        getMeasuredHeight();
        // A new animation is created only when the current spin is not running.
        if (rotateAnim == null || getAnimation() != rotateAnim || rotateAnim.hasEnded()) {
            startRotation();
        }
    }


    public void startRotation(){
        if(EvveZaApplication.playState.equals("iflyPlaying")){
            coverSize = ReaderUtils.dp2px(getContext(), 46);
            // The pivot is half of the 46 dp size, so the turn is around the centre of a 46 dp
            // square, not around the centre of the measured view.
            rotateAnim = new CoverSpinAnimation(0.0F, 360.0F, coverSize/2.0F, coverSize/2.0F);
            // The view makes one full turn every 8000 ms at constant speed. The spin repeats
            // without end until another animation replaces it or it is cleared.
            rotateAnim.setDuration(8000);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(Animation.INFINITE);
            this.startAnimation(rotateAnim);
        }
    }

    public class CoverSpinAnimation extends RotateAnimation {

        public CoverSpinAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
            super(fromDegrees, toDegrees, pivotX, pivotY);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With the linear interpolator and a 0 to 360 range, this equals the angle just
            // applied. For example, halfway through a cycle 0.5 gives 180.
            rotation = interpolatedTime * 360f;
        }
    }


}
