/*
 * Common fields of a statistics report: fill reads the package name, version, channel, device id
 * and current time into the object and returns it, so a report is built as new X().fill(context).
 * Subclasses extend fill and call it first.
 */
package com.evveza.adreader.bean.bi.base;

import android.content.Context;

import com.evveza.adreader.util.DeviceInfo;

/**
 * 统计上报公共字段：平台、应用、渠道、设备与上报时间（秒）
 */
public class Base {
    /**
     * Fixed at 2 with no setter; fill leaves it unchanged.
     */
    private int platId = 2;
    private String appId;
    private String appVersion;
    private String channelId;
    private String deviceId;
    private String time;

    /**
     * Fills the common fields from the app and device; returns this for chaining.
     */
    public Base fill(Context context) {
        appId = context.getPackageName();
        appVersion = DeviceInfo.getAppVersion(context);
        channelId = DeviceInfo.getChannelId(context);
        deviceId = DeviceInfo.getDeviceId(context);
        time = DeviceInfo.getTime();
        return this;
    }

    public int getPlatId() {
        return platId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTime() {
        return time;
    }
}
