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
public class bv {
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

    private static SharedPreferences sp(Context context) {
        return SpeechPrefs.prefs(context);
    }

    /** The reader settings, null when none were saved. */
    public static ReadSettingInfo Q(Context context) {
        return SpeechPrefs.getReadSettingInfo(context);
    }

    /** The user id, "" before the first login. */
    public static String l0(Context context) {
        return SpeechPrefs.getUserId(context);
    }

    /** The user's token, the base of the uth signature. */
    public static String f0(Context context) {
        return SpeechPrefs.getToken(context);
    }

    /** The stored sex name. */
    public static String Y(Context context) {
        return SpeechPrefs.getSex(context);
    }

    public static void d1(Context context, String sex) {
        SpeechPrefs.saveSex(context, sex);
    }

    /** Marks the sex as sent to the server. */
    public static void A0(Context context) {
        SpeechPrefs.markSexUpdated(context);
    }

    public static void l1(Context context, Date vipEndTime) {
        SpeechPrefs.saveVipEndTime(context, vipEndTime);
    }

    /** Whether the user is VIP now. */
    public static boolean v0(Context context) {
        return SpeechPrefs.isVip(context);
    }

    public static void k1(int isBind) {
        SpeechPrefs.saveIsBind(null, isBind);
    }

    /** Logged in with a bound account, which the cloud shelf needs. */
    public static boolean r0(Context context) {
        return SpeechPrefs.isUserBind(context);
    }

    public static void L0(Context context, String name) {
        SpeechPrefs.setFlag(context, name);
    }

    public static void y0(Context context, String name) {
        SpeechPrefs.clearFlag(context, name);
    }

    /** End of the ad-free window opened by a reward video, in ms. */
    public static long j0(Context context) {
        return SpeechPrefs.getWindowEndTime(context);
    }

    /** Whether the book was already reported to the cloud shelf. */
    public static boolean p0(Context context, int bookId) {
        return SpeechPrefs.getCloudReportSet(context).contains(String.valueOf(bookId));
    }

    public static void e(Context context, int bookId) {
        SpeechPrefs.markCloudReported(context, bookId);
    }

    /** Keeps the latest cloud-shelf report of a book on the device. */
    public static void K0(Context context, CloudyBookReportBean bean) {
        if (bean == null) return;
        sp(context).edit().putString(KEY_CLOUDY_BOOK_PREFIX + bean.getBookId(), new Gson().toJson(bean)).apply();
    }

    /** Shelf style: 0 grid, 1 list. */
    public static int p() {
        return sp(null).getInt(KEY_SHELF_STYLE, 0);
    }

    /** Switches the shelf between grid and list. */
    public static void H0() {
        sp(null).edit().putInt(KEY_SHELF_STYLE, p() == 1 ? 0 : 1).apply();
    }

    /** Whether the built-in books were fetched once. */
    public static boolean F(Context context) {
        return sp(context).getBoolean(KEY_BUILTIN_FETCHED, false);
    }

    public static void T0(Context context) {
        sp(context).edit().putBoolean(KEY_BUILTIN_FETCHED, true).apply();
    }

    /** Whether the cloud shelf should be offered for pulling. */
    public static boolean o0(Context context) {
        return sp(context).getBoolean(KEY_PULL_CLOUDY_SHELF, false);
    }

    public static void C1(Context context, boolean pull) {
        sp(context).edit().putBoolean(KEY_PULL_CLOUDY_SHELF, pull).apply();
    }

    /** Ids of the books put on the shelf by the app (built-in, recommended, kept); a copy. */
    public static Set<String> T(Context context) {
        return new HashSet<>(sp(context).getStringSet(KEY_RECOMMEND_BOOK_SET, new HashSet<>()));
    }

    public static void b1(Context context, Set<String> bookIds) {
        sp(context).edit().putStringSet(KEY_RECOMMEND_BOOK_SET, new HashSet<>(bookIds)).apply();
    }

    /** '|'-joined ids of the books labelled through a1. */
    public static String U(Context context) {
        return sp(context).getString(KEY_RECOMMEND_BOOK_LIST, "");
    }

    /**
     * Labels a book put on the shelf by a recommendation; the label starts with the given type
     * ("1" = recommended) followed by the icon url. The id is added to the list U returns.
     */
    public static void a1(Context context, String bookId, String type, String iconUrl) {
        SharedPreferences sp = sp(context);
        String list = sp.getString(KEY_RECOMMEND_BOOK_LIST, "");
        boolean listed = false;
        for (String id : list.split("\\|")) {
            if (id.equals(bookId)) {
                listed = true;
                break;
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        if (!listed) {
            editor.putString(KEY_RECOMMEND_BOOK_LIST, TextUtils.isEmpty(list) ? bookId : list + "|" + bookId);
        }
        editor.putString(KEY_BOOK_LABEL_PREFIX + bookId, type + "|" + (iconUrl == null ? "" : iconUrl));
        editor.apply();
    }

    /** The label a1 stored for the book, or null. */
    public static String S(Context context, String bookId) {
        return sp(context).getString(KEY_BOOK_LABEL_PREFIX + bookId, null);
    }

    /** How the shelf recommendation is fetched; "" when not set. */
    public static String C(Context context) {
        return sp(context).getString(KEY_SHELF_RECOMMEND_STYLE, "");
    }

    public static void N0(Context context, boolean shown) {
        sp(context).edit().putBoolean(KEY_SHELF_GUIDE_SHOWN, shown).apply();
    }

    /** Records that the game centre was opened, which hides its red dot. */
    public static void G1(Context context) {
        sp(context).edit().putBoolean(KEY_GAME_CENTER_CLICKED, true).apply();
    }

    /** Whether the game centre red dot is due (not opened yet). */
    public static boolean d0(Context context) {
        return !sp(context).getBoolean(KEY_GAME_CENTER_CLICKED, false);
    }

    /** Personalised recommendation switch, on by default. */
    public static boolean J() {
        return sp(null).getBoolean(KEY_PERSONAL_RECOMMEND, true);
    }

    public static void q1() {
        sp(null).edit().putBoolean(KEY_PERSONAL_RECOMMEND, !J()).apply();
    }

    /** The upgrade red dot state. */
    public static String B(Context context) {
        return SpeechPrefs.getVisibility(context);
    }

    public static void R0(Context context, String value) {
        SpeechPrefs.saveVisibility(context, value);
    }

    /** The privacy key whose red dot the user already cleared. */
    public static String I() {
        return sp(null).getString(KEY_PRIVACY_DOT, "");
    }

    public static void U0(String key) {
        sp(null).edit().putString(KEY_PRIVACY_DOT, key).apply();
    }

    /** The value a personal-page cell had when the user last opened it. */
    public static String e0(int cellId) {
        return sp(null).getString(KEY_CELL_DOT_PREFIX + cellId, null);
    }

    public static void H1(int cellId, String value) {
        sp(null).edit().putString(KEY_CELL_DOT_PREFIX + cellId, value).apply();
    }
}
