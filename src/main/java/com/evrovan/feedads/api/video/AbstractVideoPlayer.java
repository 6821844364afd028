/*
 * Plays one rewarded video ad through a MediaPlayer drawn on a SurfaceView, counts whole seconds
 * played with a timer, and reports the outcome when released. The constructor creates the player
 * and sends its prepared and completion events to abstract hooks. loadVideo stores the ad, lets
 * initViews build the views, attaches the surface, starts async preparation and then calls
 * bindData. The timer raises playTime and calls updateProgress each second, and
 * pauseTicking/resumeTicking pair with pausePlayback/resumePlayback to freeze counting and
 * playback together. release sends closedVideo, finishedVideo, rewarded and playTime to the ad's
 * report URL before freeing the player.
 */
package com.evrovan.feedads.api.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evrovan.feedads.api.RewardVideoAdViewListener;
import com.evrovan.feedads.api.view.RewardVideoAdView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.util.LogUtil;
import com.evrovan.feedads.util.StrUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class AbstractVideoPlayer {


    /**
     * Callbacks to the owner: onFinished through notifyVideoEnd, onError when the data source
     * cannot be set.
     */
    public interface VideoStateListener{

        void  onFinished();

        void onError();

    }

    public VideoStateListener stateListener;

    /**
     * Set once by startTimer and never cleared, so a second call cannot schedule a second task.
     */
    private boolean started = false;
    private Timer timer = new Timer();
    /**
     * While false the task keeps firing every second but skips both the count and the progress
     * update.
     */
    private boolean ticking = true;
    protected Context context;
    protected MediaPlayer mediaPlayer;
    protected RewardVideoAdView rewardVideoView;
    protected AdInfo adInfo;
    protected SurfaceView surfaceView;
    /**
     * Outcome flags read by reportPlayEvent; because closedVideo starts true, a release before any
     * outcome is recorded reports a close.
     */
    protected boolean closedVideo = true;
    protected boolean finishedVideo = false;
    protected boolean rewarded = false;
    /**
     * Seconds counted by the timer, not the media position, and sent as play_time.
     */
    protected int playTime = 0;
    /**
     * Media position in milliseconds, saved by pausePlayback and restored by resumePlayback.
     */
    private int savedPosition = 0;

    protected  RewardVideoAdViewListener listener;


    /**
     * The task is scheduled with no delay and a 1000 ms period, so the first tick runs at once and
     * sets playTime to 1. Ticks run on the Timer's background thread, so updateProgress must move
     * any view work to the UI thread itself.
     */
    public void startTimer() {
        if ( started) return;
        started = true;
        tickTask = new TimerTask() {
            @Override
            public void run() {
                if (!ticking) return;
                ++playTime;
                updateProgress();
            }
        };
        timer.schedule(tickTask, 0, 1000);
    }

    private TimerTask tickTask;


    public void pauseTicking() {
        this.ticking = false;
    }

    /**
     * Cancels both the timer and the task and nulls them, so a repeat call skips both blocks.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

    }

    /**
     * Seeks back to the position saved by pausePlayback before restarting.
     */
    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(savedPosition);
            mediaPlayer.start();
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        mediaPlayer.stop();
    }

    public void resumeTicking() {
        this.ticking = true;
    }

    protected abstract void initViews();

    protected abstract void onVideoPrepared(MediaPlayer mediaPlayer);

    protected abstract void bindData();

    protected abstract void onVideoCompleted(MediaPlayer mediaPlayer);

    protected abstract void updateProgress();

    /**
     * stateListener must be set through setStateListener before this runs.
     */
    public void notifyVideoEnd(){
        stateListener.onFinished();
    }

    /**
     * Reports first, while the flags and playTime still hold their final values, then stops the
     * timer and frees the player; with mediaPlayer null afterwards, the pause and resume methods
     * do nothing.
     */
    public void release(){
        reportPlayEvent();
        stopTimer();
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setAdListener(RewardVideoAdViewListener listener){
        this.listener = listener;
    }

    /**
     * initViews must assign surfaceView before the holder is used here. bindData runs right after
     * prepareAsync without waiting for preparation. A failing setDataSource is logged and reported
     * through onError.
     */
    public void loadVideo(AdInfo adInfo){

        try {
            this.adInfo = adInfo;
            initViews();

            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The player only gets a display once the surface exists.
                    mediaPlayer.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(null);
                    }
                }
            });

            mediaPlayer.setDataSource(adInfo.getVurl());
            mediaPlayer.prepareAsync();

            bindData();
        } catch (IOException e) {
            LogUtil.logError(e);
            stateListener.onError();
            LogUtil.logException(e);
        }
    }

    public AbstractVideoPlayer(Context context, RewardVideoAdView adView) {

        this.context = context;

        this.rewardVideoView = adView;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted(mp);
            }
        });
    }

    /**
     * Booleans become 1 or 0 before encoding; for example false, true, true, 15 gives close_video
     * 0, finish_video 1, rewarded 1 and play_time 15.
     */
    public String buildReportParams(boolean closeVideo, boolean finishVideo, boolean rewarded, int playTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("close_video", closeVideo ? 1 : 0);
            json.put("finish_video", finishVideo ? 1 : 0);
            json.put("rewarded", rewarded ? 1 : 0);
            json.put("play_time", playTime);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        String params = json.toString();
        return StrUtil.encode(params);
    }

    /**
     * The encoded params are appended straight onto the report URL; nothing is sent when that URL
     * is null or empty.
     */
    private void reportPlayEvent() {

        if (!TextUtils.isEmpty(adInfo.getRurl()))
            NetRequests.requestNoCallback(adInfo.getRurl() + "" + buildReportParams(closedVideo, finishedVideo, rewarded, playTime));
    }

    public void setStateListener(VideoStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
