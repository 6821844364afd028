/*
 * Answers the reader's questions about the reward video from the ad loader's config for that site
 * and from the app's ad-free state. It uses one eager shared instance and keeps no state of its
 * own.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdLoader;

/**
 * What the reader offers for its reward video (site 14): watching one opens an ad-free window
 * of n() minutes.
 */
public class ku {

    /** Minutes of the ad-free window when the config does not say. */
    static final int DEFAULT_MINUTES = 30;

    private static final ku INSTANCE = new ku();

    public static ku q() {
        return INSTANCE;
    }

    /**
     * Whether a reward video is configured.
     */
    public boolean h() {
        return AdLoader.getInstance().isRewardVideoEnabled();
    }

    /**
     * Whether to offer it now: configured, and no ad-free window is open already.
     */
    public boolean g() {
        Context context = EvveZaApplication.getInstance();
        // A missing application context counts as no open window, so the video is still offered if
        // it is configured.
        return h() && (context == null || !ReaderUtils.hasAdFreeAccess(context));
    }

    /**
     * Minutes of the ad-free window one video opens (the first provider's time, in seconds).
     */
    public int n() {
        AdContentList list = AdLoader.getInstance().getConfig(AdLoader.SITE_REWARD_VIDEO);
        // next(null) is taken as the first configured provider.
        AdContent first = list == null ? null : list.next(null);
        if (first == null || first.getTime() <= 0) {
            return DEFAULT_MINUTES;
        }
        // Integer division of seconds: 1800 gives 30 and 90 gives 1, while 45 would give 0 and is
        // raised to 1.
        return Math.max(1, first.getTime() / 60);
    }

    /**
     * How many reward-video providers are configured.
     */
    public int s() {
        AdContentList list = AdLoader.getInstance().getConfig(AdLoader.SITE_REWARD_VIDEO);
        // A missing config counts as zero providers.
        return list == null ? 0 : list.getList().size();
    }
}
