/*
 * Each notify method posts one task to the main looper. That task walks the registered pages and
 * calls the matching listener method on those that implement the interface. Pages are stored as
 * plain Objects, so a page implementing neither interface stays registered but is never called.
 */
package com.umeng.umzid.pro;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main tabs that show account state (welfare, H5 tab, personal) register here while their
 * view lives (register), and leave in onDetach (unregister), so an event raised elsewhere
 * reaches them. Tabs that reload on a recharge implement RechargeListener, tabs that reload when
 * the user logs in, logs out or binds an account implement AccountListener.
 */
public class AccountTabManager {

    public interface RechargeListener {
        void rechargeSuccess();
    }

    /**
     * Tabs that show the signed-in user and reload when the account changes.
     */
    public interface AccountListener {
        void loginSuccess();

        void logoutSuccess();

        void bindSuccess();
    }

    private static final AccountTabManager instance = new AccountTabManager();

    /**
     * Copy-on-write, so a page that registers or unregisters while a task walks the list does not
     * disturb the walk, which sees the pages present when it began.
     */
    private final List<Object> pages = new CopyOnWriteArrayList<>();

    private AccountTabManager() {
    }

    public static AccountTabManager getInstance() {
        return instance;
    }

    public void register(Object page) {
        // Null and an already registered page are ignored, so each page is called at most once per
        // event.
        if (page != null && !pages.contains(page)) {
            pages.add(page);
        }
    }

    public void unregister(Object page) {
        // Removing a page that is not registered does nothing.
        pages.remove(page);
    }

    /**
     * The user logged in: every registered account tab reloads.
     */
    public void loginSuccess() {
        // Posted even when called on the main thread, so the tabs always react later and on the
        // main thread, never inside the caller's own call.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object page : pages) {
                if (page instanceof AccountListener) {
                    ((AccountListener) page).loginSuccess();
                }
            }
        });
    }

    /**
     * The user logged out: every registered account tab reloads.
     */
    public void logoutSuccess() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object page : pages) {
                if (page instanceof AccountListener) {
                    ((AccountListener) page).logoutSuccess();
                }
            }
        });
    }

    /**
     * A phone or WeChat was bound to the account: every registered account tab reloads.
     */
    public void bindSuccess() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object page : pages) {
                if (page instanceof AccountListener) {
                    ((AccountListener) page).bindSuccess();
                }
            }
        });
    }

    /**
     * A recharge ended: every registered tab reloads to show the new balance.
     */
    public void rechargeSuccess() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object page : pages) {
                if (page instanceof RechargeListener) {
                    ((RechargeListener) page).rechargeSuccess();
                }
            }
        });
    }
}
