/*
 * Carries one immutable action string from whoever posts it to every page that receives it.
 */
package com.umeng.umzid.pro;

/**
 * EventBus event that names an action for the pages that show account state, e.g.
 * "event_reload_webview" after a recharge or a refresh of the personal tab.
 */
public class PageActionEvent {
    public final String action;

    public PageActionEvent(String action) {
        this.action = action;
    }
}
