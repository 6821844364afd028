/*
 * Read-only answer of the update check: the fields are private with getters only, the switches
 * arrive as ints and the forced flag as a boolean. A caller reads url and apkVersion first to see
 * whether there is an update at all, then the flags decide how it is fetched and shown.
 */
package com.evveza.adreader.bean.app;

import java.util.List;

/**
 * The server's answer to the app-update check. An answer without url or apkVersion means the app
 * is up to date.
 */
public class AppUpdateInfo {

    /** Where the new APK (or, with webDownload == 1, the download page) is. */
    private String url;
    /** versionName of the new APK. */
    private String apkVersion;
    private String title;
    /** The new version's features, one line each in the prompt. */
    private List<Feture> list;
    /** A forced upgrade can't be skipped: closing the prompt closes the app. */
    private boolean isForceUpdate;
    /** 1: the APK is fetched in the background before the prompt is shown. */
    private int autoDownload;
    /** 1: the URL is opened in the browser instead of downloaded by the app. */
    private int webDownload;
    /** 1: a forced upgrade in the browser also closes the app. */
    private int finish;

    public String getUrl() {
        return url;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null, not an empty list, when the answer has no features, so a caller must check
     * before iterating.
     */
    public List<Feture> getList() {
        return list;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public int getAutoDownload() {
        return autoDownload;
    }

    public int getWebDownload() {
        return webDownload;
    }

    public int getFinish() {
        return finish;
    }

    /**
     * Wraps one feature line; name is its only field.
     */
    public static class Feture {
        private String name;

        public String getName() {
            return name;
        }
    }
}
