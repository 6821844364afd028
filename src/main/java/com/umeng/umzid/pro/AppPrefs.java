/*
 * Thin layer over one SharedPreferences file. Methods for values SpeechPrefs owns forward to it.
 * The rest read and write keys of their own through sp, and every such write is applied
 * asynchronously with apply. Values kept per item use a key prefix followed by the id, so each
 * book or cell gets its own entry.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.landevex.SpeechPrefs;

/**
 * App preferences used by the shelf, the personal page and the API layer. Everything lives in the
 * same preferences file as SpeechPrefs; the user, VIP, sex, flag and cloud-report values are the
 * SpeechPrefs values themselves. The calls without a Context use the application context that an
 * earlier call brought in.
 */
public class AppPrefs {
    /**
     * The three prefix keys are completed with an id, so book 15's cloud report lives under
     * "cloudy_book_15" and cell 4's dot value under "person_cell_dot_4".
     */
    private static final String KEY_SHELF_STYLE = "shelf_style";
    private static final String KEY_BUILTIN_FETCHED = "builtin_book_fetched";
    private static final String KEY_PULL_CLOUDY_SHELF = "pull_cloudy_shelf";
    private static final String KEY_RECOMMEND_BOOK_SET = "recommend_book_ids";
    private static final String KEY_RECOMMEND_BOOK_LIST = "recommend_book_id_list";
    private static final String KEY_BOOK_LABEL_PREFIX = "book_label_";
    private static final String KEY_SHELF_RECOMMEND_STYLE = "shelf_recommend_style";
    private static final String KEY_CLOUDY_BOOK_PREFIX = "cloudy_book_";
    private static final String KEY_SHELF_GUIDE_SHOWN = "shelf_guide_shown";
    private static final String KEY_GAME_CENTER_CLICKED = "game_center_clicked";
    private static final String KEY_PERSONAL_RECOMMEND = "personal_recommend_on";
    private static final String KEY_PRIVACY_DOT = "privacy_dot_key";
    private static final String KEY_CELL_DOT_PREFIX = "person_cell_dot_";

    /**
     * Every key of this class goes through this one file, so keys here must not clash with those
     * SpeechPrefs writes.
     */
    private static SharedPreferences sp(Context context) {
        return SpeechPrefs.prefs(context);
    }

    /** The reader settings, null when none were saved. */
    public static ReadSettingInfo getReadSettingInfo(Context context) {
        return SpeechPrefs.getReadSettingInfo(context);
    }

    /** The user id, "" before the first login. */
    public static String getUserId(Context context) {
        return SpeechPrefs.getUserId(context);
    }

    /** The user's token, the base of the uth signature. */
    public static String getToken(Context context) {
        return SpeechPrefs.getToken(context);
    }

    /** The stored sex name. */
    public static String getSex(Context context) {
        return SpeechPrefs.getSex(context);
    }

    public static void saveSex(Context context, String sex) {
        SpeechPrefs.saveSex(context, sex);
    }

    /** Marks the sex as sent to the server. */
    public static void markSexUpdated(Context context) {
        SpeechPrefs.markSexUpdated(context);
    }

    /**
     * Hands the VIP end time to SpeechPrefs to store.
     */
    public static void l1(Context context, Date vipEndTime) {
        SpeechPrefs.saveVipEndTime(context, vipEndTime);
    }

    /** Whether the user is VIP now. */
    public static boolean v0(Context context) {
        return SpeechPrefs.isVip(context);
    }

    public static void saveIsBind(int isBind) {
        SpeechPrefs.saveIsBind(null, isBind);
    }

    /** Logged in with a bound account, which the cloud shelf needs. */
    public static boolean isUserBind(Context context) {
        return SpeechPrefs.isUserBind(context);
    }

    /**
     * Sets a named flag kept by SpeechPrefs; clearFlag removes it.
     */
    public static void setFlag(Context context, String name) {
        SpeechPrefs.setFlag(context, name);
    }

    public static void clearFlag(Context context, String name) {
        SpeechPrefs.clearFlag(context, name);
    }

    /** End of the ad-free window opened by a reward video, in ms. */
    public static long j0(Context context) {
        return SpeechPrefs.getWindowEndTime(context);
    }

    /** Whether the book was already reported to the cloud shelf. */
    public static boolean isCloudReported(Context context, int bookId) {
        // The stored set holds ids as strings, so book 15 is looked up as "15".
        return SpeechPrefs.getCloudReportSet(context).contains(String.valueOf(bookId));
    }

    public static void markCloudReported(Context context, int bookId) {
        SpeechPrefs.markCloudReported(context, bookId);
    }

    /** Keeps the latest cloud-shelf report of a book on the device. */
    public static void saveCloudyBookReport(Context context, CloudyBookReportBean bean) {
        if (bean == null) return;
        // One entry per book, as JSON from Gson: a later report of the same book replaces the
        // earlier one, and a null bean is ignored.
        sp(context).edit().putString(KEY_CLOUDY_BOOK_PREFIX + bean.getBookId(), new Gson().toJson(bean)).apply();
    }

    /** Shelf style: 0 grid, 1 list. */
    public static int getShelfStyle() {
        // 0, grid, until the style was first toggled.
        return sp(null).getInt(KEY_SHELF_STYLE, 0);
    }

    /** Switches the shelf between grid and list. */
    public static void toggleShelfStyle() {
        // Anything but 1 becomes 1, so an unexpected stored value switches to list.
        sp(null).edit().putInt(KEY_SHELF_STYLE, getShelfStyle() == 1 ? 0 : 1).apply();
    }

    /** Whether the built-in books were fetched once. */
    public static boolean isBuiltinFetched(Context context) {
        return sp(context).getBoolean(KEY_BUILTIN_FETCHED, false);
    }

    public static void markBuiltinFetched(Context context) {
        // Only ever sets true; nothing here resets it.
        sp(context).edit().putBoolean(KEY_BUILTIN_FETCHED, true).apply();
    }

    /** Whether the cloud shelf should be offered for pulling. */
    public static boolean isPullCloudyShelf(Context context) {
        return sp(context).getBoolean(KEY_PULL_CLOUDY_SHELF, false);
    }

    public static void setPullCloudyShelf(Context context, boolean pull) {
        sp(context).edit().putBoolean(KEY_PULL_CLOUDY_SHELF, pull).apply();
    }

    /** Ids of the books put on the shelf by the app (built-in, recommended, kept); a copy. */
    public static Set<String> getRecommendBookIds(Context context) {
        // Copied because the set SharedPreferences returns must not be changed; the caller may
        // change this copy freely.
        return new HashSet<>(sp(context).getStringSet(KEY_RECOMMEND_BOOK_SET, new HashSet<>()));
    }

    public static void saveRecommendBookIds(Context context, Set<String> bookIds) {
        // The stored set is a copy, so later changes to bookIds do not reach it.
        sp(context).edit().putStringSet(KEY_RECOMMEND_BOOK_SET, new HashSet<>(bookIds)).apply();
    }

    /** '|'-joined ids of the books labelled through labelRecommendBook. */
    public static String getRecommendBookList(Context context) {
        return sp(context).getString(KEY_RECOMMEND_BOOK_LIST, "");
    }

    /**
     * Labels a book put on the shelf by a recommendation; the label starts with the given type
     * ("1" = recommended) followed by the icon url. The id is added to the list
     * getRecommendBookList returns.
     */
    public static void labelRecommendBook(Context context, String bookId, String type, String iconUrl) {
        SharedPreferences sp = sp(context);
        String list = sp.getString(KEY_RECOMMEND_BOOK_LIST, "");
        boolean listed = false;
        // split takes a regex, so the bar is escaped; ids are compared whole, so "7" does not
        // match "17".
        for (String id : list.split("\\|")) {
            if (id.equals(bookId)) {
                listed = true;
                break;
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        if (!listed) {
            // An unlisted id is appended: "3|7" becomes "3|7|9" for book 9, and an empty list
            // becomes just "9" with no leading bar.
            editor.putString(KEY_RECOMMEND_BOOK_LIST, TextUtils.isEmpty(list) ? bookId : list + "|" + bookId);
        }
        // The label is rewritten even for a book already listed; type "1" with a null icon url
        // gives "1|".
        editor.putString(KEY_BOOK_LABEL_PREFIX + bookId, type + "|" + (iconUrl == null ? "" : iconUrl));
        // List and label go out in one apply, so they are written together.
        editor.apply();
    }

    /** The label labelRecommendBook stored for the book, or null. */
    public static String getBookLabel(Context context, String bookId) {
        return sp(context).getString(KEY_BOOK_LABEL_PREFIX + bookId, null);
    }

    /** How the shelf recommendation is fetched; "" when not set. */
    public static String getShelfRecommendStyle(Context context) {
        return sp(context).getString(KEY_SHELF_RECOMMEND_STYLE, "");
    }

    public static void setShelfGuideShown(Context context, boolean shown) {
        sp(context).edit().putBoolean(KEY_SHELF_GUIDE_SHOWN, shown).apply();
    }

    /** Records that the game centre was opened, which hides its red dot. */
    public static void markGameCenterClicked(Context context) {
        sp(context).edit().putBoolean(KEY_GAME_CENTER_CLICKED, true).apply();
    }

    /** Whether the game centre red dot is due (not opened yet). */
    public static boolean isGameCenterDotDue(Context context) {
        // Inverted flag: true until markGameCenterClicked has run once, and never true again
        // after.
        return !sp(context).getBoolean(KEY_GAME_CENTER_CLICKED, false);
    }

    /** Personalised recommendation switch, on by default. */
    public static boolean isPersonalRecommendOn() {
        return sp(null).getBoolean(KEY_PERSONAL_RECOMMEND, true);
    }

    public static void togglePersonalRecommend() {
        // Reads the current value and writes its opposite; because the default is true, the first
        // toggle turns it off.
        sp(null).edit().putBoolean(KEY_PERSONAL_RECOMMEND, !isPersonalRecommendOn()).apply();
    }

    /** The upgrade red dot state. */
    public static String getUpgradeDotState(Context context) {
        // The dot state is kept as SpeechPrefs' visibility value.
        return SpeechPrefs.getVisibility(context);
    }

    public static void saveUpgradeDotState(Context context, String value) {
        SpeechPrefs.saveVisibility(context, value);
    }

    /** The privacy key whose red dot the user already cleared. */
    public static String getClearedPrivacyKey() {
        // Empty until a key was saved.
        return sp(null).getString(KEY_PRIVACY_DOT, "");
    }

    public static void saveClearedPrivacyKey(String key) {
        sp(null).edit().putString(KEY_PRIVACY_DOT, key).apply();
    }

    /** The value a personal-page cell had when the user last opened it. */
    public static String getCellDotValue(int cellId) {
        // null for a cell never opened, which differs from a saved empty value.
        return sp(null).getString(KEY_CELL_DOT_PREFIX + cellId, null);
    }

    public static void saveCellDotValue(int cellId, String value) {
        // One entry per cell id; saving again overwrites it.
        sp(null).edit().putString(KEY_CELL_DOT_PREFIX + cellId, value).apply();
    }
}
