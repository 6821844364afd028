/*
 * Draws a battery icon sized to the view: an outlined body, a small head on the right, and a fill
 * whose width follows the charge percentage. Each draw reads the charge again, from BatteryManager
 * on API 21 and later or from the sticky battery-changed broadcast before that. All parts are
 * painted in the colour last given to setColor.
 */
package com.evveza.adreader.view.ReaderPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;

/**
 * 类功能：自定义View绘制电池
 */
public class BatteryView extends View {
    /**
     * Holds ARGB. It stays 0, which is fully transparent, until setColor is called, so nothing
     * visible is drawn before then.
     */
    private int batteryColor;

    public BatteryView(Context context) {
        super(context);
    }

    /**
     * 绘制一条直线
     */
    private void drawSegment(Canvas canvas, int strokeWidth, Point pStart, Point pEnd) {
        Paint paint = new Paint();
        paint.setColor(batteryColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, paint);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        BatteryManager manager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        int currectlevel = 0;
        //专门针对安卓版本来用不同的方法获取电池用量电量
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currectlevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            currectlevel = getBatteryLevel(getContext());
        }
        final int batteryWidth = 10;
        // The top offset of 4 leaves a gap above the body. Width 10 is then taken off the right
        // for the head.
        Rect rcBg = new Rect(0, 4, getWidth(), getHeight());
        //右侧留出电池头的空间
        rcBg.right -= batteryWidth;

        //下面是电池右侧小凸起，垂直居中
        Rect rcHead = new Rect();
        rcHead.left = rcBg.right + 1;
        // The head spans the middle half of the body height. For a view 44 high the body runs
        // 4..44 (height 40), so the head runs from 14 to 34.
        rcHead.top = rcBg.top + rcBg.height() / 4;
        rcHead.right = rcHead.left + 8;
        rcHead.bottom = rcHead.top + rcBg.height() / 2;

        //下面是电池内部的填充，宽度按电量计算
        Rect rcPower = new Rect();
        int margin=2;
        rcPower.left = rcBg.left + margin;
        rcPower.top = rcBg.top + margin;
        rcPower.bottom = rcBg.bottom - margin;
        // The fill scales the body width less the margin by the level. For a view 110 wide the
        // body is 100 wide, so at 50% the right edge is 98*50/100 = 49, and at 100% it stops at
        // 98, inside the border.
        rcPower.right = (rcBg.left + (rcBg.width() - margin)) * currectlevel / 100;

        //绘制外框
        int thickness=2;
        drawSegment(canvas, thickness, new Point(rcBg.left, rcBg.top), new Point(rcBg.right, rcBg.top));
        drawSegment(canvas, thickness, new Point(rcBg.left, rcBg.top), new Point(rcBg.left, rcBg.bottom));
        drawSegment(canvas, thickness, new Point(rcBg.left, rcBg.bottom), new Point(rcBg.right, rcBg.bottom));
        // The right edge is one pixel thicker, where the body meets the head.
        drawSegment(canvas, thickness+1, new Point(rcBg.right, rcBg.top), new Point(rcBg.right, rcBg.bottom));

        Paint paint = new Paint();
        paint.setColor(batteryColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rcHead, paint);
        canvas.drawRect(rcPower, paint);
    }

    /**
     * 设置电池颜色
     * @param color 电池颜色
     */
    public void setColor(int color) {
        // Keeps the RGB bits and forces alpha 0xB2 (about 70% opaque). invalidate schedules a
        // redraw with the new colour.
        batteryColor = color & 0xFFFFFF | 0xB2000000;//设置透明度
        invalidate();
    }

    /**
     * 获取电池电量
     */
    public int getBatteryLevel(Context context) {
        Intent batteryBroadcast = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A null receiver only returns the sticky intent, without registering anything. The level
        // is scaled against scale: level 45 with scale 100 gives 45, and level 9 with scale 10
        // gives 90.
        return batteryBroadcast.getIntExtra("level", 0) * 100 / batteryBroadcast.getIntExtra("scale", 100);
    }
}
