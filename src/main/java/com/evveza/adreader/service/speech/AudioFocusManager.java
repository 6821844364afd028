/*
 * Requests and releases music audio focus for spoken text and passes the results to two optional
 * listeners. The grant result of requestFocus goes to the state listener. Later focus changes
 * reach onAudioFocusChange and go to the change listener. Set listeners before requestFocus, since
 * the result is delivered only once, during that call.
 */
package com.evveza.adreader.service.speech;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Holds the audio focus for spoken text (music stream, as the synthesizer plays on stream 3). The
 * state listener gets the answer to each request (AudioManager.AUDIOFOCUS_REQUEST_FAILED 0,
 * _GRANTED 1, _DELAYED 2); the change listener gets each later focus change (AUDIOFOCUS_GAIN,
 * AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK).
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    public interface OnFocusStateListener {
        void onFocusState(int type);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(int focusChange);
    }

    private final AudioManager audioManager;
    /**
     * Holds only the last request built; it is needed to abandon focus on Android O and later.
     */
    private AudioFocusRequest focusRequest;
    private OnFocusStateListener stateListener;
    private OnFocusChangeListener changeListener;

    public AudioFocusManager(Context context) {
        // Uses the application context, so the manager does not hold the caller's Activity; a null
        // service makes both focus methods do nothing.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnFocusStateListener(OnFocusStateListener listener) {
        stateListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        changeListener = listener;
    }

    public void requestFocus() {
        if (audioManager == null) {
            return;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builds a new request on every call and replaces the one before. It accepts delayed
            // gain, so the result can be 2 and a later AUDIOFOCUS_GAIN arrives through
            // onAudioFocusChange.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            // Before Android O, focus is tied to this listener object, which abandonFocus passes
            // back.
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // The result is reported whether focus was granted, delayed or refused.
        if (stateListener != null) {
            stateListener.onFocusState(result);
        }
    }

    public void abandonFocus() {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without a prior requestFocus there is no request to release, so nothing happens.
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Changes that arrive with no listener set are dropped.
        if (changeListener != null) {
            changeListener.onFocusChange(focusChange);
        }
    }
}
