/*
 * Draws the reader's pages through a swappable page-turn animation and connects touches and
 * programmatic flips to a page loader. onSizeChanged records the size, marks the view prepared and
 * hands the size to the loader. setFlipMode then builds one of five PageTurner implementations,
 * which call back through animListener to flip, cancel, move or show pages on the loader and the
 * TouchListener. Touches go to the loader when the current page is an ad; otherwise onTouchDown
 * applies touch slop, catches centre taps and passes the rest to the animation. getPageLoader and
 * setTouchListener must run before touches or flips arrive, since several paths use pageLoader and
 * touchListener without a null check.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.ReaderPage.animation.BasePageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.CoverPageAnim;
import com.evveza.adreader.view.ReaderPage.animation.PageSnapshot;
import com.evveza.adreader.view.ReaderPage.animation.PageTurnAnimation;
import com.evveza.adreader.view.ReaderPage.animation.PageTurner;
import com.evveza.adreader.view.ReaderPage.animation.ScrollPageAnim;
import com.evveza.adreader.view.ReaderPage.animation.SimulationPageAnim;
import com.evveza.adreader.view.ReaderPage.animation.SlidePageAnim;

/**
 * 绘制一个能够实现平物理翻页效果的View
 */
public class PageView extends View implements View.OnTouchListener , ScreenAdView.TouchEventListener {

    /**
     * View size in pixels; zero until onSizeChanged or checkPrepared reads it, and while either is
     * zero setFlipMode builds no animation.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Opaque ARGB colour painted under the pages at the start of every onDraw.
     */
    private int bgColor = 0xFFCEC29C;

    /**
     * Created once in getPageLoader; onDraw, onTouchEvent and the animation callbacks dereference
     * it directly.
     */
    private BasePageLoader pageLoader;
    /**
     * Current page-turn animation; null until setFlipMode runs with a known size, and again after
     * detach.
     */
    private PageTurner pageAnim;
    /**
     * Set only in onSizeChanged; checkPrepared and drawCurrentPage need it before doing work.
     */
    private boolean prepared;
    private TouchListener touchListener;
    /**
     * Press position of the current gesture, used to measure movement against the touch slop.
     */
    private int downX = 0;
    private int downY = 0;
    /** 滑动判定 **/
    private boolean moved = false;

    /**
     * Result of TouchListener.onTouch on ACTION_DOWN; while false, the gesture's later events are
     * consumed without effect until the next down.
     */
    private boolean touchEnabled = true;

    /**
     * Callbacks to the host: onTouch decides whether a gesture may proceed, and the rest report
     * centre taps and flip outcomes.
     */
    public interface TouchListener {

        boolean onTouch();

        void center();

        void prePage();

        void nextPage();

        void cancel();
    }

    /** 点击事件协调 **/
    private RectF centerRect = null;

    /** 动画监听 **/
    private PageTurner.TurnListener animListener = new PageTurner.TurnListener() {
        /** 是否能向上翻页 **/
        @Override
        public boolean hasPrev() {
            // Asking whether a previous page exists performs the flip on the loader and notifies
            // the listener; the loader's result is the answer.
            return goToPrevPage();
        }

        /** 是否存在下一页 **/
        @Override
        public boolean hasNext() {
            return goToNextPage();
        }

        // When the animation reports this event, the flip is undone on both the listener and the
        // loader.
        @Override
        public void onPageTurned() {
            cancelPage();
        }

        @Override
        public void onAnimEnd() {

        }

        // Animation frames are forwarded as view translations on the loader.
        @Override
        public void onAnimFrame(int aniPoint, float offsetH, float offsetV) {
            moveAnimPoint(aniPoint, offsetH, offsetV);
        }

        @Override
        public void onDrawPage(int part, int index) {
            forwardPageCoord(part, index);
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * All constructors end with a hardware layer backing the view.
     */
    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /** 下一页 **/
    private boolean goToNextPage() {
        // The listener is told before the loader flips, so it hears of the attempt even when
        // flipToNextPage returns false.
        touchListener.nextPage();
        return pageLoader.flipToNextPage();
    }

    /** 前一页 **/
    private boolean goToPrevPage() {
        touchListener.prePage();
        return pageLoader.flipToPrevPage();
    }

    /** 取消翻页 **/
    private void cancelPage() {
        touchListener.cancel();
        pageLoader.cancelFlip();
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing, so the animation can advance its own scroll state
        // every frame.
        if (pageAnim != null) {
            pageAnim.computeScroll();
        }
        super.computeScroll();
    }

    /** 仿真视图绘制 **/
    public void updateNextPage() {
        // Nothing is drawn before the first onSizeChanged.
        if (!prepared) {
            return;
        }
        if (pageAnim instanceof BasePageAnimation) {
            ((BasePageAnimation) pageAnim).updateIndex();
        }
        // The loader renders the current content into the animation's next-page bitmap, with the
        // update flag false.
        pageLoader.drawCurPageBitmap(getNextBitmap(), false);
    }

    public void stopAnimation() {
        if (pageAnim != null) {
            pageAnim.resetPages();
        }
    }

    /**
     * Marks the page bitmaps around the current one as stale, so the loader draws them again
     * (after the text was paged anew, or the colours changed).
     */
    public void clearPages() {
        // With no animation there are no page bitmaps to mark.
        if (pageAnim == null) {
            return;
        }
        int cursor = pageAnim.getCurIndex();
        // Visits the three slots at cursor-1, cursor and cursor+1; an index of -1 marks a slot as
        // stale and empty slots are skipped.
        for (int offset = -1; offset <= 1; offset++) {
            PageSnapshot snapshot = pageAnim.getPageAt(cursor + offset);
            if (snapshot != null) {
                snapshot.setIndex(-1);
            }
        }
    }

    /**
     * Stops any turn and puts the page bitmaps back in their resting place, before the loader
     * jumps to another position.
     */
    public void recycleBitmaps() {
        if (pageAnim == null) {
            return;
        }
        // The running turn is stopped first; scroll mode resets its scroll offset, and other modes
        // reset their pages.
        pageAnim.stopAnim();
        if (pageAnim instanceof ScrollPageAnim) {
            ((ScrollPageAnim) pageAnim).resetScroll();
        } else {
            pageAnim.resetPages();
        }
    }

    public boolean checkPrepared(){
        // If the size is still unknown, it is read from getWidth/getHeight and passed to the
        // loader once positive. The method returns true only when onSizeChanged has run and both
        // sides are positive; before layout both read 0, so it returns false.
        if (viewWidth <= 0 || viewHeight <= 0){
            ReaderUtils.logInfo("PageView","isPrepare: mViewWidth="+viewWidth+" mViewHeight="+viewHeight);
            viewWidth = getWidth();
            viewHeight = getHeight();

            //初始化PageLoader
            if (pageLoader != null && viewWidth > 0 && viewHeight > 0) {
                pageLoader.setChapterAndPage(viewWidth, viewHeight);
            }
        }
        if (prepared && viewWidth > 0 && viewHeight > 0){
            return true;
        }
        return false;
    }

    public void abortFlip() {
        // Only clears the direction; a running animation is not stopped here.
        if (pageAnim!=null) pageAnim.setDirection(PageTurner.Direction.NONE);
    }

    /**
     * Current, bottom, next and top snapshots of the animation for the loader to draw into; each
     * getter returns null when no animation exists.
     */
    public PageSnapshot getBgBitmap() {
        if (pageAnim == null) return null;
        return pageAnim.getCurPage();
    }

    public int getBitmapRingCursor() {
        // Ring cursor of the animation, the same base index that clearPages walks around.
        return pageAnim.getCurIndex();
    }

    public PageSnapshot getHeaderBitmap(){
        if (pageAnim == null) return null;
        return pageAnim.getBottomPage();
    }

    public PageSnapshot getNextBitmap(){
        if (pageAnim == null) return null;
        return pageAnim.getNextPage();
    }

    public PageSnapshot getTailBitmap(){
        if (pageAnim == null) return null;
        return pageAnim.getTopPage();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the animation, releases it with the detach flag, and drops it so later calls see
        // null.
        if (pageAnim != null) {
            pageAnim.stopAnim();
            pageAnim.releaseView(true);
            pageAnim = null;
        }
        ReaderUtils.logInfo("PageView","onDetachedFromWindow: ===================");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background goes first so the animation paints over it.
        canvas.drawColor(bgColor);
        if (pageAnim != null) {
            pageAnim.draw(canvas);
            // Once no turn is animating, the loader handles the static page display on each draw.
            if (!pageAnim.isAnimating()){
                pageLoader.processStaticDisplay();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Size changes are the only place prepared becomes true; a loader created later gets the
        // size in getPageLoader instead.
        prepared = true;
        ReaderUtils.logInfo("PageView","onSizeChanged: mPageLoader="+pageLoader+" w="+w+" h="+h);
        if (pageLoader != null) {
            pageLoader.setChapterAndPage(w, h);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches delivered through OnTouchListener use the same handling as onTouchEvent.
        return onTouchDown(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On an ad page the loader receives the whole event stream, so slop, centre-tap and
        // animation handling are skipped.
        if (pageLoader.isCurPageAd()) {
            return pageLoader.dispatchTouch(event);
        }
        // The base handling runs, but its result is ignored and the event is always consumed.
        super.onTouchEvent(event);
        return onTouchDown(event);
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * The default of 1 matches no explicit case, so it selects PageTurnAnimation.
     */
    private int flipMode = 1;

    /**
     * The mode is stored even when the size is unknown, but then no animation is built, and
     * onSizeChanged in this class does not build one.
     */
    void setFlipMode(int mode) {
        this.flipMode = mode;
        if (viewWidth == 0 || viewHeight == 0) return;

        ReaderUtils.logInfo("PageView", "setFlipMode: " + this.flipMode);
        // The old animation is released with false, unlike the true used on detach.
        if (pageAnim != null) {
            pageAnim.releaseView(false);
            pageAnim = null;
        }
        //初始化翻页动画
        switch (flipMode) {
            // Mode 0 cover, 2 simulation, 3 slide, 4 scroll; 1 and any other value give
            // PageTurnAnimation.
            case 0:
                pageAnim = new CoverPageAnim(viewWidth, viewHeight, this, animListener);
                break;
            case 2:
                pageAnim = new SimulationPageAnim(viewWidth, viewHeight, this, animListener);
                break;
            case 3:
                pageAnim = new SlidePageAnim(viewWidth, viewHeight, this, animListener);
                break;
            case 4:
                // Scroll mode needs the loader's page height, so the loader must exist before mode
                // 4 is chosen.
                pageAnim = new ScrollPageAnim(viewWidth, viewHeight, 0, pageLoader.getPageHeight(), this, animListener);
                break;
            default:
                pageAnim = new PageTurnAnimation(viewWidth, viewHeight, this, animListener);
                break;
        }
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Simulates a turn as if the page had been pressed at an edge and released at once.
     */
    private void startFlip(PageTurner.Direction direction) {
        if (touchListener == null || pageAnim == null) {
            return;
        }
        // Any running turn is stopped so the new one starts from the set points.
        cancelAnimation();
        PageTurner pageAnim = this.pageAnim;
        int kx;
        // 模式4为滚动翻页
        if ( direction == PageTurner.Direction.NEXT) {
            // Next: press at the bottom-right corner, or bottom-left in scroll mode; for 1080x1920
            // that is (1080,1920) or (0,1920).
            kx = flipMode != 4 ? viewWidth : 0;
            int ky = viewHeight;
            pageAnim.setDownPoint(kx, ky);
            pageAnim.setCurPoint(kx, ky);
            pageAnim.setDirection(direction);
            if (flipMode != 4) {
                // In paged modes, a false flip result leaves the animation unstarted although its
                // points and direction are already set; scroll mode skips the loader flip here.
                if (!goToNextPage()) {
                    return;
                }
            }
        } else {
            kx = 0;
            // Previous: bottom-left corner, or the top-left corner (0,0) in scroll mode.
            int ky = flipMode != 4 ? viewHeight : 0;
            pageAnim.setDownPoint(kx, ky);
            pageAnim.setCurPoint(kx, ky);
            pageAnim.setDirection(direction);
            if (flipMode != 4) {
                if (!goToPrevPage()) {
                    return;
                }
            }
        }

        pageAnim.startAnim(true);
        // postInvalidate allows the redraw request from any thread.
        postInvalidate();
    }

    /**
     * Both branches do the same thing, and the result is true whether or not a page was turned.
     */
    public boolean flipNext() {
        if (pageAnim instanceof ScrollPageAnim) {
            startFlip(PageTurner.Direction.NEXT);
            return true;
        }
        startFlip(PageTurner.Direction.NEXT);
        return true;
    }

    public boolean flipPrev() {
        if (pageAnim instanceof ScrollPageAnim) {
            startFlip(PageTurner.Direction.PRE);
            return true;
        }
        startFlip(PageTurner.Direction.PRE);
        return true;
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchDown(MotionEvent event) {
        // When a gesture was refused at its down event, its remaining events are swallowed; a new
        // down is always handled.
        if (!touchEnabled && event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (pageAnim == null) return true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // The host's answer here gates the rest of this gesture.
                touchEnabled = touchListener.onTouch();
                pageAnim.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                //判断是否大于最小滑动值。
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                // Once the movement passes the slop it stays true for the gesture; with a slop of
                // 16, moving from x=100 to x=120 (20 > 16) starts the drag.
                if (!moved) {
                    moved = Math.abs(downX - event.getX()) > slop || Math.abs(downY - event.getY()) > slop;
                }

                // 如果滑动了，则进行翻页。
                if (moved) {
                    pageAnim.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap without a drag can be a centre tap.
                if (!moved) {
                    if (centerRect == null) {
                        // The centre box spans 3/8 to 5/8 of the width and 1/3 to 2/3 of the
                        // height; for 1080x1920 that is x 405..675 and y 640..1280. It is built
                        // once, so later size changes keep the first box.
                        centerRect = new RectF(viewWidth * 3 / 8, viewHeight / 3,
                                viewWidth * 5 / 8, viewHeight * 2 / 3);
                    }

                    //设置中间区域范围
                    if (centerRect.contains(x, y)) {
                        ReaderUtils.logInfo("PageView", "processTouchEvent: click in center");
                        if (touchListener != null) {
                            touchListener.center();
                        }
                        // A centre tap returns before the animation sees ACTION_UP, so no turn
                        // starts.
                        return true;
                    }
                }

                // Any other release goes to the animation, which decides whether to turn.
                pageAnim.onTouchEvent(event);
                break;
        }
        return true;
    }

    public void moveAnimPoint(int direction, float offsetX, float offsetY) {
        pageLoader.translateView(direction, offsetX, offsetY);
    }

    public void forwardPageCoord(int part, int index) {
        pageLoader.setPageTypeVisibility(part, index);
    }

    public void cancelAnimation() {
        if (pageAnim != null) {
            pageAnim.stopAnim();
        }
    }

    /**
     * 对外提供bitmap
     */
    public PageSnapshot getBitmapAt(int offset) {
        // Passes the value straight to getPageAt; clearPages calls it with indexes relative to the
        // ring cursor.
        return pageAnim.getPageAt(offset);
    }

    /**
     * The flag is passed to the loader as its update flag; when it is false in scroll mode, the
     * scroll offset is reset before drawing into the next-page bitmap.
     */
    public void drawCurrentPage(boolean b) {
        ReaderUtils.logInfo("PageView", "drawCurPage: isUpdate=" + b+" isPrepare="+prepared);
        if (prepared) {
            if (pageAnim != null) {
                if (!b && pageAnim instanceof ScrollPageAnim) {
                    ((ScrollPageAnim) pageAnim).resetScroll();
                }
                pageLoader.drawCurPageBitmap(getNextBitmap(), b);
            }
        }
    }

    /**
     * Only the first call creates the loader; later calls return it and ignore their arguments.
     */
    public BasePageLoader getPageLoader(BookShelfItem item, ViewGroup container, ViewGroup containerBanner, ViewGroup containerRecommend, ViewGroup containerTip,
                                        ViewGroup containerToast, View progressView, View progressMask, ImageView payClose, ImageView imgRefresh) {
        ReaderUtils.logInfo("PageView", "getPageLoader: start");
        if (pageLoader != null) {
            return pageLoader;
        }
        pageLoader = new PageFactory(this, container, containerBanner, containerRecommend, containerTip, containerToast,
                progressView, progressMask, payClose, imgRefresh, item);
        //初始化屏幕宽高
        ReaderUtils.logInfo("PageView","getPageLoader: mViewWidth="+viewWidth+" mViewHeight="+viewHeight);
        // The size is passed on when at least one dimension is already known; otherwise
        // onSizeChanged supplies it later.
        if (viewWidth != 0 || viewHeight != 0) {
            pageLoader.setChapterAndPage(viewWidth, viewHeight);
        }
        return pageLoader;
    }
}
