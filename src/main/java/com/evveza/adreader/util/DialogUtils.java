/*
 * Opens a once-a-day sign-in web page from whichever main tab checks first. checkAndShow starts a
 * single background fetch of the app's basic info the first time it runs, and reads the dialog URL
 * under the class lock. The fetch's callback stores that URL, and also the ad-closed flag, under
 * the same lock. Shown days are kept in private shared preferences, so the once-a-day rule holds
 * across restarts. The fetched URL lives only in memory for the process.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Dialogs the main tabs raise by themselves when they come into view.
 */
public class DialogUtils {

    /**
     * Set by a screen that has just dealt with the cloud shelf itself, so the shelf skips its
     * next check for a cloud shelf to pull. The shelf clears it.
     */
    public static boolean skipCloudyPull = false;

    private static final String PREFS = "dialog_utils";
    private static final String KEY_SIGN_IN_DAY = "sign_in_dialog_day";

    /**
     * Set before the fetch starts, so callers that check at the same moment start only one fetch;
     * cleared again only when the fetch fails.
     */
    private static boolean signInConfigRequested;
    /**
     * Null until a successful response names a dialog; read and written only under the class lock.
     */
    private static String signInDialogUrl;

    /**
     * Shows the cash sign-in dialog, an H5 page the app's basic info names
     * ("cashSignInCfg.dialogUrl"), at most once a day, on whichever tab asks first (tab 1 the
     * shelf, 2 the store). The basic info is read in the background on the first call; until it
     * has arrived, and whenever it names no dialog, nothing is shown.
     *
     * @return true when the dialog was opened now
     */
    public static boolean checkAndShow(BaseActivity activity, int tab) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        final String url;
        // The flag check and set happen in one locked block, so two tabs checking at once cannot
        // both start a fetch.
        synchronized (DialogUtils.class) {
            if (!signInConfigRequested) {
                signInConfigRequested = true;
                requestSignInConfig();
            }
            url = signInDialogUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Day key in the device's time zone with ASCII digits; on a new calendar day the stored
        // value no longer starts with this key.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Compares only the day prefix, so the stored tab suffix never affects the check; an empty
        // or missing value never matches.
        if (prefs.getString(KEY_SIGN_IN_DAY, "").startsWith(today)) {
            return false;
        }
        // The day is stored with the tab that showed the dialog, e.g. "20240301|1".
        prefs.edit().putString(KEY_SIGN_IN_DAY, today + "|" + tab).apply();
        WebViewActivity.show(activity, url, "signIn", "");
        return true;
    }

    private static void requestSignInConfig() {
        final Context context = EvveZaApplication.getContext();
        final Map<String, String> params = new HashMap<>();
        final String url = ActionUrl.getUrl(context, ActionType.getAppInfo, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Only a zero code counts as success; any other code leaves the stored URL as it
                // was.
                if (response.getCode() != 0) return;
                final AppBasicInfo info = CommonUtils.parseJson(response.getData(), AppBasicInfo.class);
                if (info == null) return;
                // The same response also sets the app-wide ad switch, as a side effect of the
                // sign-in fetch.
                EvveZaApplication.isAdClosed = info.isIsAdClosed();
                // Without a sign-in config the URL stays null and checkAndShow keeps returning
                // false.
                if (info.cashSignInCfg != null) {
                    synchronized (DialogUtils.class) {
                        signInDialogUrl = info.cashSignInCfg.dialogUrl;
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Asked again at the next check.
                synchronized (DialogUtils.class) {
                    signInConfigRequested = false;
                }
            }
        }, null, false);
    }
}
