/*
 * Drives a rewarded video ad's screen: it inflates one of three layouts, wires click handling,
 * shows a countdown and swaps to an end card when the counted time runs out. The base loadVideo
 * calls initViews to build the views, then bindData to fill texts, images and the sound icon. When
 * the player is prepared, onVideoPrepared sizes the surface, starts playback and the timer, and
 * grabs the last frame into lastFrame. Each tick, updateProgress refreshes the countdown and, once
 * playTime reaches video_time, marks the ad finished and rewarded and shows the end card. Closing
 * through the left icon before the reward time asks for confirmation while playback and counting
 * are paused.
 */
package com.evrovan.feedads.api.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.feedads.R;
import com.evrovan.feedads.api.view.RewardVideoAdView;
import com.evrovan.feedads.common.CommonDialog;
import com.evrovan.feedads.common.RoundImageView;
import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.data.loader.net.AdError;
import com.evrovan.feedads.data.loader.net.Listeners;
import com.evrovan.feedads.util.BitmapProvider;
import com.evrovan.feedads.util.DeviceUtil;
import com.evrovan.feedads.util.DialogUtil;
import com.evrovan.feedads.util.DimenUtil;
import com.evrovan.feedads.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RewardVideoPlayer extends AbstractVideoPlayer{

    public RewardVideoPlayer(Context context, RewardVideoAdView adView) {
        super(context, adView);
    }

    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 0;
    protected String requestTag;
    /**
     * Compared with reward_sound in bindData; startPlayback also passes reward_sound straight to
     * setVolume, so 1 plays at full volume and 0 is silent.
     */
    private static final int SOUND_ON = 1;
    private static final int SOUND_OFF = 0;
    /**
     * Raw "width,height" string from the ad, refreshed on every createVideoLayoutParams call.
     */
    private String videoResolution;

    /**
     * All view fields are looked up in initViews inside endCardView and stay null until loadVideo
     * runs.
     */
    public RelativeLayout endLayout;
    public View endCardView;
    public ImageView lastFrame;

    public ImageView voiceIcon;
    public ImageView rightCloseIcon;
    public ImageView leftCloseIcon;
    public TextView leftDescription;
    public TextView timeText;

    public TextView bottomTitle;
    public TextView bottomDescription;
    public TextView bottomButton;
    public RoundImageView smallAdImage;
    public LinearLayout bottomLayout;
    public RoundImageView bigAdImage;
    public LinearLayout endCenterLayout;
    public TextView centerTitle;
    public TextView centerDescription;
    public TextView centerButton;

    public ImageView logo;
    /**
     * Seeded from reward_sound in bindData and flipped by each click on the voice icon.
     */
    private boolean soundOn;

    /**
     * Nine keyframes over 2000 ms give eight steps of 250 ms; both axes share them, so the button
     * pulses evenly, swelling to 1.4 on the last beat of each cycle, and repeats until the view
     * goes away.
     */
    private void startScaleAnimation(){
        float[] values = new float[]{1.f,1.2f,1.f,1.2f
                ,1.f,1.2f,1.f,1.4f,1.f};
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(centerButton,"scaleX",values);
        anim1.setDuration(2000);

        ObjectAnimator anim2 =ObjectAnimator.ofFloat(centerButton,"scaleY",values);
        anim2.setDuration(2000);

        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);

        anim1.start();
        anim2.start();

    }

    /**
     * Fourteen keyframes over 2000 ms give thirteen steps of about 154 ms: two small ±5 degree
     * wobbles, then a wider ±12 degree shake, repeating.
     */
    private void startRotateAnimation(){
        float[] values = new float[]{0,5f,0,-5f,0,5f,0,-5f,0,12f,-12f,12f,-12f,0};
        ObjectAnimator anim = ObjectAnimator.ofFloat(centerButton,"rotation",values);
        anim.setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);

        anim.start();
    }

    /**
     * 开始结束页动画
     */
    private void startEndCardAnimation(){

        // Animation type 1 scales the center button, type 2 rotates it, and any other value leaves
        // it still.
        if(adInfo.getStyle_config().getReward_center_button_ani_type()==1){
            startScaleAnimation();
        }else if(adInfo.getStyle_config().getReward_center_button_ani_type()==2){
            startRotateAnimation();
        }

        // Only with end card type 0 and a positive show time is the bottom card hidden, then
        // revealed that many milliseconds later and slid up.
        if(adInfo.getStyle_config().getReward_bottom_card_show_time()>0
                &&adInfo.getStyle_config().getReward_end_card_type()==0){
            bottomLayout.setVisibility(View.GONE);

            bottomLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.setVisibility(View.VISIBLE);

                    final ValueAnimator animator = ValueAnimator.ofFloat(0,1);
                    animator.setDuration(2000);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Re-measures on every frame and applies the measured width before
                            // moving the card.
                            bottomLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
                            rl.width = bottomLayout.getMeasuredWidth();
                            bottomLayout.setLayoutParams(rl);

                            final float currentValue = (float) animator.getAnimatedValue();
                            // Y is screen height minus 78 dp times the animated value: at 0 the
                            // card sits just below the bottom edge, and at 1 its top is 78 dp
                            // above it. With a 1920 px screen and 78 dp = 234 px, the value 0.5
                            // gives Y = 1803.
                            bottomLayout.setY(DeviceUtil.getScreenHeight(context) - DimenUtil.dpToPx(context, 78.0F) * currentValue);
                        }
                    });
                    animator.start();
                }
            },adInfo.getStyle_config().getReward_bottom_card_show_time());
        }
    }

    /**
     * Replaces the video with the end layout and hides the countdown, sound icon, left close
     * controls and bottom card, so the right close icon is the only way out.
     */
    private void showEndCardLayout() {
        surfaceView.setVisibility(View.GONE);
        endLayout.setVisibility(View.VISIBLE);

        bottomLayout.setVisibility(View.GONE);

        timeText.setVisibility(View.GONE);
        rightCloseIcon.setVisibility(View.VISIBLE);
        voiceIcon.setVisibility(View.GONE);

        leftDescription.setVisibility(View.GONE);
        leftCloseIcon.setVisibility(View.GONE);

        bottomButton.setVisibility(View.GONE);
    }

    /**
     * Every ad-click view uses the same rule: an empty durl triggers a plain ad click, otherwise a
     * download click, and the listener, if set, is told after the view acts.
     */
    private void bindClickListeners(){

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(TextUtils.isEmpty(adInfo.getDurl())){
                    rewardVideoView.performAdClick();
                    if(listener!=null){
                        listener.onAdClick();
                    }
                }else{
                    rewardVideoView.performDownloadClick();

                    if(listener!=null){
                        listener.onAdClickDownLoad();
                    }
                }

            }
        });

        // The whole card counts as a click target only when end card type is 1.
        endCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(1==adInfo.getStyle_config().getReward_end_card_type()){
                    if(TextUtils.isEmpty(adInfo.getDurl())){
                        rewardVideoView.performAdClick();
                        if(listener!=null){
                            listener.onAdClick();
                        }
                    }else{
                        rewardVideoView.performDownloadClick();

                        if(listener!=null){
                            listener.onAdClickDownLoad();
                        }
                    }
                }

            }
        });

        // A listener makes the surface clickable, so taps on the video are consumed here and do
        // not reach endCardView's handler.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        endCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(TextUtils.isEmpty(adInfo.getDurl())){
                    rewardVideoView.performAdClick();
                    if(listener!=null){
                        listener.onAdClick();
                    }
                }else{
                    rewardVideoView.performDownloadClick();

                    if(listener!=null){
                        listener.onAdClickDownLoad();
                    }
                }

            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(TextUtils.isEmpty(adInfo.getDurl())){
                    rewardVideoView.performAdClick();
                    if(listener!=null){
                        listener.onAdClick();
                    }
                }else{
                    rewardVideoView.performDownloadClick();

                    if(listener!=null){
                        listener.onAdClickDownLoad();
                    }
                }

            }
        });

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(TextUtils.isEmpty(adInfo.getDurl())){
                    rewardVideoView.performAdClick();
                    if(listener!=null){
                        listener.onAdClick();
                    }
                }else{
                    rewardVideoView.performDownloadClick();

                    if(listener!=null){
                        listener.onAdClickDownLoad();
                    }
                }

            }
        });


        leftCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Before the reward time a dialog opens; the first button records a close with no
                // reward and ends the ad, the second resumes counting and playback. Both are
                // paused on the same click, right after the dialog is shown.
                if(playTime<adInfo.getReward_time()){
                    DialogUtil.showDialog((Activity)context,  "", adInfo.getBefore_txt(), context.getString(R.string.close_ad), context.getString(R.string.continue_watch),
                            new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick() {
                                    closedVideo = true;
                                    finishedVideo = false;
                                    rewarded = false;

                                    if(listener!=null){
                                        listener.onAdClose();
                                    }

                                    notifyVideoEnd();
                                }
                            }, new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick() {
                                    resumeTicking();
                                    resumePlayback();
                                }
                            });
                    pauseTicking();
                    pausePlayback();


                }else{
                    // At or past the reward time, closing counts as rewarded but not finished.
                    closedVideo = true;
                    finishedVideo = false;
                    rewarded = true;

                    listener.onReward();

                    notifyVideoEnd();
                }
            }
        });

        final int muteIcon = R.drawable.sg_mute;
        final int playIcon = R.drawable.sg_play;

        // The icon and volume show the new state: if sound was on, the mute icon is set and volume
        // goes to 0, then soundOn flips to false; the reverse sets volume 1.
        voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int iconResId = -1;
                if(soundOn){
                    iconResId = muteIcon;
                }else{
                    iconResId = playIcon;
                }

                voiceIcon.setImageDrawable(context.getResources().getDrawable(iconResId));

                int state = soundOn?0:1;
                mediaPlayer.setVolume(state, state);
                soundOn=!soundOn;
            }
        });

        // Only visible on the end card; it reports the ad as finished and rewarded.
        rightCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closedVideo = false;
                finishedVideo = true;
                rewarded = true;

                listener.onReward();
                notifyVideoEnd();
            }
        });
    }

    /**
     * Called from the timer thread, so all view work is posted to the UI thread. The countdown is
     * video_time minus playTime, e.g. 30 and 12 show "18". Once playTime passes reward_time,
     * after_txt replaces the left text when reward_close is 1.
     */
    @Override
    protected void updateProgress(){

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeText.setText((adInfo.getVideo_time()-playTime)+"");

                if (playTime > adInfo.getReward_time()) {

                    if (!TextUtils.isEmpty(adInfo.getAfter_txt())) {
                        if(adInfo.getReward_close()==1){
                            leftDescription.setText(adInfo.getAfter_txt());
                        }
                    }
                }

                // The end is decided by counted seconds, not by MediaPlayer completion; since the
                // first tick fires at once, video_time 30 is reached about 29 seconds after start.
                if(playTime >= adInfo.getVideo_time()){
                    listener.onVideoComplete();
                    closedVideo = false;
                    finishedVideo = true;
                    rewarded = true;
                    stopTimer();
                    stopPlayback();
                    showEndCardLayout();
                }
            }
        });
    }

    /**
     * Assumes imglist has at least one entry; the first image fills both the big and small views,
     * and both requests carry the requestTag set in initViews.
     */
    @Override
    protected void bindData(){

        startEndCardAnimation();
        endCardView.setVisibility(View.VISIBLE);
        logo.setImageBitmap(BitmapProvider.getInstance().getLogoBitmap(context));

        NetRequests.loadBitmap(adInfo.getImglist()[0], new Listeners.SuccessListener<Bitmap>() {

            @Override
            public void onSuccess(Bitmap bigBitmap) {

                bigAdImage.setImageBitmap(bigBitmap);

            }
        },new Listeners.ErrorListener(){

            @Override
            public void onError(AdError error) {
                LogUtil.logError(error);
            }
        },requestTag);

        NetRequests.loadBitmap(adInfo.getImglist()[0], new Listeners.SuccessListener<Bitmap>() {

            @Override
            public void onSuccess(Bitmap bigBitmap) {

                smallAdImage.setImageBitmap(bigBitmap);

            }
        },new Listeners.ErrorListener(){

            @Override
            public void onError(AdError error) {
                LogUtil.logError(error);
            }
        },requestTag);

        final int muteIcon = R.drawable.sg_mute;;
        final int playIcon = R.drawable.sg_play;;

        // Only the icon is set here; the volume itself is applied in startPlayback.
        if(adInfo.getReward_sound()==SOUND_ON){
            soundOn = true;

            voiceIcon.setImageDrawable(context.getResources().getDrawable(playIcon));
        }else{
            soundOn = false;

            voiceIcon.setImageDrawable(context.getResources().getDrawable(muteIcon));
        }

        bottomTitle.setText(adInfo.getClient());
        centerTitle.setText(adInfo.getClient());

        bottomDescription.setText(adInfo.getTitle());
        centerDescription.setText(adInfo.getTitle());

        int templateId = adInfo.getTemplateid();
        if (templateId==109||templateId==110 ) {

            centerButton.setText("");
            bottomButton.setText("");
        } else {
            centerButton.setText("");
            bottomButton.setText("");
        }

        // With reward_close 1 the left close icon and any before_txt appear; otherwise both stay
        // hidden, so the ad cannot be closed early.
        if(adInfo.getReward_close()==1){
            leftCloseIcon.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(adInfo.getBefore_txt())){
                leftDescription.setText(adInfo.getBefore_txt());
                leftDescription.setVisibility(View.VISIBLE);
            }
        }else{
            leftCloseIcon.setVisibility(View.GONE);
            leftDescription.setVisibility(View.GONE);
        }
    }

    /**
     * End card type 0 with screen type 1 picks the landscape layout, type 0 otherwise the portrait
     * one, and any other type the vertical big-end layout. The root stays hidden until bindData
     * shows it. requestTag is this object's toString.
     */
    protected void initViews() {
        requestTag = toString();

        if(adInfo.getStyle_config().getReward_end_card_type()==0&&adInfo.getStyle_config().getReward_screen_type()==1){
            endCardView = LayoutInflater.from(context).inflate(
                    R.layout.view_reward_video_landscape, null);
        }else if(adInfo.getStyle_config().getReward_end_card_type()==0){
            endCardView = LayoutInflater.from(context).inflate(
                    R.layout.view_reward_video_portrait, null);
        }else{
            endCardView = LayoutInflater.from(context).inflate(
                    R.layout.view_reward_video_vertical_big_end, null);
        }
        endCardView.setVisibility(View.GONE);

        // Each id is looked up in the chosen layout; findViewById yields null for any view that
        // layout lacks.
        surfaceView = (SurfaceView)endCardView.findViewById(R.id.mVideoView);

        leftCloseIcon = (ImageView)endCardView.findViewById(R.id.iv_left_close);
        leftDescription = (TextView)endCardView.findViewById(R.id.tv_left_des);
        voiceIcon = (ImageView)endCardView.findViewById(R.id.iv_voice);
        timeText = (TextView)endCardView.findViewById(R.id.tv_time);
        rightCloseIcon = (ImageView)endCardView.findViewById(R.id.iv_right_close);
        endLayout = (RelativeLayout)endCardView.findViewById(R.id.rl_end);
        lastFrame = (ImageView)endCardView.findViewById(R.id.iv_last_frame);
        endCenterLayout = (LinearLayout)endCardView.findViewById(R.id.ll_end_center);
        bigAdImage = (RoundImageView)endCardView.findViewById(R.id.riv_ad_big);
        centerTitle = (TextView)endCardView.findViewById(R.id.tv_end_center_title);
        centerDescription = (TextView)endCardView.findViewById(R.id.tv_end_center_des);
        centerButton = (TextView)endCardView.findViewById(R.id.tv_end_center_button);

        bottomLayout = (LinearLayout)endCardView.findViewById(R.id.ll_end_bottom);
        smallAdImage = (RoundImageView)endCardView.findViewById(R.id.riv_ad_small);
        bottomTitle = (TextView)endCardView.findViewById(R.id.tv_end_bottom_title);
        bottomDescription = (TextView)endCardView.findViewById(R.id.tv_end_bottom_des);
        bottomButton = (TextView)endCardView.findViewById(R.id.tv_end_bottom_button);
        logo = (ImageView)endCardView.findViewById(R.id.iv_logo);

        bindClickListeners();

    }

    /**
     * Playback starts before the last frame is extracted, so a failure here is logged and reported
     * through onError while the video may already be playing. A malformed resolution string also
     * lands in this catch.
     */
    @Override
    protected void onVideoPrepared(MediaPlayer mp) {
        try
        {
            RelativeLayout.LayoutParams lp1 = createVideoLayoutParams(true);

            surfaceView.requestFocus();

            startPlayback(lp1);

            MediaMetadataRetriever media = new MediaMetadataRetriever();

            // A path to an existing file is read directly; anything else goes through the
            // header-map overload with an empty map.
            File videoFile = new File(adInfo.getVurl());
            if (videoFile.exists()) {
                media.setDataSource(adInfo.getVurl());
            } else {
                Map<String, String> headers = new HashMap<String, String>();
                media.setDataSource(adInfo.getVurl(), headers);
            }

            // video_time in seconds becomes microseconds, e.g. 30 gives 30,000,000, and the
            // nearest sync frame is taken.
            Bitmap lastBitmap = media.getFrameAtTime(adInfo.getVideo_time()*1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            lastFrame.setImageBitmap(lastBitmap);
            // The last frame uses end-card params, which are centred only for end card type 0.
            lp1 = createVideoLayoutParams(false);
            lastFrame.setLayoutParams(lp1);

            media.release();
        }catch (Exception e){
            LogUtil.logError(e);
            stateListener.onError();
            LogUtil.logException(e);
        }
    }

    /**
     * Shows the playing controls, starts the timer and end-card animation, applies the layout and
     * reward_sound volume, then starts the player.
     */
    private void startPlayback(RelativeLayout.LayoutParams layoutParams) {
        voiceIcon.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomButton.setVisibility(View.VISIBLE);

        startTimer();
        startEndCardAnimation();
        surfaceView.setLayoutParams(layoutParams);
        timeText.setEnabled(false);
        mediaPlayer.setVolume(adInfo.getReward_sound(), adInfo.getReward_sound());
        mediaPlayer.start();
    }

    // Fits the video into the screen while keeping its aspect ratio.
    private RelativeLayout.LayoutParams createVideoLayoutParams(boolean initialUI) {
        RelativeLayout.LayoutParams params;
        int windowWidth, windowHeight;
        windowHeight = DeviceUtil.getScreenHeight(context);
        windowWidth = DeviceUtil.getScreenWidth(context);
        videoResolution = adInfo.getVideoResolution();
        String[] resolution = videoResolution.split(",");
        int videoWidth = Integer.parseInt(resolution[0]);
        int videoHeight = Integer.parseInt(resolution[1]);

        // Landscape or square video fills the width with a scaled height; for a 1080×1920 screen
        // and 1280×720 video the height is 1080*720/1280 = 607 after integer division.
        if (videoWidth >= videoHeight) {
            params = new RelativeLayout.LayoutParams(-1, windowWidth * videoHeight
                    / videoWidth);
        } else {
            // Portrait video taller than the screen's ratio fills the height instead; for
            // 1080×1920 and 720×1440, 1,555,200 > 1,382,400, so the width is 1920*720/1440 = 960.
            if (windowWidth * videoHeight > windowHeight * videoWidth) {
                params = new RelativeLayout.LayoutParams(
                        windowHeight * videoWidth / videoHeight, -1);
            } else {
                params = new RelativeLayout.LayoutParams(-1, windowWidth
                        * videoHeight / videoWidth);
            }
        }

        // Without this rule the view sits at the parent's top-left, which is what the last frame
        // gets for end card types other than 0.
        if(initialUI||adInfo.getStyle_config().getReward_end_card_type()==0){
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        return params;
    }

    /**
     * Left empty; the end of the ad is driven by the tick count in updateProgress.
     */
    @Override
    protected void onVideoCompleted(MediaPlayer mp) {


    }

}
