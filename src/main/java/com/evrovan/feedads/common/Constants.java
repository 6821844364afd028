/*
 * Shared fixed values for the SDK: endpoint URLs, path segments, cache and patch names, expiry
 * times, and retry, timeout and delay values.
 */
package com.evrovan.feedads.common;

public class Constants {

    public static final String SOGOU_DSP_URL = "http://bidder-a.example";
    public static final String SOGO_DSP_URL = "http://bidder-b.example";
    public static final String SOGOU_SERVICE_URL = "https://api-a.example";
    public static final String SOGO_SERVICE_URL = "https://api-b.example";

    public static final String LDSBID_PATH = "/ldsbid";

    public static final String SOGOU_CACHE_PATH = "/SogouCache";

    public static final String FEEDBACK_CACHE_FILE = "FeedbackCacheFile";

    public static final String VIDEO_CACHE_NAME = "sg_video";

    public static final String SDK_TRACER_URL = "http://collector.example/tracer/sdk";
    public static final String ANTICHEAT_URL = "http://collector.example/tracer/anticheat";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which fits well within int range.
     */
    public static final int CACHE_EXPIRE_MS = 24 * 3600 * 1000; // 24 hours

    public static final int RETRY_LIMIT = 6;

    public static final String APP_LIST_URL = "http://collector.example/tracer/applist";

    public static final String SDK_DIR_NAME = "com_evrovan_ad_sdk";


    public static final String PATCH_DIR_NAME = "sg_patch";
    public static final String PATCH_DEX_PREFIX = "patch_dex_";
    public static final String PATCH_VERSION_KEY = "patch_version";
    public static final String NOT_PATCH_VALUE = "not_patch";

    /**
     * The same one-day span as CACHE_EXPIRE_MS, in milliseconds.
     */
    public static final int PATCH_EXPIRE_MS = 24 * 3600 * 1000; // 24 hours
    public static final String HOTFIX_ASK_URL = "http://collector.example/hotfix/ask";

    /**
     * The unit here is seconds, unlike the millisecond values around it.
     */
    public static final int TIMEOUT_SECONDS = 30;
    /**
     * Half a second, in milliseconds.
     */
    public static final int DELAY_MS = 500;
    public static final String LOGO_URL = "http://cdn-a.example/sdk/logo.png";
    public static final String VIDEO_PATH_SEGMENT = "/video";
    public static final String APK_PATH_SEGMENT = "/apk";

}
