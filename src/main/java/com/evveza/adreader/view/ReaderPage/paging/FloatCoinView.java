/*
 * A round coin badge that draws a filled disc, a ring, a centered coin bitmap and a progress arc
 * or wedge starting at the top, and drives a separate TextView, supplied by the host, as its
 * floating prompt. show and hide toggle an active flag that gates coin updates and the login
 * prompt; hide removes the badge only after three seconds, and only if show has not run again in
 * the meantime. updateCoinStyle picks the bitmap and the ring and progress colors from the coin
 * type, and must run before the first draw, since onDraw draws coinBitmap. setCoinsPrompt must run
 * before show, addCoins or bringToFront, which all touch the prompt view. Tapping the badge or the
 * prompt opens a web page in WebViewActivity, chosen by whether the user is bound.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.util.DensityUtil;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreaderwp.R;

import app.landevex.SpeechPrefs;

public class FloatCoinView extends View {

    /**
     * One pair per coin type: startColor becomes the ring color and endColor the progress color.
     */
    static class ColorPair {
        int startColor;
        int endColor;
    }

    private Paint paint = new Paint();
    private Bitmap coinBitmap;
    private int ringColor = 0xFFD5D5D5;
    private int progressColor = 0xFFB4B4B4;
    /**
     * Pixel width truncated to a whole number; at density 3, 3.4dp gives 10.2, stored as 10.
     */
    private float strokeWidth = (int) ReaderUtils.dp2px(getContext(), 3.4f);
    private int coinType;
    private int promptColor;
    private int fillColor;

    private int progress;
    private int maxProgress = 100;

    /**
     * 0 draws progress as an open arc over the ring; 1 draws a filled wedge and skips it at zero
     * progress. Nothing in this class changes it from 0.
     */
    private int drawMode /* 画弧线或者扇形模式 */ = 0;

    /**
     * Reused on every draw instead of being allocated in onDraw.
     */
    RectF arcBounds = new RectF();

    /**
     * Types outside 1 to 6 leave both colors at 0, which Android treats as transparent.
     */
    private ColorPair colorPairFor(int coinType) {
        ColorPair result = new ColorPair();
        if (coinType == 1) {
            result.startColor = 0xFFA0C6AC;
            result.endColor = 0xFF7BA488;
        } else if (coinType == 2) {
            result.startColor = 0xFFE3CB89;
            result.endColor = 0xFFD5B55D;
        } else if (coinType == 3) {
            result.startColor = 0xffdcdcdc;
            result.endColor = 0xffc9c9c9;
        } else if (coinType == 4) {
            result.startColor = 0xFFDFC0C5;
            result.endColor = 0xFFCEA1A9;
        } else if (coinType == 5) {
            result.startColor = 0xFF56504B;
            result.endColor = 0xFF5C5C5C;
        } else if (coinType == 6) {
            result.startColor = 0xFF484848;
            result.endColor = 0xFF5F5F5F;
        }
        return result;
    }

    public FloatCoinView(Context context) {
        this(context, null);
    }
    public FloatCoinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FloatCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bound flag is read at tap time to pick the page; a context that is not an Activity
        // makes the cast throw, and that exception is caught and printed.
        setOnClickListener(view -> {
            try {
                if (mIsUserBind) {
                    WebViewActivity.show((Activity) getContext(), "https://web.example/benefit?YYFullScreen=1","benefit","");
                } else {
                    WebViewActivity.show((Activity) getContext(), "https://main.example/h5/ucenter/login?YYFullScreen=1","login","");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Bound state is read once here and later replaced through setIsUserBind; active starts
        // false, so addCoins ignores updates until show runs.
        mIsUserBind = SpeechPrefs.isUserBind(getContext());
        active = false;
        ReaderUtils.logInfo("FloatCoin", "FloatCoinView: mIsUserBind=" + mIsUserBind);
    }

    TextView promptView;

    /**
     * When inactive, the prompt is hidden at once; when active, an unbound user gets the login
     * prompt after a 100 ms post, and a bound user gets the prompt hidden.
     */
    private void refreshPromptVisibility() {
        if (!active) {
            if (promptView.getVisibility() == View.VISIBLE) {
                promptView.setVisibility(GONE);
            }
            return;
        }
        if (!mIsUserBind) {
            postDelayed(() -> {
                showPrompt("登录赚钱");
            }, 100);
        } else {
            if (promptView.getVisibility() == VISIBLE) {
                promptView.setVisibility(GONE);
            }
        }
    }

    /**
     * Negative values throw; values above the maximum are clamped, so with a max of 100 a value of
     * 130 stores 100. Synchronized shares the lock with getProgress and setMaxProgress, and
     * postInvalidate allows calls from any thread.
     */
    private synchronized void setProgress(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (value > maxProgress) {
            value = maxProgress;
        }
        ReaderUtils.logInfo("FloatCoin", "setProgress: progress=" + value);
        progress = value;
        postInvalidate();
    }

    @Override
    public void bringToFront() {
        super.bringToFront();
        // Lifts the prompt too, so it stays drawn above the badge.
        promptView.bringToFront();
    }

    private boolean mIsUserBind;
    private boolean active;

    public void hide() {
        active = false;
        // The delayed task re-reads active, so a show within the three seconds keeps the badge
        // visible.
        postDelayed(() -> {
            try {
                if (!active) {
                    setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000);
    }

    public void show() {
        active = true;
        ReaderUtils.logInfo("FloatCoin", "notifyStart: start: getVisibility()=" + getVisibility());
        if (getVisibility() != View.VISIBLE) {
            ReaderUtils.logInfo("FloatCoin", "notifyStart: setVisibility.visible");
            setVisibility(View.VISIBLE);
        }
        ReaderUtils.logInfo("FloatCoin", "notifyStart: middle");
        // Every show restarts the ring from zero.
        setProgress(0);
        ReaderUtils.logInfo("FloatCoin", "notifyStart: before switchCoinsPrompt");
        refreshPromptVisibility();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center and radius both come from the width, used for x and y alike, so a view taller
        // than it is wide draws in its top square. With width 120 and stroke 10, center is 60,
        // radius is 55 and the bounds run from 5 to 115, keeping the stroke inside the view.
        final int wholeSize = getWidth();
        final int center = wholeSize / 2;

        final int radius = (int)(center - strokeWidth / 2); // 圆心到图片边缘的距离

        arcBounds.left = center - radius;
        arcBounds.right = center + radius;
        arcBounds.bottom = center + radius;
        arcBounds.top = center - radius;

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A full 360-degree wedge fills the disc that sits under the ring.
        canvas.drawArc(arcBounds, 0, 360, true, paint);// 在空心环内部绘制扇形

        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);// 画空心环

        // The bitmap is centered on the disc by subtracting half its size from the center.
        canvas.drawBitmap(coinBitmap, center - coinBitmap.getWidth() / 2f, center - coinBitmap.getHeight() / 2f, null);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        if (drawMode == 0) {
            paint.setStyle(Paint.Style.STROKE);
            // The sweep starts at -90 degrees, the top, and runs clockwise by 360 times progress
            // over max; progress 25 of 100 sweeps 90 degrees, from the top to the right side.
            canvas.drawArc(arcBounds, - 90f, (360f * progress) / maxProgress, false, paint);
        } else if (drawMode == 1) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0) {
                canvas.drawArc(arcBounds, - 90f, (360f * progress) / maxProgress, true, paint);
            }
        }
    }

    /**
     * Keeps the prompt view and gives it its own click target: a task page when bound, the login
     * page otherwise.
     */
    public void setCoinsPrompt(TextView textView) {
        promptView = textView;
        promptView.setOnClickListener(view -> {
            try {
                if (mIsUserBind) {
                    WebViewActivity.show((Activity) getContext(), "https://main.example/h5/task/index?YYFullScreen=1","unknown","");
                } else {
                    WebViewActivity.show((Activity) getContext(), "https://main.example/h5/ucenter/login?YYFullScreen=1","login","");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void setIsUserBind(boolean isUserBind) {
        mIsUserBind = isUserBind;
        // Re-applying the current progress forces a redraw; the prompt is then brought in line
        // with the new bound state.
        setProgress(progress);
        refreshPromptVisibility();
    }

    public boolean isUserBound() {
        return mIsUserBind;
    }

    /**
     * Zero is allowed; the current progress is neither clamped nor redrawn here, and only the next
     * setProgress checks it against the new maximum.
     */
    public synchronized void setMaxProgress(int maxProgress) {
        if (maxProgress < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.maxProgress = maxProgress;
    }

    public void updateCoinStyle(int coinType, int fillColor, int promptColor) {
        try {
            this.coinType = coinType;
            this.promptColor = promptColor;
            this.fillColor = fillColor;
            // Coin type 2 replaces the caller's fill color with a fixed value.
            if (this.coinType == 2) {
                this.fillColor = -597068;
            }
            int drawable = getCoinDrawable(this.coinType);
            // The old bitmap is recycled before the new one is decoded, so nothing may draw the
            // old reference afterwards.
            if (coinBitmap != null) {
                coinBitmap.recycle();
                coinBitmap = null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel and drops alpha, where the default ARGB_8888 uses
            // four.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            coinBitmap = BitmapFactory.decodeResource(getContext().getResources(), drawable, opts);

            // Types outside 1 to 6 get the type-3 drawable but a zero color pair.
            ColorPair pair = colorPairFor(this.coinType);
            ringColor = pair.startColor;
            progressColor = pair.endColor;

            setProgress(progress);

            ReaderUtils.logInfo("FloatCoin", "setColor: before switchCoinsPrompt");
            refreshPromptVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text, then fades it from full to zero alpha while moving it up over three seconds,
     * and hides it when the fade ends. The upward distance is the badge's y plus half its height,
     * minus half the prompt's height: with y 200, badge height 60 and prompt height 20, the prompt
     * rises 220 px.
     */
    public void animatePrompt(String prompt) {
        showPrompt(prompt);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(3000);

        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        alphaAnim.setDuration(3000);
        animationSet.addAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                promptView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        float height = getY() + getHeight() / 2f - promptView.getHeight() / 2f;
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, -height);
        transAnim.setDuration(3000);
        animationSet.addAnimation(transAnim);
        promptView.startAnimation(animationSet);
    }

    /**
     * Ignored unless the user is bound and the badge is active. The "+N" prompt appears only for
     * positive coins, and progress of 100 or more wraps to 0, so 100 becomes 0 while 99 stays 99.
     */
    public void addCoins(int prog, int coins) {
        if (!mIsUserBind) {
            return;
        }
        if (!active) {
            return;
        }
        if (coins > 0) {
            animatePrompt("+" + coins);
        }
        if (prog >= 100) {
            prog = 0;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setProgress(prog);
    }

    /**
     * Places the prompt at absolute coordinates: x is the screen width minus the text width and
     * 49dp, y is a fixed 12dp. The text is measured with this view's paint set to 11sp, the same
     * size given to the TextView. At density 3 on a 1080 px screen with 60 px of text, 49dp is 147
     * px, so x is 1080 minus 207, or 873.
     */
    public void showPrompt(String prompt) {
        promptView.setText(prompt);
        promptView.setTextSize(11f);
        promptView.setTextColor(promptColor);
        promptView.setAlpha(0.5f);
        paint.setTextSize(DeviceInfo.spToPx(getContext(), 11f));
        float offset = ReaderUtils.dp2px(getContext(), 49f);
        float startX = DensityUtil.getScreenWidth(getContext()) - (int)(paint.measureText(prompt) + offset);
        float startY = (int)ReaderUtils.dp2px(getContext(), 12f);
        promptView.setX(startX);
        promptView.setY(startY);
        promptView.setVisibility(View.VISIBLE);
        promptView.bringToFront();
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: text=" + prompt);
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: mPaint.measureText(text)=" + paint.measureText(prompt));
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: mCoinsPrompt.getWidth=" + promptView.getWidth());
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: ScreenUtils.dpToPx(getContext(), 20)=" + ReaderUtils.dp2px(getContext(), 20f));
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: getX()=" + getX());
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: getY()=" + getY());
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: mCoinsPrompt.getHeight()=" + promptView.getHeight());
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: startX=" + startX);
        ReaderUtils.logInfo("FloatCoin", "showCoinsPrompt: startY=" + startY);
    }

    /**
     * Types 1 to 6 each map to their own drawable; any other value gets the same drawable as type
     * 3.
     */
    private int getCoinDrawable(int coinType) {
        if (coinType == 1) {
            return R.drawable.rmb_green;
        } else if (coinType == 2) {
            return R.drawable.rmb_yellow;
        } else if (coinType == 3) {
            return R.drawable.rmb_white;
        } else if (coinType == 4) {
            return R.drawable.rmb_pink;
        } else if (coinType == 5) {
            return R.drawable.rmb_gray;
        } else if (coinType == 6) {
            return R.drawable.rmb_black;
        } else {
            return R.drawable.rmb_white;
        }
    }
}
