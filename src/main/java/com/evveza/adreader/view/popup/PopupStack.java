/*
 * A lazily built singleton holding a thread-safe list of registered page objects. Login, bind and
 * recharge events are posted to the main looper and dispatched to each page by its runtime type;
 * objects of any other type stay registered but are never notified. dismissLoading hides the
 * progress dialog of whichever activity YYActivityManager reports as current.
 */
package com.evveza.adreader.view.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evveza.adreader.activity.ViewPagerView.BookWelfareView;
import com.evveza.adreader.activity.ViewPagerView.PersonalView;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.activity.base.YYActivityManager;
import com.evveza.adreader.frament.PersionalFrament;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.umeng.umzid.pro.CancelDialogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pages that show account state register here while they are alive, so that a WeChat login or
 * bind finished elsewhere refreshes them. Also closes the loading popup of those flows and shows
 * the cancelled-account dialog of the older request stack.
 */
public class PopupStack {
    /**
     * volatile together with the double check in getInstance ensures another thread never sees a
     * half-built instance.
     */
    private static volatile PopupStack instance;

    /**
     * CopyOnWriteArrayList lets pages register or unregister while a dispatch loop runs; the loop
     * sees the list as it was when the loop started.
     */
    private final List<Object> pages = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PopupStack() {
    }

    public static PopupStack getInstance() {
        if (instance == null) {
            synchronized (PopupStack.class) {
                if (instance == null) {
                    instance = new PopupStack();
                }
            }
        }
        return instance;
    }

    public void register(Object page) {
        // contains uses equals, so registering the same page twice is ignored and each page is
        // notified once per event.
        if (page != null && !pages.contains(page)) {
            pages.add(page);
        }
    }

    public void unregister(Object page) {
        // The list holds a strong reference to each page until this is called.
        pages.remove(page);
    }

    /**
     * Hides the loading popup (the progress dialog of the current activity) if it is showing.
     */
    public void dismissLoading() {
        // Posted rather than run directly, so the current activity is looked up on the main thread
        // at the time the post runs.
        mainHandler.post(() -> {
            Activity activity = YYActivityManager.getInstance().getCurrentActivity();
            // Only a BaseActivity has progressDlg, and a finishing activity is skipped.
            if (activity instanceof BaseActivity && !activity.isFinishing()) {
                ProgressDlg dlg = ((BaseActivity) activity).progressDlg();
                if (dlg != null) {
                    // hide keeps the dialog attached to its activity, so it can be shown again.
                    dlg.hide();
                }
            }
        });
    }

    /**
     * The user logged in with WeChat: the loading popup closes and registered pages reload.
     */
    public void onWechatLoginSuccess(Context context) {
        // dismissLoading posts to the same handler first, so the popup is hidden before any page
        // reloads.
        dismissLoading();
        mainHandler.post(() -> {
            for (Object page : pages) {
                // Each page gets at most one call; the order of the type checks decides which call
                // a page gets if it matches more than one type.
                if (page instanceof PersonalView) {
                    ((PersonalView) page).loginSuccess();
                } else if (page instanceof BookWelfareView) {
                    ((BookWelfareView) page).loginSuccess();
                } else if (page instanceof PersionalFrament) {
                    ((PersionalFrament) page).loginSuccess();
                }
            }
        });
    }

    /**
     * The user bound WeChat: the loading popup closes and registered pages show the new state.
     */
    public void onWechatBindSuccess(Context context) {
        dismissLoading();
        mainHandler.post(() -> {
            for (Object page : pages) {
                // A welfare page gets bindSuccess, while the personal pages reuse loginSuccess to
                // reload.
                if (page instanceof BookWelfareView) {
                    ((BookWelfareView) page).bindSuccess();
                } else if (page instanceof PersonalView) {
                    ((PersonalView) page).loginSuccess();
                } else if (page instanceof PersionalFrament) {
                    ((PersionalFrament) page).loginSuccess();
                }
            }
        });
    }

    /**
     * A recharge ended: registered pages reload to show the new balance.
     */
    public void rechargeSuccess() {
        // Unlike the WeChat events, no loading popup is hidden here.
        mainHandler.post(() -> {
            for (Object page : pages) {
                if (page instanceof BookWelfareView) {
                    ((BookWelfareView) page).rechargeSuccess();
                } else if (page instanceof PersonalView) {
                    ((PersonalView) page).rechargeSuccess();
                } else if (page instanceof PersionalFrament) {
                    ((PersionalFrament) page).rechargeSuccess();
                }
            }
        });
    }

    /**
     * The cancelled-account dialog (code 256) of the older request stack; the same dialog the
     * newer stack shows.
     */
    public void showCancelUserDialog(String title, String content, String url) {
        // Unlike the other methods, this is not posted to the main thread: CancelDialogManager is
        // called on the caller's thread.
        CancelDialogManager.getInstance().show(title, content, url);
    }
}
