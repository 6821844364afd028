/*
 * Records one ad event as flat fields on top of Base. Every accessor copies values in and out
 * unchanged, and nothing checks or links the codes. The meanings of status, action, adType and
 * siteId rest only on the field notes, so callers must keep them consistent.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.Base;

/**
 * 广告曝光。包含激励视频、开屏广告、插屏广告、横幅广告、信息流广告、积分墙、迷你站
 */
public class Advertisement extends Base {
    /**
     * 运营单位
     */
    private String cp;
    /**
     * 广告状态，加载成功、加载失败、加载超时、点击等。
     */
    private int status;

    /**
     * 状态= 20（娱）时，取值1（打开）、2（关闭），广告状态=27（画），取值1（展开）、2（关闭）,广告状态=28（原）,取值 1（活动）、2（奖励）
     */
    private int action;
    /**
     * 广告类型，0=无效、1=激励视频、2=开屏广告、3=插屏广告、5=横幅广告、6=信息流广告、7=积分墙、8=迷你站
     */
    private int adType;

    /**
     * 展示时长，毫秒
     */
    private long duration;

    /**
     * 用户ID
     */
    private String userId;
    /**
     * 设备型号
     */
    private String model;
    /**
     * 网络类型
     */
    private String network;
    /**
     * 系统版本
     */
    private String osVer;
    /**
     * 平台广告请求ID
     */
    private String requestId;
    /**
     * 是否有效点击
     */
    private boolean clicked;
    /**
     * 是否有效展示
     */
    private boolean displayEnd;
    /**
     * 广告
     */
    private String placeId;
    /**
     * 资源 ID，书籍id、书籍章节 、pageCode:pos:i 下的adId
     */
    private String resId;

    /**
     * 广告请求结果
     */
    private String result;
    /**
     * 阅读器部分广告位未单独申请adId，siteId:0代表阅读器，1代表娱乐，2代表听书，8代表活动，9代表预加载
     */
    private int siteId;

    /**
     * The value only makes sense read together with status, as the field note lays out; this
     * getter does not consult status.
     */
    public int getAction() {
        return action;
    }

    /**
     * An instance whose adType was never set reads 0, the code the field note marks as invalid.
     */
    public int getAdType() {
        return adType;
    }

    public String getCp() {
        return cp;
    }

    /**
     * Milliseconds as a long; for example, a display of 5 seconds is stored as 5000.
     */
    public long getDuration() {
        return duration;
    }

    public String getModel() {
        return model;
    }

    public String getNetwork() {
        return network;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getRequestId() {
        return requestId;
    }



    public String getResId() {
        return resId;
    }

    public String getResult() {
        return result;
    }

    /**
     * Returns 0 when never set, which is also the reader's code in the field note, so an unset
     * value cannot be told apart from it.
     */
    public int getSiteId() {
        return siteId;
    }

    /**
     * Defaults to 0 on a new instance; no status code list is kept in this class.
     */
    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Defaults to false until setClicked is called.
     */
    public boolean isClicked() {
        return clicked;
    }

    public boolean isDisplayEnd() {
        return displayEnd;
    }

    /**
     * Nothing ties this to status, so the caller must set both for the pair to match the field
     * note.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Any int is accepted and stored as given, including values outside the listed codes.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setDisplayEnd(boolean displayEnd) {
        this.displayEnd = displayEnd;
    }

    /**
     * Stored as given with no sign or range check.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }



    /**
     * Stored as given; the pageCode:pos:i form from the field note is neither built nor parsed
     * here.
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Any int is stored as given; unlisted site codes are not rejected.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
