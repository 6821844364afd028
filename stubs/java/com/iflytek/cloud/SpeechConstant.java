/* Stand-in for the iFlytek speech SDK: a silent engine that "speaks" by timing alone. */
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String SPEED = "speed";
    public static final String VOICE_NAME = "voice_name";

    private SpeechConstant() {
    }
}
