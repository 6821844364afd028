/*
 * Mutable holder of two ints, the offer flag and the chapters one unlock opens; setters let both
 * values be changed after parsing.
 */
package com.evveza.adreader.bean.read;

/**
 * Whether the server offers the "super unlock" (one video unlocks several chapters) and how many
 * chapters one unlock opens.
 */
public class SuperUnlockCfg {
    private int isSuperUnlock;
    private int chapterNum;

    public int getIsSuperUnlock() {
        return isSuperUnlock;
    }

    public void setIsSuperUnlock(int isSuperUnlock) {
        this.isSuperUnlock = isSuperUnlock;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }
}
