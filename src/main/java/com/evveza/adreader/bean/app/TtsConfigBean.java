/*
 * Serializable holder for six settings; each field is read and written only through its own getter
 * and setter, which pass values through unchanged with no checks, so a new instance reports false,
 * zero or null until set.
 */
package com.evveza.adreader.bean.app;

import java.io.Serializable;

public class TtsConfigBean implements Serializable {

    /**
     * Exposed through isClosed() and setClosed(); starts as false.
     */
    private boolean isClosed;
    private int unlockCount;
    private int unlockMinute;
    private String vipJumpUrl;
    /**
     * Plain int with no unit or range check, 0 until setAudioSize is called.
     */
    private int audioSize;
    private String audioDownloadUrl;


    public int getAudioSize() {
        return audioSize;
    }

    public String getAudioDownloadUrl() {
        return audioDownloadUrl;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    public int getUnlockMinute() {
        return unlockMinute;
    }

    public String getVipJumpUrl() {
        return vipJumpUrl;
    }

    public void setAudioDownloadUrl(String audioDownloadUrl) {
        this.audioDownloadUrl = audioDownloadUrl;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    /**
     * The parameter shadows the field, so the this prefix is what makes the assignment reach the
     * field.
     */
    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public void setUnlockCount(int unlockCount) {
        this.unlockCount = unlockCount;
    }

    public void setUnlockMinute(int unlockMinute) {
        this.unlockMinute = unlockMinute;
    }

    public void setVipJumpUrl(String vipJumpUrl) {
        this.vipJumpUrl = vipJumpUrl;
    }
}
