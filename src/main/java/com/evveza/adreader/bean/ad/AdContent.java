/*
 * Describes one ad placement as a read-only record: every field but the public showDislike is
 * private with only a getter, so values come from whatever builds the object, such as
 * AdContentList.parse through Gson. It defines no equals, so AdContentList.next finds a placement
 * by identity, not by matching fields.
 */
package com.evveza.adreader.bean.ad;

/**
 * One ad placement as the ad config describes it: which provider (cp) fills which slot (siteId)
 * with which of its own ids (placeId, appKey), and how the ad is shown.
 */
public class AdContent {

    /**
     * Provider name, e.g. "guangdiantong", "toutiao", "kuaishou", "baidu", "kedaxunfei".
     */
    private String cp;
    /**
     * The app's slot the ad fills. Loaders compare it with their own slot id.
     */
    private int siteId;
    /**
     * The provider's placement id. Some providers need it as a number and parse it.
     */
    private String placeId;
    private String appKey;
    /**
     * Ad kind; 2 is a video or template ad, anything else a native ad.
     */
    private int type;
    /**
     * Size kind; 2 is the big-image layout.
     */
    private int sizeType;
    /**
     * Width and height are plain ints with no unit stated here; they are 0 when the config omits
     * them.
     */
    private int width;
    private int height;
    /**
     * Seconds: how long a reward lasts, or how long the ad stays before it may be skipped.
     */
    private int time;
    /**
     * Book, chapter and flipSwitch are passed through as the config gives them, and nothing in
     * this class reads them beyond the getters.
     */
    private int bookId;
    private int chapterId;
    private int flipSwitch;
    /**
     * Milliseconds a loader waits for the provider before it gives up.
     */
    private int loadTimeout;
    /**
     * 1 when the "not interested" entry is offered on the ad.
     */
    public int showDislike;

    public String getCp() {
        return cp;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getType() {
        return type;
    }

    public int getSizeType() {
        return sizeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTime() {
        return time;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getFlipSwitch() {
        return flipSwitch;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }
}
