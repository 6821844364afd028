package com.evveza.adreader.service.ad.common;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.service.download.apk.DownloadService;

/**
 * Starts the download of an advertised app's APK. The download runs in DownloadService, which
 * shows its progress and installs the APK when done; notificationId only tells the caller's
 * downloads apart and is not needed there.
 */
public class DownService {

    /**
     * Returns quietly on a null context or an empty or null url, so a bad ad link starts nothing.
     */
    public static void startDownload(Context context, String url, String title, int notificationId) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // An empty or null title falls back to the url, so the download always has a label.
        DownloadService.startDownload(context, url, TextUtils.isEmpty(title) ? url : title);
    }

    /**
     * Same as startDownload, under a shorter name.
     */
    public static void start(Context context, String url, String title, int notificationId) {
        startDownload(context, url, title, notificationId);
    }
}
