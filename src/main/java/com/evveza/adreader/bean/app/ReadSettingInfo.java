/*
 * Mutable holder of the reader's display settings that save hands whole to
 * SpeechPrefs.saveReadSettingInfo. The display fields have getters and setters, while version,
 * closeScreenTime, brightness and systemBrightness can be set but have no getter in this class.
 */
package com.evveza.adreader.bean.app;

import android.content.Context;

import app.landevex.SpeechPrefs;

/**
 * The reader's display settings (font, line space, page flip, brightness, night mode). One copy is
 * kept in the app's preferences; save writes this object back there.
 */
public class ReadSettingInfo {
    private int version;
    private int fontSize;
    private int lineSpace;
    private boolean night;
    private int flipPageMode;
    private int closeScreenTime;
    private int brightness;
    private boolean systemBrightness;

    /**
     * Every field starts at 0 or false until a setter runs.
     */
    public ReadSettingInfo() {
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Text size in sp; 0 before the reader stored one.
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Space between lines in dp.
     */
    public int getLineSpace() {
        return lineSpace;
    }

    /**
     * Page turn: 0 cover, 1 turn, 2 simulation, 3 slide, 4 scroll.
     */
    public int getFlipPageMode() {
        return flipPageMode;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setFlipPageMode(int flipPageMode) {
        this.flipPageMode = flipPageMode;
    }

    public void setCloseScreenTime(int closeScreenTime) {
        this.closeScreenTime = closeScreenTime;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setSystemBrightness(boolean systemBrightness) {
        this.systemBrightness = systemBrightness;
    }

    /**
     * Replaces the stored settings with this object.
     */
    public void save(Context context) {
        // Because the stored copy is replaced as a whole, a fresh instance saved after only
        // setFontSize(18) stores 18 and 0 or false for every other field; change a loaded copy to
        // keep the rest.
        SpeechPrefs.saveReadSettingInfo(context, this);
    }
}
