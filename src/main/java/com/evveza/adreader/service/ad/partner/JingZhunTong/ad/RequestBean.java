package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import com.umeng.umzid.pro.zc;

import java.util.List;

public class RequestBean {

    @zc(value = "id")
    public String id;
    @zc(value = "version")
    public String version;

    @zc(value = "imp")
    public List<ImpBean> imp;

    @zc(value = "app")
    public AppBean app;

    @zc(value = "device")
    public DeviceBean device;

    @zc(value = "site")
    public SiteBean site;

    @zc(value = "user")
    public UserBean user;

    public static class ImpBean {

        @zc(value = "id")
        public String id;
        @zc(value = "bidfloor")
        public double bidfloor;
        @zc(value = "isdeeplink")
        public boolean isdeeplink;
        @zc(value = "tagid")
        public String tagid;
        @zc(value = "native")
        public NativeBean nativeX;

        public static class NativeBean {
            @zc(value = "w")
            public int w;
            @zc(value = "h")
            public int h;
            @zc(value = "count")
            public int count;
            @zc(value = "imgnum")
            public int imgnum;
        }
    }

    public static class UserBean {
        @zc(value = "id")
        public String id;
    }

    public static class SiteBean {
        @zc(value = "search")
        public String search;
    }

    public static class AppBean {

        @zc(value = "bundle")
        public String bundle;
        @zc(value = "cat")
        public List<String> cat;
        @zc(value = "pagecat")
        public List<String> pagecat;
        @zc(value = "keywords")
        public List<String> keywords;
    }

    public static class DeviceBean {
        @zc(value = "did")
        public String did;
        @zc(value = "ip")
        public String ip;
        @zc(value = "ua")
        public String ua;
        @zc(value = "ppi")
        public int ppi;
        @zc(value = "didmd5")
        public String didmd5;
        @zc(value = "screenwidth")
        public int screenwidth;
        @zc(value = "screenheight")
        public int screenheight;
        @zc(value = "language")
        public String language;
        @zc(value = "oid")
        public String oid;
        @zc(value = "geo")
        public GeoBean geo;
        @zc(value = "connectiontype")
        public int connectiontype;
        @zc(value = "os")
        public String os;
        @zc(value = "model")
        public String model;
        @zc(value = "make")
        public String make;
        @zc(value = "carrier")
        public String carrier;
        @zc(value = "flashver")
        public String flashver;
        @zc(value = "hwv")
        public String hwv;
        @zc(value = "osv")
        public String osv;
        @zc(value = "ifamd5")
        public String ifamd5;

        public static class GeoBean {

            @zc(value = "lon")
            public double lon;
            @zc(value = "lat")
            public double lat;
        }
    }
}
