/*
 * Shows a draggable overlay window holding a rotating book cover, a play/pause button and a close
 * button, and drives the iFlytek speech synthesizer from it. The constructor inflates the layout
 * and prepares window parameters; addToWindow adds the view hidden at a saved or default spot,
 * setData binds a book and its cover, and show6 then makes it visible. dispatchTouchEvent moves
 * the window with the finger and snaps it to the nearest screen edge on release, and every layout
 * update saves the position in SettingsStore. Clicks and setData share the
 * EvveZaApplication.playState string ("iflyPlaying", "iflyPause", "iflyStop") to keep the button
 * icon, the rotation and the synthesizer in step.
 */
package com.evveza.adreader.view.FloatingView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.iflytek.cloud.SpeechSynthesizer;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.DensityUtil;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.CircularImageView;
import com.evveza.adreader.view.FloatingView.storage.SettingsStore;
import com.evveza.adreaderwp.R;

import app.ad.model.FloatingEvent;
import app.reader.ad.core.stats.AdStatsReporter;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;

import org.greenrobot.eventbus.EventBus;

public class FloatingView extends RelativeLayout implements View.OnClickListener {

    /**
     * Window position and flags for the overlay; x and y are its top-left corner in screen pixels,
     * changed by dragging, snapping and setFloatingViewMoveState.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager manager;
    /**
     * Raw finger position at ACTION_DOWN; each move offsets the window by the finger's travel from
     * here.
     */
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Window position at ACTION_DOWN, the base that the finger's travel is added to.
     */
    private int startLayoutX = 0;
    private int startLayoutY = 0;
    private int rawX = 0;
    private int rawY = 0;
    private Context context;
    private CircularImageView bookCover;
    private ImageView playButton;
    private ImageView closeButton;
    private int screenHeight;
    private int screenWidth;
    /**
     * When false the overlay is pinned at the bottom-left and dispatchTouchEvent neither drags nor
     * snaps it.
     */
    private boolean moveEnabled = true;
    /**
     * Pixel sizes converted from dp in the constructor: collapsedHeight (300dp) sets the pinned y,
     * ballSize (150dp) the default y, edgeMargin (8dp) the default x.
     */
    private int collapsedHeight;
    private int ballSize;
    private int edgeMargin;
    /**
     * Set during ACTION_MOVE only when the window actually moved; ACTION_UP reads it to clear the
     * pressed state.
     */
    private boolean dragging;
    /**
     * Read by onInterceptTouchEvent; true once the finger has travelled 20 px on either axis, so
     * the child buttons stop getting the gesture.
     */
    boolean intercepting = false;
    /**
     * Raw pixel tolerance of 10, not scaled by density, used by the move test and by the side
     * bounds of the top and bottom snap.
     */
    private int edgeThreshold;
    private ValueAnimator animator;
    /**
     * Chosen by snapToEdge and read by its update listener to decide whether x or y is animated.
     */
    private boolean snapHorizontal;
    private ObjectAnimator rotateAnimator = null;
    /**
     * May be null; several methods fetch the synthesizer again whenever this field is still null.
     */
    private SpeechSynthesizer synthesizer = null;
    private BookShelfItem bookShelfItem;

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.synthesizer = com.iflytek.cloud.SpeechSynthesizer.getSynthesizer();
        this.context = context;
        // The layout must be inflated before the findViewById lookups that follow.
        inflate(this.context, R.layout.floating_view, this);
        initLayoutParams(this.context);
        maskView = findViewById(R.id.dialog_mask);
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);
        collapsedHeight = (int) ReaderUtils.dp2px(this.context, 300F);
        ballSize = (int) ReaderUtils.dp2px(this.context, 150F);
        edgeMargin = (int) ReaderUtils.dp2px(this.context, 8F);
        // SettingsStore must be initialised before addToWindow and updateWindowLayout read or
        // write the saved position.
        SettingsStore.init(this.context);
        edgeThreshold = 10;
        RelativeLayout iv_book_cover_rlayout = findViewById(R.id.iv_book_cover_rlayout);
        bookCover = findViewById(R.id.iv_book_cover);
        playButton = findViewById(R.id.iv_play_button);
        closeButton = findViewById(R.id.iv_close_button);
        bookCover.setOnClickListener(this);
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The rotation is prepared but not started; resumeRotation starts it the first time.
        initRotateAnimation(bookCover);

    }

    /**
     * Mask layer shown in night mode by refreshNightMode and syncPlayState.
     */
    private View maskView;

    /**
     * Set up the window manager and some default values
     */
    private void initLayoutParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();

        // Detects the touch outside area, passes outside touches on and never takes focus
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Dim the areas of the screen not covered by the window
        layoutParams.dimAmount = 0.2f;

        // Height will be wrap_content
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Width will be wrap_content
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // Anchor it at the top left corner of the screen
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // RGBA_8888 gives the window surface an alpha channel, so transparent parts of the layout
        // stay see-through.
        layoutParams.format = PixelFormat.RGBA_8888;

        // Surface alpha channel will be 100% opaque
        layoutParams.alpha = 1;

        // Fix app position
        layoutParams.x = 0;
        layoutParams.y = 0;

        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    // Adds the floating overlay to window
    public void addToWindow() {
        // Picks a position first: pinned bottom-left when movement is disabled, otherwise the
        // saved drag position, with -1 meaning nothing saved yet.
        try {
            if (!moveEnabled) {
                // Coordinates of the view
                layoutParams.x = 0;
                layoutParams.y = screenHeight - collapsedHeight;
            } else {
                // Coordinates of the view
                int x = SettingsStore.getInt("floatBallParamsX", -1);
                int y = SettingsStore.getInt("floatBallParamsY", -1);
                // First-run example: on a 1920 px tall screen at 3x density, ballSize is 450 px;
                // with a 126 px navigation bar y = 1920 - 450 - 126 = 1344 and x is 24 (8dp), and
                // both are saved for next time.
                if (x == -1 || y == -1) {
                    layoutParams.x = edgeMargin;
                    layoutParams.y = this.screenHeight - this.ballSize - DeviceInfo.getNavigationBarHeight(this.getContext());
                    SettingsStore.saveInt("floatBallParamsX", layoutParams.x);
                    SettingsStore.saveInt("floatBallParamsY", layoutParams.y);
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
            }
            // Displays an element in the window
            manager.addView(this, layoutParams);
            // Added hidden; show6 makes it visible only after setData has bound a book.
            setVisibility(View.GONE);
        } catch (Exception e) {
            // Failures from addView are only logged, and the view then stays out of the window.
            e.printStackTrace();
        }

    }

    // Remove the floating overlay from window
    public void removeFromWindow() {
        try {
            // Removes the element displaying in the window immediately
            manager.removeViewImmediate(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int NavigationBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        if (resourceId > 0) {
            NavigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return NavigationBarHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, so taps still reach the cover, play and close buttons;
        // super also runs onInterceptTouchEvent, which returns intercepting.
        super.dispatchTouchEvent(ev);
        if (!this.moveEnabled) {
            // With movement disabled every event is consumed here, with no drag and no snap.
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                dragging = false;
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                startLayoutX = layoutParams.x;
                startLayoutY = layoutParams.y;
                intercepting = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                rawX = (int) ev.getRawX();
                rawY = (int) ev.getRawY();
                // New position is the start position plus the finger's travel; a window at (24,
                // 1344) dragged from raw (60, 1400) to (160, 1300) gives (124, 1244).
                int dX = startLayoutX + rawX - downRawX;
                int dY = startLayoutY + rawY - downRawY;

                // A travel of 20 px on either axis marks a drag, after which onInterceptTouchEvent
                // takes the gesture away from the child buttons.
                if (Math.abs(rawX - downRawX) >= 20 || Math.abs(rawY - downRawY) >= 20) {
                    intercepting = true;
                }
                if ((screenHeight > 0 && screenWidth > 0)) {
                    // dest is the integer square root of x*dX + y*dY; with the numbers above,
                    // sqrt(24*124 + 1344*1244) = sqrt(1674912) gives 1294, above edgeThreshold, so
                    // the window moves. A negative sum yields NaN, which casts to 0 and blocks the
                    // move.
                    int dest = (int) Math.sqrt(layoutParams.x * dX + layoutParams.y * dY);
                    if (dest != 0 && dest > edgeThreshold) {
                        dragging = true;
                        layoutParams.x = dX;
                        layoutParams.y = dY;
                        // Each accepted move redraws the window and saves its position.
                        updateWindowLayout();
                    } else {
                        dragging = false;
                    }
                } else {
                    dragging = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    setPressed(false);
                }
                intercepting = false;
                // Runs on every release, taps included, so the window settles against an edge
                // after each gesture.
                snapToEdge();
                break;
            }
        }
        return true;
    }

    /**
     * In night mode the mask layer is shown over the overlay; otherwise it is hidden.
     */
    public void refreshNightMode() {
        ReadSettingInfo settingInfo = SpeechPrefs.getReadSettingInfo(getContext());
        if (settingInfo != null && settingInfo.isNight()) {
            maskView.setVisibility(VISIBLE);
        } else {
            maskView.setVisibility(GONE);
        }
    }

    /**
     * Reports a "show" event with code 13 before making the overlay visible; does nothing until
     * setData has bound a book.
     */
    public void show6() {
        if (bookShelfItem != null) {
            AdStatsReporter.report(getContext(), bookShelfItem.getBookId(), bookShelfItem.getBookType(), 13, "show", "", bookShelfItem.getSource());
            setVisibility(View.VISIBLE);
        }

    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Moves only toward the stopped state: when the synthesizer is not speaking it sets playState
     * to iflyStop, shows the play icon and pauses rotation, while during speech the button is left
     * as is. The night-mode mask is refreshed as in refreshNightMode.
     */
    public void syncPlayState() {
        if (synthesizer == null) {
            this.synthesizer = com.iflytek.cloud.SpeechSynthesizer.getSynthesizer();
        }
        ReadSettingInfo settingInfo = SpeechPrefs.getReadSettingInfo(getContext());
        if (settingInfo != null && settingInfo.isNight()) {
            maskView.setVisibility(VISIBLE);
        } else {
            maskView.setVisibility(GONE);
        }
        if (synthesizer != null && !synthesizer.isSpeaking()) {
            EvveZaApplication.playState = "iflyStop";
            playButton.setImageResource(R.drawable.speech_play);
            pauseRotation();
        }


    }

    /**
     * Animates a single axis: top or bottom when the window lies within one view height of the top
     * or two heights of the bottom and clear of the side edges, otherwise the nearer side.
     */
    private void snapToEdge() {
        int dX = layoutParams.x;
        int dY = layoutParams.y;

        snapHorizontal = false;
        // Top-case example: with a 1080 px screen and a 200 px wide view, x must lie in 10..870
        // and y must be below the view height.
        if (layoutParams.y < getHeight() && (layoutParams.x >= edgeThreshold && (layoutParams.x <= (screenWidth - getWidth() - edgeThreshold)))) { //near the top edge: snap to the top
            dY = 0;
        } else if (layoutParams.y > screenHeight - getHeight() * 2 && (layoutParams.x >= edgeThreshold && (layoutParams.x <= (screenWidth - getWidth() - edgeThreshold)))) { //near the bottom edge: snap to the bottom
            dY = screenHeight - getHeight();
        } else {
            snapHorizontal = true;

            // Side-choice example: on a 1080 px screen with a 200 px view, x below 440 goes to 0
            // and anything else goes to 880.
            if (layoutParams.x < (screenWidth / 2 - getWidth() / 2)) { //if x of view less than half screen width
                dX = 0;
            } else {  //if x of view >= half screen width
                dX = screenWidth - getWidth();
            }
        }

        int distance;

        if (snapHorizontal) {
            animator = ValueAnimator.ofInt(layoutParams.x, dX);
            distance = dX - layoutParams.x;
        } else {
            animator = ValueAnimator.ofInt(layoutParams.y, dY);
            distance = dY - layoutParams.y;
        }

        // Duration in milliseconds equals the pixels to travel, so snapping from x 300 to 0 takes
        // 300 ms, and an already aligned window animates for 0 ms.
        animator.setDuration(Math.abs(distance));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (snapHorizontal) {
                    layoutParams.x = value;
                } else {
                    layoutParams.y = value;
                }
                // Each animated frame goes through updateWindowLayout, so the snapped position is
                // saved as well.
                updateWindowLayout();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Starts the animator the first time and resumes it after a pause, so the cover keeps the
     * angle it stopped at.
     */
    void resumeRotation() {
        if (rotateAnimator != null) {
            if (!rotateAnimator.isStarted()) {
                rotateAnimator.start();
            } else {
                rotateAnimator.resume();
            }
        }
    }

    void pauseRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }

    /**
     * Every call saves the position, so addToWindow later restores the last dragged or snapped
     * spot.
     */
    public void updateWindowLayout() {
        manager.updateViewLayout(this, layoutParams);


        SettingsStore.saveInt("floatBallParamsX", layoutParams.x);
        SettingsStore.saveInt("floatBallParamsY", layoutParams.y);
    }

    @Override
    public void onClick(View v) {
        if (synthesizer == null) {
            this.synthesizer = com.iflytek.cloud.SpeechSynthesizer.getSynthesizer();
        }
        switch (v.getId()) {
            case R.id.iv_play_button:
                AdStatsReporter.report(getContext(), bookShelfItem.getBookId(), bookShelfItem.getBookType(), 13, "click", "", bookShelfItem.getSource());

                // With no speech session running, the tap opens SpeechActivity at the book's
                // listening chapter instead of playing here.
                if (!ReaderUtils.isSpeechRunning(getContext())) {
                    try {
                        if (bookShelfItem != null) {
                            TtsConfigBean ttsConfig = SpeechPrefs.getTtsConfig(getContext());
                            SpeechActivity.start(getContext(), bookShelfItem.getBookId(), bookShelfItem.getListenChapterIndex(), bookShelfItem.getBookName(), "FloatingView", ttsConfig);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (synthesizer != null && synthesizer.isSpeaking()) {

                    // EvveZaApplication.playState holds the toggle state. The FloatingEvent second
                    // argument is false after pausing and true after resuming.
                    if (EvveZaApplication.playState.equals("iflyPlaying")) {
                        if (synthesizer == null) {
                            setVisibility(View.GONE);
                            return;
                        }
                        synthesizer.pauseSpeaking();
                        DebugLog.logDebugDefault("20200426 pauseSpeaking @2");
                        EvveZaApplication.playState = "iflyPause";
                        playButton.setImageResource(R.drawable.speech_play);
                        pauseRotation();
                        EventBus.getDefault().post(new FloatingEvent(true, false, bookShelfItem.getBookId()));
                    } else {
                        if (synthesizer == null) {

                            setVisibility(View.GONE);
                            return;
                        }
                        // When NetworkUtils.isConnected() is false, a toast is shown and speech stays paused.
                        if (!NetworkUtils.isConnected()) {
                            Toast.makeText(getContext(), "无网络，请重试！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        synthesizer.resumeSpeaking();
                        EvveZaApplication.playState = "iflyPlaying";
                        playButton.setImageResource(R.drawable.speech_pause);
                        resumeRotation();
                        EventBus.getDefault().post(new FloatingEvent(true, true, bookShelfItem.getBookId()));
                    }

                } else {
                    // A speech session runs but the synthesizer is silent, so the button is reset
                    // to the stopped state.
                    EvveZaApplication.playState = "iflyStop";
                    playButton.setImageResource(R.drawable.speech_play);
                    pauseRotation();
                }
                break;
            case R.id.iv_close_button:
                // Close reports a "close" event, then stops speech, hides the overlay, stops
                // SpeechService and clears the listening flag in SpeechPrefs.
                AdStatsReporter.report(getContext(), bookShelfItem.getBookId(), bookShelfItem.getBookType(), 13, "close", "", bookShelfItem.getSource());

                // Without a synthesizer the overlay is only hidden; the service and the listening
                // flag are left as they are.
                if (synthesizer == null) {
                    setVisibility(View.GONE);
                    return;
                }
                synthesizer.stopSpeaking();
                setVisibility(View.GONE);

                EvveZaApplication.playState = "iflyStop";
                Intent intent = new Intent(getContext(), SpeechService.class);
                getContext().stopService(intent);

                SpeechPrefs.setListening(getContext(), false);

                break;
            // Tapping the cover opens SpeechActivity for the bound book whatever the play state;
            // with no book bound nothing happens.
            case R.id.iv_book_cover:
                try {
                    if (bookShelfItem != null) {
                        TtsConfigBean ttsConfig = SpeechPrefs.getTtsConfig(getContext());
                        SpeechActivity.start(getContext(), bookShelfItem.getBookId(), bookShelfItem.getListenChapterIndex(), bookShelfItem.getBookName(), "FloatingView", ttsConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the snap animation stops its listener from updating the layout of a view that
        // has left the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation stopped at detach starts again if speech is still playing.
        if (synthesizer != null && synthesizer.isSpeaking() && "iflyPlaying".equals(EvveZaApplication.playState)) {
            resumeRotation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Returns the flag set in dispatchTouchEvent, so once a drag passes 20 px the child
        // buttons lose the gesture instead of seeing a click.
        return intercepting;
    }

    /**
     * Binds the overlay to a book and brings the cover and play button in line with the
     * synthesizer. A bookId of 0 or less keeps the previously bound item; an id not found on the
     * bookshelf hides the overlay and marks playback stopped.
     */
    public void setData(int bookId) {

        try {
            if (synthesizer == null) {
                this.synthesizer = com.iflytek.cloud.SpeechSynthesizer.getSynthesizer();
            }
            if (bookId > 0) {
                bookShelfItem = ((EvveZaApplication) getContext().getApplicationContext()).getMainActivity().bookShelfView().getBook(bookId);
                if (bookShelfItem == null) {
                    hide();
                    EvveZaApplication.playState = "iflyStop";
                    return;
                }
            }

            // Both listener callbacks return false, so Glide itself still puts the loaded cover or
            // the placeholder into bookCover.
            Glide.with(this.context).load(BookCoverCache.getCoverPath(this.context, bookId)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException throwable, Object model, Target<Drawable> target, boolean isFirst) {
                    return false;
                }
            }).apply(((RequestOptions) new RequestOptions().placeholder(R.drawable.speech_default_book_icon)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(bookCover);

            // While speaking, playState decides: iflyPlaying keeps playing with the pause icon and
            // rotation, and any other value pauses speech and shows the play icon.
            if (synthesizer != null && synthesizer.isSpeaking()) {

                if (EvveZaApplication.playState.equals("iflyPlaying")) {
                    synthesizer.resumeSpeaking();
                    playButton.setImageResource(R.drawable.speech_pause);
                    resumeRotation();
                } else {
                    synthesizer.pauseSpeaking();
                    DebugLog.logDebugDefault("20200426 pauseSpeaking @1  EvveZaApplication.playState:" + EvveZaApplication.playState);
                    playButton.setImageResource(R.drawable.speech_play);
                    pauseRotation();
                }

            } else {
                playButton.setImageResource(R.drawable.speech_play);
                pauseRotation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabling pins the window at x 0 and y = screenHeight - collapsedHeight; this position is
     * applied directly and not saved, so the stored drag position remains for addToWindow.
     * Enabling leaves the window where it is.
     */
    public void setFloatingViewMoveState(boolean isEnable) {
        this.moveEnabled = isEnable;
        if (!moveEnabled) {
            layoutParams.x = 0;
            WindowManager.LayoutParams params = this.layoutParams;
            params.y = this.screenHeight - this.collapsedHeight;
            this.manager.updateViewLayout(this, this.layoutParams);
        }
    }

    /**
     * One full turn every 5 seconds, repeated without end; the linear interpolator keeps the speed
     * constant through each turn and each restart.
     */
    private void initRotateAnimation(View view) {
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0F, 360F);
        rotateAnimator.setDuration(5 * 1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }
}
