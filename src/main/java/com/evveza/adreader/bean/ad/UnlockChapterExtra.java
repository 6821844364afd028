/*
 * Holds the request fields for a chapter unlock as a plain mutable bean whose getters and setters
 * pass values straight through. It shares the identity, version, type, ts and sign fields of the
 * game video bean, drops the order and open fields, and adds integer book and chapter ids.
 */
package com.evveza.adreader.bean.ad;

public class UnlockChapterExtra {

    private String userId; //用户ID
    private String appId; //媒体ID
    private String deviceId; //设备ID
    private String channelId; //渠道ID
    private String appVersion; //应用版本
    private int type; //广告类型

    /**
     * Both bookId and chapterId are primitive ints, so an id that was never set reads as 0 rather
     * than null. That cannot be told apart from an explicit 0.
     */
    private int bookId; //书籍ID
    private int chapterId; //章节ID
    private String ts; //当前时间戳
    /**
     * The sign is stored as given; nothing here derives it from ts or the ids, so the caller must
     * set it to match them.
     */
    private String sign; //签名


    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getBookId() {
        return bookId;
    }

    public String getChannelId() {
        return channelId;
    }


    public int getChapterId() {
        return chapterId;
    }


    public String getDeviceId() {
        return deviceId;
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

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
