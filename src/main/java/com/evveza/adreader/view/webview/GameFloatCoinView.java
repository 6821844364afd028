/*
 * Draggable circular widget that shows a coin image inside a ring whose arc fills as a background
 * thread ticks, and reports each completed fill to a listener. startTicker sets the step, coin
 * value, tick budget and rotation, then starts a thread. While active and while ticks remain, the
 * thread adds a step to progress and calls refreshLabel, once per tickIntervalMs. refreshLabel
 * turns an overflowing progress into a collection and requests a redraw. pause and resume gate
 * ticking and resetPending refills the budget. stop, also run on detach, ends the loop.
 */
package com.evveza.adreader.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreaderwp.R;

public class GameFloatCoinView extends View {
    private int strokeColor = 0xFFE3CB89;
    private int progressColor = 0xFFD5B55D;
    /**
     * Progress value that maps to a full 360-degree arc; progress beyond it counts as a
     * collection.
     */
    private int maxProgress = 100;
    private int fillColor = 0xFFF6E3B4;
    private int textColor = 0xFF544A41;
    private Paint paint;
    private String label = "";
    /**
     * Ring stroke width in pixels, from 3.4 dp truncated to a whole pixel.
     */
    private float strokeWidth;
    RectF ovalBounds;
    private int touchDownX = 0;
    private int touchDownY = 0;
    private boolean isDrag = false;
    /**
     * Drag limits for the view's edges; applyEdgeInset can narrow them after construction.
     */
    private float minX = 0;
    private float maxX;//屏幕宽度
    private float minY = 0;
    private float maxY;//屏幕高度
    private CoinListener coinListener;
    private Bitmap coinBitmap;
    private int progress;
    /**
     * Amount added to progress per tick: maxProgress integer-divided by the requested ticks per
     * ring.
     */
    private int progressStep =0;
    private int coinValue = 0;
    /**
     * totalTicks is the budget set by startTicker; pendingTicks counts down from it, and ticking
     * stops at zero.
     */
    private int totalTicks= 0;
    private int pendingTicks = 0;
    private int rotationAngle = 0;
    private Context context;
    private Thread animThread = null;
    /**
     * isRunning keeps the worker loop alive until stop; isActive only suspends ticking while the
     * loop keeps sleeping.
     */
    private boolean isRunning = true;
    private boolean isActive = true;

    public interface CoinListener{
        public void onCoinCollected();
    }

    /**
     * Leaves paint, bounds, bitmap and drag limits unset; only the two-argument constructor
     * initialises them.
     */
    public GameFloatCoinView(Context context){
        super(context);
        this.context = context;
    }

    /**
     * Creates the paint and bounds, decodes the coin image as RGB_565 (no alpha, two bytes per
     * pixel) and derives the drag limits from the default display.
     */
    public GameFloatCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        strokeWidth = (int) ReaderUtils.dp2px(getContext(), 3.4f);
        ovalBounds = new RectF();
        try {
            if (coinBitmap != null) {
                coinBitmap.recycle();
                coinBitmap = null;
            }
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            coinBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.rmb_yellow, op);
            // progress is still zero here, so this only clears the label and schedules a redraw.
            refreshLabel();
        } catch (Exception e) {
            e.printStackTrace();
        }


        minX = DeviceInfo.dpToPx(context, 10.0F);
        minY = DeviceInfo.dpToPx(context, 10.0F);
        WindowManager mWMgr = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWMgr.getDefaultDisplay().getMetrics(outMetrics);
        // 获取屏幕宽度
        maxX = outMetrics.widthPixels - minX;
        // 获取屏幕高度
        maxY = outMetrics.heightPixels - minY;
    }

    /**
     * Narrows one side of the drag area by 60 dp, chosen by orientation and edge. In portrait, top
     * raises minY and bottom lowers maxY; in landscape, top lowers maxX and bottom raises minX.
     * Any other pair changes nothing. Repeated calls keep moving the same limit.
     */
    public void applyEdgeInset(String appOrientation, String paddingEdge){
        float edgeMargin = DeviceInfo.dpToPx(context, 60.0F);
        if(appOrientation.equals("portrait") && paddingEdge.equals("top")){
            minY += edgeMargin;
        }else if(appOrientation.equals("portrait") && paddingEdge.equals("bottom")){
            maxY -= edgeMargin;
        }else if(appOrientation.equals("landscape") && paddingEdge.equals("top")){
            maxX -= edgeMargin;
        }else if(appOrientation.equals("landscape") && paddingEdge.equals("bottom")){
            minX += edgeMargin;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the worker loop when the view leaves its window.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save(); // 保存画布当前状态
        // Rotates everything drawn below about the canvas centre by rotationAngle degrees; the
        // restore at the end undoes it.
        canvas.rotate(rotationAngle, canvas.getWidth() / 2, canvas.getHeight() / 2); // 旋转画布

        // Both centre coordinates use half the width, so the drawing assumes a square view.
        // Example: width 120 px and stroke 10 px give centre 60, radius 55 and bounds from 5 to
        // 115.
        int midWidth = getWidth() / 2;
        // The radius is inset by half the stroke so the ring's outer edge stays inside the view.
        int radius = (int) (midWidth - strokeWidth / 2);
        ovalBounds.top = ovalBounds.left = midWidth - radius;
        ovalBounds.bottom = ovalBounds.right = midWidth + radius;
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // draw fill area
        canvas.drawArc(ovalBounds, 0, 360, true, paint);
        // draw stroke
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(midWidth, midWidth, radius, paint);
        // draw coin bitmap
        canvas.drawBitmap(coinBitmap, midWidth - coinBitmap.getWidth() / 2f, midWidth - coinBitmap.getHeight() / 2f, null);
        // draw label
        paint.setColor(textColor);
        paint.setStrokeWidth(3f);
        paint.setTextSize(28f);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        // drawText places text by its baseline, so y is shifted 9 px below the centre.
        canvas.drawText(label, midWidth, midWidth + 9, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // draw progress area
        canvas.drawArc(ovalBounds, -90, progress * 360f / maxProgress, false, paint);

        canvas.restore(); // 恢复画布到之前保存的状态
    }

    public void setGameCoinListener(final CoinListener listener){
        this.coinListener = listener;
    }

    /**
     * Called from the worker thread as well as the UI thread, so the listener may run off the UI
     * thread. When progress has passed maxProgress, progress resets to zero, the label shows
     * "+value" if the value is positive, and the listener fires. Otherwise the label is blank, so
     * the "+value" text lasts only until the next call. With step 20, progress reaches 100 and the
     * collection fires at the next tick, on 120.
     */
    public void refreshLabel(){
        label = "";
        if(progress > maxProgress){
            progress = 0;
            if(coinValue > 0) {
                label = "+" + coinValue;
            }
            if(coinListener != null)
                coinListener.onCoinCollected();
        }
        // postInvalidate, unlike invalidate, can be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap does nothing here; the handler only drags, and it returns true to keep receiving
        // the gesture.
        super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                isDrag = false;

                break;
            case MotionEvent.ACTION_MOVE:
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

                break;

        }
        return true;
    }

    /**
     * Halts ticking without ending the thread or changing the remaining budget.
     */
    public void pause(){
        isActive =false;
    }
    /**
     * Refills the remaining ticks to the budget from the last startTicker call.
     */
    public void resetPending(){
        pendingTicks = totalTicks;
    }
    public void resume(){
        isActive = true;
    }

    /**
     * Same offset-and-clamp drag as the exit button, but against the limits that applyEdgeInset
     * may have narrowed.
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

        if ((newX + myWidth) > maxX){
            setX(maxX - myWidth);
        }else if (newX <= minX){
            setX(minX);
        }else{
            setX(newX);
        }

        if ((newY + myHeight) > maxY){
            setY(maxY - myHeight);
        }else if (newY <= minY){
            setY(minY);
        }else{
            setY(newY);
        }
    }


    /**
     * maxProgressValue is the number of ticks per ring (zero throws ArithmeticException),
     * totalAngle becomes the tick budget and startAngle the fixed rotation. Example: 5 and 12 give
     * step 20, and collections fire at ticks 6 and 12, because a ring needs one tick past 100.
     */
    public void startTicker(int maxProgressValue, int coinCount, int totalAngle, int startAngle){
        progress = 0;
        progressStep = maxProgress/maxProgressValue;
        coinValue = coinCount;
        totalTicks = totalAngle;
        resetPending();
        rotationAngle = startAngle;
        refreshLabel();
        // Only the first call creates the thread; later calls just reset the fields the running
        // loop reads.
        if (animThread == null){
            animThread = new Thread(){
                @Override
                public void run() {
                    while (isRunning){
                        // Each pass sleeps whether or not it ticked, so a paused or exhausted view
                        // still wakes every interval until stop.
                        if (isActive && pendingTicks > 0){
                            pendingTicks--;
                            progress = progress + progressStep;
                            refreshLabel();
                        }
                        try {
                            Thread.sleep(tickIntervalMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            animThread.start();
        }
    }
    /**
     * Clears the budget and ends the loop; the thread exits after its current sleep finishes.
     */
    public void stop(){
        try {
            totalTicks = 0;
            isRunning = false;
        }catch (Exception e){}

    }

    /**
     * Pause between ticks in milliseconds, read by the worker on each pass.
     */
    private int tickIntervalMs = 1000;
}
