/*
 * Adds listening time to the application while speech is playing. Every two seconds after start,
 * the interval is added to the application's listening seconds, but only when the app-wide
 * playState is "iflyPlaying" and the iFlytek synthesizer reports that it is speaking. Each message
 * of kind 1 schedules the next one, so a single start keeps the count running until stop removes
 * every pending message.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.SpeechSynthesizer;
import com.evveza.adreader.activity.EvveZaApplication;

public class ListenTimer {

    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                try {
                    if (EvveZaApplication.playState.equals("iflyPlaying") &&
                            SpeechSynthesizer.getSynthesizer().isSpeaking()) {
                        ((EvveZaApplication)context.getApplicationContext()).incrListenSeconds(intervalSeconds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduled after the try block, so an exception in the check does not stop the
                // chain.
                messageHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
            }
        }
    };

    private int intervalSeconds;

    public ListenTimer(Context context) {
        this.context = context;
        intervalSeconds = 2;
    }

    /**
     * Each call starts its own message chain, so calling start twice without stop counts every
     * interval twice.
     */
    public boolean start() {
        if (intervalSeconds > 0) {
            messageHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
            return true;
        } else {
            return false;
        }

    }

    public void stop() {
        messageHandler.removeCallbacksAndMessages(null);
    }
}
