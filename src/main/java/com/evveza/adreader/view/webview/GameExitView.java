/*
 * Draggable image button that floats over a web game and, when tapped rather than dragged, asks
 * the user whether to exit. Every touch goes through processTouchEvent. A down records the start
 * point, and moves beyond the system touch slop turn the gesture into a drag that keeps the view
 * inside screen limits computed at construction. An up without a drag opens a yes/no dialog. A yes
 * walks the context chain to the host activity and calls goBack on it when it is a
 * WebViewActivity.
 */
package com.evveza.adreader.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.dlg.ExitDialog;

public class GameExitView extends AppCompatImageView {

    /**
     * Chains to the two-argument constructor, so the margins and screen limits are computed on
     * this path too.
     */
    public GameExitView(Context context) {
        this(context, null);
        ReaderUtils.logInfo("GameExitView","GameExitView: 0");
    }

    /**
     * Right and bottom drag limits: display size minus the margin, so the view also keeps that
     * margin from the far edges.
     */
    private float mScreenWidth;// 屏幕宽度
    private float mScreenHeight;// 屏幕高度
    /**
     * Touch-down point in view-local coordinates; each move in the same gesture measures its
     * offset from it.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    private boolean isDrag = false;

    /**
     * Left and top drag limits; zero until the two-argument constructor sets them.
     */
    private float mMinX = 0;
    private float mMinY = 0;

    /**
     * Runs the three-argument constructor first, then sets the margins and limits, so only this
     * path and the one-argument path compute them.
     */
    public GameExitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mMinX = DeviceInfo.dpToPx(context, 10.0F);
        mMinY = DeviceInfo.dpToPx(context, 10.0F);
        WindowManager mWMgr = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Metrics come from the default display and are read once, here.
        mWMgr.getDefaultDisplay().getMetrics(outMetrics);
        // 获取屏幕宽度
        mScreenWidth = outMetrics.widthPixels - mMinX;
        // 获取屏幕高度
        mScreenHeight = outMetrics.heightPixels - mMinY;
        ReaderUtils.logInfo("GameExitView","GameExitView: mScreenWidth=" + mScreenWidth + " mScreenHeight=" + mScreenHeight);
    }

    public GameExitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ReaderUtils.logInfo("GameExitView","GameExitView: defStyleAttr");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The image view still handles the event, but the result comes from processTouchEvent,
        // which returns true so the view keeps receiving the rest of the gesture.
        super.onTouchEvent(event);
        return processTouchEvent(event);
    }
    /**
     * Peels ContextWrapper layers until it reaches an Activity; returns null if it reaches a
     * context that is not a wrapper first.
     */
    private Activity getHostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
    public boolean processTouchEvent(MotionEvent event) {
        // These coordinates are relative to this view, so they shift as the view itself moves
        // during a drag.
        int x = (int) event.getX();
        int y = (int) event.getY();

        ReaderUtils.logInfo("GameExitView","processTouchEvent: mScreenWidth=" + mScreenWidth + " mScreenHeight=" + mScreenHeight);

        ReaderUtils.logInfo("GameExitView","processTouchEvent: x=" + x + " y=" + y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                getX();
                isDrag = false;

                break;
            case MotionEvent.ACTION_MOVE:
                // The slop test compares raw float coordinates with the stored down point. With a
                // slop of 8 px, a 9 px move on either axis starts a drag, and once isDrag is set
                // later moves skip the test.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!isDrag){
                    //判断是处理拖放布局，还是处理滑动内容
                    if ( (Math.abs(touchDownX - event.getX() ) > touchSlop ) || (Math.abs(touchDownY - event.getY() ) > touchSlop )) {
                        isDrag = true;
                    }
                }
                if (isDrag){
                    dragView(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never crossed the slop counts as a tap, so dragging never opens
                // the dialog.
                if (!isDrag) {
                    ExitDialog.show4(getContext(), "是否要退出游戏？",
                            value -> {
                                if (value) {
                                    Activity activity = getHostActivity();
                                    if (activity instanceof WebViewActivity) {
                                        ((WebViewActivity) activity).goBack();
                                    }
                                }
                            });
                }
                break;

        }
        return true;
    }
    /**
     * The finger's offset from the down point is added to the view's position. Because local
     * coordinates move with the view, the grabbed point stays under the finger. The result is
     * clamped to [mMinX, mScreenWidth] and [mMinY, mScreenHeight]. Example: a 1080 px screen with
     * a 30 px margin gives mScreenWidth 1050, so a 100 px view at newX 1000 would end at 1100 and
     * is placed at 950.
     */
    public void dragView(MotionEvent event){
        // 这个控件在屏幕上乱动
        float dragOffsetX = event.getX() - touchDownX;
        float dragOffsetY = event.getY() - touchDownY;
        float myX = getX();
        float myY = getY();
        // 移动之后当前视图应该在的位置

        int myHeight = getHeight();
        int myWidth = getWidth();
        float newX = myX + dragOffsetX;
        float newY = myY + dragOffsetY;

        if ((newX + myWidth) > mScreenWidth){
            setX(mScreenWidth - myWidth);
        }else if (newX <= mMinX){
            setX(mMinX);
        }else{
            setX(newX);
        }

        if ((newY + myHeight) > mScreenHeight){
            setY(mScreenHeight - myHeight);
        }else if (newY <= mMinY){
            setY(mMinY);
        }else{
            setY(newY);
        }
    }
}
