/*
 * Static accessors over one SharedPreferences file obtained from SpeechPrefs. Saving the user is
 * delegated to SessionHelper. The per-book values are plain ints, stored under keys built by
 * appending the book id. Nothing is cached here, and each call reads or writes the preferences
 * directly.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserSaveInfo;

import app.landevex.SpeechPrefs;

/**
 * Settings the API layer keeps between requests: the user the server hands out with code 6, and
 * per book the chapter-list version and fee state sent with downloadChapterList. Stored in the
 * SpeechPrefs file, so AppPrefs and ActionUrl read the same user.
 */
public class ReadSettingHelper {
    /**
     * Book 42, for example, is stored under "chapter_version_42" and "fee_state_42".
     */
    private static final String KEY_CHAPTER_VERSION = "chapter_version_";
    private static final String KEY_FEE_STATE = "fee_state_";

    /**
     * Stores the user the server handed out (id, token, bind state and the rest of the record) as
     * the signed-in user.
     */
    public static void saveUserSaveInfo(UserSaveInfo info) {
        if (info == null) {
            return;
        }
        // The returned preferences are not used. The call is made before SessionHelper, which
        // finds its context only through SpeechPrefs.appContext(null).
        SpeechPrefs.prefs(appContext());
        SessionHelper.getInstance().saveUserSaveInfo(info);
    }

    /**
     * The last chapter-list version stored for the book, 0 before the first download.
     */
    public static int getChapterVersion(Context context, int bookId) {
        return SpeechPrefs.prefs(context).getInt(KEY_CHAPTER_VERSION + bookId, 0);
    }

    public static void setChapterVersion(Context context, int bookId, int version) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following getChapterVersion already sees the new version.
        SpeechPrefs.prefs(context).edit().putInt(KEY_CHAPTER_VERSION + bookId, version).apply();
    }

    /**
     * The book's fee state as last reported by the server, 0 before the first report.
     */
    public static int getFeeState(int bookId) {
        // Uses the application context rather than the caller's, so it can be called from code
        // that holds no Context.
        return SpeechPrefs.prefs(appContext()).getInt(KEY_FEE_STATE + bookId, 0);
    }

    public static void setFeeState(int bookId, int feeState) {
        SpeechPrefs.prefs(appContext()).edit().putInt(KEY_FEE_STATE + bookId, feeState).apply();
    }

    /**
     * The application context, or null before the application started; SpeechPrefs then uses the
     * context it remembered from an earlier call.
     */
    private static Context appContext() {
        EvveZaApplication app = EvveZaApplication.getInstance();
        return app == null ? null : app.getApplicationContext();
    }
}
