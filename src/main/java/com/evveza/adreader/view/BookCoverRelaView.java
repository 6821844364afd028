/*
 * Makes a RelativeLayout whose height follows its width at 8:6 (4:3) whenever the parent fixes the
 * width exactly; with any other width mode it measures like a plain RelativeLayout.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BookCoverRelaView extends RelativeLayout {
    public BookCoverRelaView(Context context) {
        super(context);
    }

    public BookCoverRelaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCoverRelaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = 0;
        int heightSpec;
        if (widthMode == MeasureSpec.EXACTLY) {
            // Integer math truncates: a 300 px width gives 300*8/6 = 400 px, and 301 px gives
            // 2408/6 = 401 px.
            heightSize = widthSize * 8 / 6 ;
            heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else {
            heightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
