/* Stand-in for the iFlytek speech SDK: a silent engine that "speaks" by timing alone. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared synthesizer. startSpeaking plays no sound: on the main Looper it reports
 * onSpeakBegin, then onSpeakProgress for each sentence, waiting a time proportional to that
 * sentence's length (shorter at a higher "speed"), then onCompleted(null).
 * States: idle, speaking, paused. isSpeaking() is true while speaking or paused, that is while a
 * text is under way; stopSpeaking ends it silently (no onCompleted).
 * Call it from the main thread, as the SDK expects.
 */
public class SpeechSynthesizer {

    private static final int IDLE = 0;
    private static final int SPEAKING = 1;
    private static final int PAUSED = 2;

    /** Delay before onSpeakBegin. */
    private static final long BEGIN_DELAY_MS = 100;
    /** Time per character at the default speed 50. */
    private static final long MS_PER_CHAR = 10;
    /** A sentence is cut after this many characters if no punctuation ends it sooner. */
    private static final int MAX_SENTENCE = 60;
    private static final String SENTENCE_ENDS = "\u3002\uff01\uff1f\uff1b!?;\n";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();

    private int state = IDLE;
    private int session;
    private String text = "";
    private SynthesizerListener listener;
    /** Start of the next sentence to report. */
    private int position;
    /** True until onSpeakBegin has been reported for the current text. */
    private boolean beginPending;
    /** How long the sentence being "spoken" lasts. */
    private long currentDelay;
    private Runnable pendingStep;

    private SpeechSynthesizer() {
        setDefaults();
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    /** The synthesizer made by createSynthesizer, or null before it. */
    public static synchronized SpeechSynthesizer getSynthesizer() {
        return instance;
    }

    /** A null value for key "params" clears every parameter back to its default. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
            setDefaults();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        this.text = text == null ? "" : text;
        this.listener = listener;
        position = 0;
        beginPending = true;
        currentDelay = BEGIN_DELAY_MS;
        state = SPEAKING;
        // onSpeakBegin comes after a fixed 100 ms here, whereas the iFlytek engine reports it when
        // its synthesized audio starts playing.
        schedule(BEGIN_DELAY_MS);
        return 0;
    }

    public void pauseSpeaking() {
        if (state != SPEAKING) {
            return;
        }
        cancelStep();
        state = PAUSED;
        final SynthesizerListener l = listener;
        if (l != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (state != PAUSED) {
            return;
        }
        state = SPEAKING;
        final SynthesizerListener l = listener;
        if (l != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeakResumed();
                }
            });
        }
        // The sentence that was under way when paused is "spoken" again in full.
        schedule(currentDelay);
    }

    public void stopSpeaking() {
        cancelStep();
        session++;
        state = IDLE;
        listener = null;
    }

    public boolean isSpeaking() {
        return state != IDLE;
    }

    private void setDefaults() {
        params.put(SpeechConstant.SPEED, "50");
        params.put(SpeechConstant.VOICE_NAME, "xiaoyan");
        params.put("pitch", "50");
        params.put("volume", "50");
    }

    private void schedule(long delay) {
        cancelStep();
        final int mySession = session;
        pendingStep = new Runnable() {
            @Override
            public void run() {
                pendingStep = null;
                if (mySession == session && state == SPEAKING) {
                    step(mySession);
                }
            }
        };
        handler.postDelayed(pendingStep, delay);
    }

    private void cancelStep() {
        if (pendingStep != null) {
            handler.removeCallbacks(pendingStep);
            pendingStep = null;
        }
    }

    /** Reports what happened since the last step; a listener may pause, stop or restart in between. */
    private void step(int mySession) {
        SynthesizerListener l = listener;
        if (beginPending) {
            beginPending = false;
            if (l != null) {
                l.onSpeakBegin();
            }
            if (mySession != session || state != SPEAKING) {
                return;
            }
        }
        int length = text.length();
        if (position >= length) {
            state = IDLE;
            listener = null;
            if (l != null) {
                l.onCompleted(null);
            }
            return;
        }
        int begin = position;
        int end = sentenceEnd(begin);
        position = end;
        // With no audio, a piece lasts a fixed time per character: 30 characters take 300 ms at
        // speed 50, 150 ms at speed 100, and 15 s at speed 0, which is clamped to 1. The engine's
        // pace follows the audio it plays.
        currentDelay = Math.max(1, (end - begin) * msPerChar());
        if (l != null) {
            l.onSpeakProgress(end * 100 / length, begin, end);
        }
        if (mySession == session && state == SPEAKING) {
            schedule(currentDelay);
        }
    }

    private int sentenceEnd(int begin) {
        // Progress comes per piece of text instead of from the engine's playback. Each piece ends
        // after a listed mark or at 60 characters, so a 130-character text with no mark reports
        // 0–60, 60–120 and 120–130, at 46, 92 and 100 percent.
        int limit = Math.min(text.length(), begin + MAX_SENTENCE);
        for (int i = begin; i < limit; i++) {
            if (SENTENCE_ENDS.indexOf(text.charAt(i)) >= 0) {
                return i + 1;
            }
        }
        return limit;
    }

    private long msPerChar() {
        int speed = 50;
        try {
            speed = Integer.parseInt(params.get(SpeechConstant.SPEED));
        } catch (RuntimeException e) {
            // keep the default speed
        }
        speed = Math.max(1, Math.min(100, speed));
        return Math.max(1, MS_PER_CHAR * 50 / speed);
    }
}
