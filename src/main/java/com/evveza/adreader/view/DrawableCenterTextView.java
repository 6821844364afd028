/*
 * Centres a left or right compound drawable together with the text by shifting the canvas before
 * the normal text view draw. The content width is the text width plus the drawable's intrinsic
 * width plus the drawable padding, and half of the view width left over becomes the horizontal
 * shift.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class DrawableCenterTextView extends androidx.appcompat.widget.AppCompatTextView{
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        /*获取左右图片，显示居中*/
        Drawable drawableLeft = drawables[0];
        Drawable drawableRight = drawables[2];
        if (drawableLeft != null) {
            // 计算整个“图片 + 文字”的总宽度
            float textWidth = this.getPaint().measureText(this.getText().toString());
            // The whole text is measured as a single line, so wrapped text makes the width too
            // large.
            int drawablePadding = this.getCompoundDrawablePadding();
            int drawableWidth = 0;
            drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // With a 300 px view, 120 px of text, a 24 px drawable and 6 px padding, the content
            // is 150 px and the canvas shifts 75 px.
            canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
        }
        if (drawableRight != null) {
            float textWidth = this.getPaint().measureText(this.getText().toString());
            int drawablePadding = this.getCompoundDrawablePadding();
            int drawableWidth = 0;
            drawableWidth = drawableRight.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // The right padding equal to the leftover width puts the drawable just after the text
            // instead of at the view's edge; it also sets the other paddings to 0. If both
            // drawables are set, both shifts add up.
            this.setPadding(0, 0, (int) (this.getWidth() - bodyWidth), 0);
            canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
