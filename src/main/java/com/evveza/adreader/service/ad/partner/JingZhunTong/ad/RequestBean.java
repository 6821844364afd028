/*
 * Gson model of the bid request that JDNativeAdManager fills and serializes as the POST body:
 * request id and version, a list of impressions, the app and the device. getRequestBean sets only
 * some of these fields. Null objects and strings such as site, user, language, flashver and the
 * app category lists are left out of the JSON by Gson's default settings, while primitive fields
 * are always written.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestBean {

    @SerializedName(value = "id")
    public String id;
    @SerializedName(value = "version")
    public String version;

    /**
     * Requests built by getRequestBean always hold exactly one impression.
     */
    @SerializedName(value = "imp")
    public List<ImpBean> imp;

    @SerializedName(value = "app")
    public AppBean app;

    @SerializedName(value = "device")
    public DeviceBean device;

    @SerializedName(value = "site")
    public SiteBean site;

    @SerializedName(value = "user")
    public UserBean user;

    /**
     * One ad slot: tagid carries the placement id, bidfloor the minimum price, and isdeeplink
     * whether deep links are accepted.
     */
    public static class ImpBean {

        @SerializedName(value = "id")
        public String id;
        @SerializedName(value = "bidfloor")
        public double bidfloor;
        @SerializedName(value = "isdeeplink")
        public boolean isdeeplink;
        @SerializedName(value = "tagid")
        public String tagid;
        /**
         * A Java field cannot be named native because that is a reserved word, so the annotation
         * supplies the JSON name.
         */
        @SerializedName(value = "native")
        public NativeBean nativeX;

        /**
         * Requested creative size in pixels plus how many ads and images are wanted;
         * getRequestBean sends count 1 and imgnum 1.
         */
        public static class NativeBean {
            @SerializedName(value = "w")
            public int w;
            @SerializedName(value = "h")
            public int h;
            @SerializedName(value = "count")
            public int count;
            @SerializedName(value = "imgnum")
            public int imgnum;
        }
    }

    public static class UserBean {
        @SerializedName(value = "id")
        public String id;
    }

    public static class SiteBean {
        @SerializedName(value = "search")
        public String search;
    }

    public static class AppBean {

        @SerializedName(value = "bundle")
        public String bundle;
        @SerializedName(value = "cat")
        public List<String> cat;
        @SerializedName(value = "pagecat")
        public List<String> pagecat;
        @SerializedName(value = "keywords")
        public List<String> keywords;
    }

    /**
     * Device fields come from session helpers and android.os.Build. osv is the SDK level as a
     * string, such as "30", and connectiontype uses the codes from getConnectType.
     */
    public static class DeviceBean {
        @SerializedName(value = "did")
        public String did;
        @SerializedName(value = "ip")
        public String ip;
        @SerializedName(value = "ua")
        public String ua;
        /**
         * Filled from DisplayMetrics.densityDpi.
         */
        @SerializedName(value = "ppi")
        public int ppi;
        @SerializedName(value = "didmd5")
        public String didmd5;
        @SerializedName(value = "screenwidth")
        public int screenwidth;
        @SerializedName(value = "screenheight")
        public int screenheight;
        @SerializedName(value = "language")
        public String language;
        @SerializedName(value = "oid")
        public String oid;
        @SerializedName(value = "geo")
        public GeoBean geo;
        @SerializedName(value = "connectiontype")
        public int connectiontype;
        @SerializedName(value = "os")
        public String os;
        @SerializedName(value = "model")
        public String model;
        @SerializedName(value = "make")
        public String make;
        @SerializedName(value = "carrier")
        public String carrier;
        @SerializedName(value = "flashver")
        public String flashver;
        @SerializedName(value = "hwv")
        public String hwv;
        @SerializedName(value = "osv")
        public String osv;
        @SerializedName(value = "ifamd5")
        public String ifamd5;

        public static class GeoBean {

            @SerializedName(value = "lon")
            public double lon;
            @SerializedName(value = "lat")
            public double lat;
        }
    }
}
