/*
 * Draws a horizontal row of indicator images, one per banner page, and marks the current one with
 * the view's selected state. setIndicatorCount must run first to build the children and select the
 * first; setCurrentIndicator then moves the selection, leaving it unchanged for an out-of-range or
 * repeated index.
 */
package com.evveza.adreader.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evveza.adreader.R;

/**
 * des:指示器
 */
public class BannerIndicator extends LinearLayout {

    //选择指示器的位置
    private int currentIndex = -1;
    //指示器的资源id
    private int indicatorResId = 0;
    //指示器之间的间距
    private int indicatorSpacing = 15;


    public BannerIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        if (attrs != null) {
            //获取xml里面自定义的属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
            // The styleable is read by raw index: index 1 is the spacing in pixels, defaulting to
            // 15, and index 0 the image resource used for every dot.
            indicatorSpacing = typedArray.getDimensionPixelOffset(1, indicatorSpacing);
            indicatorResId = typedArray.getResourceId(0, indicatorResId);
            typedArray.recycle();
        }
    }

    /**
     * 设置选中的指示器
     * @param index
     */
    public void setCurrentIndicator(final int index) {
        // Only the selected flag changes, so the current dot looks different only as far as its
        // drawable reacts to the selected state.
        if (index != currentIndex && index >= 0 && index < getChildCount()) {
            getChildAt(currentIndex).setSelected(false);
            getChildAt(index).setSelected(true);
            currentIndex = index;
        }
    }

    /**
     * 设置指示器的数目
     * @param count
     */
    public void setIndicatorCount(final int count) {
        try {
            // Rebuilding drops every old child, so the selection restarts at index 0; a count of
            // zero or less leaves the row empty with currentIndex at -1.
            removeAllViews();
            currentIndex = -1;
            if (count <= 0) return;

            for (int i = 0; i < count; i++) {
                ImageView indicator = new ImageView(getContext());
                indicator.setImageResource(indicatorResId);
                if (i == 0) {
                    indicator.setSelected(true);
                    currentIndex = i;
                }
                addView(indicator, createChildLayoutParams(i));
            }
        }catch (Exception e)
        {
            // Any failure while rebuilding is printed and swallowed, leaving whatever children
            // were added so far.
            e.printStackTrace();
        }
    }

    //创建自定义view的布局参数并进行设置
    protected LayoutParams createChildLayoutParams(int index) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Spacing goes before every child but the first, so three dots get margins 0, 15 and 15
        // with the default spacing.
        if (index > 0) {
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                params.leftMargin = indicatorSpacing;
            } else {
                params.topMargin = indicatorSpacing;
            }
        }

        return params;
    }
}
