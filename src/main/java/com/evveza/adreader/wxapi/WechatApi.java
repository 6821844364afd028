package com.evveza.adreader.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evveza.adreader.activity.EvveZaApplication;

/**
 * WeChat on this device. isInstalled tells the signed requests (wx=1/0) and the account screen
 * whether WeChat login can be offered.
 */
public class WechatApi {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static volatile WechatApi instance;

    private WechatApi() {
    }

    public static WechatApi getInstance() {
        if (instance == null) {
            synchronized (WechatApi.class) {
                if (instance == null) {
                    instance = new WechatApi();
                }
            }
        }
        return instance;
    }

    public boolean isInstalled() {
        Context context = EvveZaApplication.getInstance();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
