/*
 * Plain holder for one ad's display fields, with getters and setters and no other logic. String
 * fields start empty, and imgs starts as a one-element array holding an empty string, so getters
 * return non-null values unless a setter is given null.
 */
package com.evrovan.feedads.common;

public class AdItem {

    /**
     * Stays false until setFromCache is called.
     */
    private boolean isFromCache = false;

    private int templateid; //模板渲染类型
    private boolean isGif;
    private String link = "";
    /**
     * Holds a single empty entry rather than an empty array, so imgs[0] can be read without a
     * length check before setImgs is called.
     */
    private String[] imgs = new String[]{""};
    private String title = "";
    private String client = "";
    private String apk_name = "";
    private String durl = "";
    private String vurl = "";
    private String rurl = "";
    private String videoResolution = "";
    private int videoTime = 0;// 时长
    private boolean isVerticalSplash = false;

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    /**
     * Returns the stored array itself, so writes to it change this item.
     */
    public String[] getImgs() {
        return imgs;
    }

    /**
     * Stores the caller's array reference, not a copy.
     */
    public void setImgs(String[] imgs) {
        this.imgs = imgs;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getTemplateId() {
        return templateid;
    }

    public void setTemplateId(int templateid) {
        this.templateid = templateid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getApkName() {
        return apk_name;
    }

    public void setApkName(String apk_name) {
        this.apk_name = apk_name;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getRurl() {
        return rurl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public boolean isVerticalSplash() {
        return isVerticalSplash;
    }

    public void setVerticalSplash(boolean verticalSplash) {
        isVerticalSplash = verticalSplash;
    }
}
