/*
 * Maps the own ad server's reply for one placement; all fields are private with getters only, so
 * the object is read-only once filled, and a reply without data leaves getData null.
 */
package com.evveza.adreader.bean.ad;

/**
 * Answer of the app's own ad server for one placement: msg, and data with the ad (null when the
 * server has no ad for it).
 */
public class BannerAdBean {

    /**
     * 0 when the reply has no code; nothing here gives the value a meaning.
     */
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Each field stays null when the reply omits it; the class fills in no defaults, so a missing
     * gotoUrl or apkUrl comes back as null.
     */
    public static class Data {
        /** The ad's code, sent back with a click. */
        private String code;
        private String title;
        private String description;
        private String image;
        /** URLs requested once when the ad is shown / clicked. */
        private String showReport;
        private String clickReport;
        /** Page opened on a click, or else the APK downloaded. */
        private String gotoUrl;
        private String apkUrl;

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getShowReport() {
            return showReport;
        }

        public String getClickReport() {
            return clickReport;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        public String getApkUrl() {
            return apkUrl;
        }
    }
}
