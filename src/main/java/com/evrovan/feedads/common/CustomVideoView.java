/*
 * VideoView that sizes itself to whatever space its parent offers rather than to the video; its
 * other overrides only delegate to VideoView.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) returns the spec size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED, so under match_parent the view fills its area regardless of the video's
        // aspect ratio.
        setMeasuredDimension(VideoView.getDefaultSize(0, widthMeasureSpec),
                VideoView.getDefaultSize(0, heightMeasureSpec));
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }


}
