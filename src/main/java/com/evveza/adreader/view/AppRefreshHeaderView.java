/*
 * Pull-to-refresh header for SmartRefreshLayout that shows a static icon while the user pulls and
 * a spinning icon while refreshing. initView inflates the layout and builds one rotation animator
 * for the spinning image. onStateChanged swaps the icons and starts that animator when refreshing
 * begins, and onFinish hides the image and cancels the animator. The remaining RefreshHeader
 * callbacks do nothing; the header uses FixedFront style and declines horizontal drag.
 */
package com.evveza.adreader.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.evveza.adreader.R;

public class AppRefreshHeaderView extends RelativeLayout implements RefreshHeader {

    private ImageView animView;
    private TextView textView;
    private ObjectAnimator rotateAnimator = null;
    private ImageView normalView;

    /**
     * One full turn every 2000 ms, repeated with no end (a count of -1 means infinite). It is
     * linear so the speed stays constant, and RESTART jumps from 360 back to 0, which looks the
     * same on screen.
     */
    private void setupAnimator(View target) {
        //属性动画
        rotateAnimator = ObjectAnimator.ofFloat(target, "rotation", 0f, 360f);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Only this constructor exists, so the header can be created from code but not inflated from
     * XML.
     */
    public AppRefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }


    void startAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.start();
        }

    }

    void stopAnimation() {
        if (rotateAnimator != null) {
            // cancel stops the spin at its current angle; the image is hidden in the same step
            // anyway.
            rotateAnimator.cancel();
        }
    }


    private void initView(Context context) {
        // The layout is inflated with this header as its parent, so the found views are this
        // header's children.
        View view = View.inflate(context, R.layout.module_app_refresh_header, this);
        animView = view.findViewById(R.id.app_refresh_header_anm);
        normalView = view.findViewById(R.id.app_refresh_header_normal);
        textView = view.findViewById(R.id.app_refresh_header_text);
        setupAnimator(animView);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int oldProgress, int newProgress) {

    }

    @Override
    public void onMoving(boolean hintHeaderLayout, float offset, int headerHeight, int extendHeight, int bottomHeight) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }
    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States other than these two, such as ReleaseToRefresh, leave the views as they are.
        switch (newState) {
            case PullDownToRefresh:
                textView.setText("");
                animView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);
                break;
            // The static icon is not hidden here, so both may be visible until onFinish runs.
            case Refreshing:
                animView.setVisibility(View.VISIBLE);
                startAnimation();
                break;
            default:break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        animView.setVisibility(View.GONE);
        stopAnimation();
        textView.setText("");

        // After a failed refresh the static icon is hidden too, so nothing is left showing. After
        // a success it keeps whatever visibility it had.
        if (!success) {
            normalView.setVisibility(View.GONE);
            animView.setVisibility(View.GONE);
            textView.setText("");
        }
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percent, int where, int headerHeight) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }
}
