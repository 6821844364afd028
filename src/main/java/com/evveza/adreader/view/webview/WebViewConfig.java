/*
 * Process-wide static state through which H5 pages leave scripts and one event for the welfare tab
 * to act on later.
 */
package com.evveza.adreader.view.webview;

/**
 * What an H5 page left for the welfare tab (BookWelfareFragment, WebViewFragment) to do when it
 * shows again; each script runs once and its flag is cleared. The bridge (WebViewHost) sets them.
 */
public class WebViewConfig {
    /**
     * Nothing in this class resets a flag; whoever runs a script must clear its flag, or it runs
     * again the next time the tab shows.
     */
    public static boolean hasPendingJs;
    public static String pendingJs;

    /**
     * A second script, run after pendingJs.
     */
    public static boolean hasPendingExtraJs;
    public static String pendingExtraJs;

    /**
     * Script the page runs while an ad loads for it; empty runs nothing.
     */
    public static String adLoadingJs;

    /**
     * Event posted (as com.umeng.umzid.pro.H5RewardEvent) with the pending script when its value is above 0.
     */
    public static String pendingEventKey;
    public static int pendingEventValue;
}
