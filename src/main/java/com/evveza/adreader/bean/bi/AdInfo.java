/*
 * Holds the values of one ad event as public mutable fields. There are no methods, so callers read
 * and write the fields directly. Every field starts at 0, false or null until it is assigned.
 */
package com.evveza.adreader.bean.bi;

public class AdInfo {

    public int siteId;
    public String placeId;
    public String appName;
    public String requestId;
    public boolean displayEnd;
    public long duration;
    public int isDownload;
    public int style;
    public int size;
    public boolean clicked;
    public int status;
    public int adType;
    public long ts;
    public String resId;
    public int action;
    public int vtype;
    public String materialUrl;
    public String result;
    public int ecpmLevel;
    public String title;
    public String desc;
    public String cp;
}
