/*
 * Holds the fields of a game video request as a plain mutable bean. It has twelve private fields,
 * and each is read and written through its own getter and setter, which store and return the value
 * with no check or conversion. Both timestamps, ts and openTs, are kept as strings, so their
 * format is left to the caller that sets them. Every string field reads as null until set, while
 * type is a primitive int that reads as 0.
 */
package com.evveza.adreader.bean.ad;

public class GameVideoExtra {
    private String userId; //用户ID
    private String appId; //媒体ID
    private String deviceId; //设备ID
    private String outOrderId; //订单号
    private String channelId; //渠道ID
    private String appVersion; //应用版本
    private String ts; //当前时间戳
    /**
     * The sign is kept exactly as given; nothing in this class computes it from the other fields
     * or checks it against them.
     */
    private String sign; //签名
    private int type; //类型
    private String openAppId; //openAppId
    private String openTs; //openTs  当前时间戳
    /**
     * openSign is held like sign, and the open fields are independent of userId, appId and ts,
     * with no link kept between them.
     */
    private String openSign; //openSign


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


    public String getOpenAppId() {
        return openAppId;
    }


    public String getOpenSign() {
        return openSign;
    }


    public String getOpenTs() {
        return openTs;
    }


    public String getOutOrderId() {
        return outOrderId;
    }


    public String getSign() {
        return sign;
    }

    public String getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOpenAppId(String openAppId) {
        this.openAppId = openAppId;
    }

    public void setOpenSign(String openSign) {
        this.openSign = openSign;
    }

    public void setOpenTs(String openTs) {
        this.openTs = openTs;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
