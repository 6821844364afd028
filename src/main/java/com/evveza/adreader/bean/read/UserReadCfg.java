/*
 * Read-only holder of the reader's start settings: a nested VipInfo and an int flag for the
 * reward-video button.
 */
package com.evveza.adreader.bean.read;

import com.evveza.adreader.bean.user.VipInfo;

/**
 * The user's settings the reader asks for when it opens a book: the VIP state and whether the
 * reward-video button is shown (jlBtnShow 1).
 */
public class UserReadCfg {
    private VipInfo vipInfo;
    private int jlBtnShow;

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public int getJlBtnShow() {
        return jlBtnShow;
    }
}
