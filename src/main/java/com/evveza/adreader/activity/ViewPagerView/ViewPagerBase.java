/*
 * Base layout for pager pages that logs page entry and exit through AdErrorLogger. An entered flag
 * limits logging to real transitions: a repeated enter or leave is ignored and returns false.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;
import android.widget.RelativeLayout;

import app.reader.core.base.report.AdErrorLogger;

public class ViewPagerBase extends RelativeLayout {


    public ViewPagerBase(Context context) {
        super(context);
    }

    private boolean entered = false;

    /**
     * 进入页面
     */
    public boolean enter() {
        if (entered) {
            return false;
        }
        // The runtime simple name is logged, so each subclass, such as BookWelfareView, reports
        // under its own name.
        String className = this.getClass().getSimpleName();
        AdErrorLogger.onPageEnter(className);
        entered = true;
        return true;
    }


    /**
     * 离开页面
     */
    public boolean leave() {
        if (!entered) {
            return false;
        }
        String className = this.getClass().getSimpleName();
        AdErrorLogger.onPageLeave(className);
        entered = false;
        return true;
    }

}
