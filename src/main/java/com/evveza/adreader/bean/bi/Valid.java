/*
 * Adds two second counts to UserBase, stored unchanged as ints and 0 until set.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.UserBase;

/**
 * 有效设备
 */
public class Valid extends UserBase {
    /**
     * 阅读秒数
     */
    private int readSeconds;
    /**
     * 听书秒数
     */
    private int listenSeconds;

    public int getListenSeconds() {
        return listenSeconds;
    }

    public int getReadSeconds() {
        return readSeconds;
    }

    /**
     * Seconds, not milliseconds; for example, 90 minutes is 5400.
     */
    public void setListenSeconds(int listenSeconds) {
        this.listenSeconds = listenSeconds;
    }

    public void setReadSeconds(int readSeconds) {
        this.readSeconds = readSeconds;
    }
}
