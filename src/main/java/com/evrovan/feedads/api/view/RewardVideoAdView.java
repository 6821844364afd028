/*
 * Hosts a reward video inside an AdBaseView. renderAd creates a RewardVideoPlayer for the first
 * entry of adInfoList, loads it and adds the player's end-card view. A render error shows
 * ADDRAWERROR and then, like a close, dismisses the view and finishes the host Activity. The
 * public methods drive the player: reportImpression resumes playback, destroy pauses it, the two
 * feedback methods pause and resume ticking, and onFinish releases it.
 */
package com.evrovan.feedads.api.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.feedads.api.RewardVideoAdViewListener;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.video.AbstractVideoPlayer;
import com.evrovan.feedads.api.video.RewardVideoPlayer;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.error.AdError;

public class RewardVideoAdView extends AdBaseView {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_FULLSCREEN = 1;

    private RewardVideoAdViewListener adViewListener;
    private RewardVideoPlayer adPresenter;

    private Context mContext;

    public RewardVideoAdView(Context context) {
        super(context);
    }

    public RewardVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardVideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public RewardVideoAdView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initView(Context context) {
        // Kept so renderAd can build the player with it.
        this.mContext = context;
    }

    @Override
    public void onFinish() {
        // adPresenter exists only after renderAd, so this method and the others that use it need
        // renderAd to have run first.
        adPresenter.release();
    }

    public void destroy() {
        adPresenter.pausePlayback();
    }

    @Override
    protected void renderAd() {
        adPresenter = new RewardVideoPlayer(mContext, this);
        adPresenter.setStateListener(new AbstractVideoPlayer.VideoStateListener() {
            @Override
            public void onRenderError() {
                showError(new SGAdError(AdError.ADDRAWERROR.code, AdError.ADDRAWERROR.message));
                // The cast requires the view's context to be an Activity; the host screen closes
                // on a render error just as on a close.
                dismiss();
                ((Activity) context).finish();
            }

            @Override
            public void onClose() {
                dismiss();
                ((Activity) context).finish();
            }
        });
        // Only the first ad info is played, and an empty list would throw here.
        adPresenter.loadVideo(adInfoList.getAdInfos().get(0));
        addView(adPresenter.endCardView);
    }

    public void reportImpression() {
        adPresenter.resumePlayback();
    }

    public void sendImpFeedback() {
        adPresenter.pauseTicking();
    }

    public void sendClickFeedback() {
        adPresenter.resumeTicking();
    }

    public void setAdViewListener(RewardVideoAdViewListener adViewListener) {
        this.adViewListener = adViewListener;
        // Forwards the listener straight to the player, so renderAd must already have created it.
        adPresenter.setAdListener(adViewListener);
    }
}
