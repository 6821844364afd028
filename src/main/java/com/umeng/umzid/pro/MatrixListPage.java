/*
 * Gson target for one page of the recommended-apps list. Parsing follows the @SerializedName keys,
 * not the field names.
 */
package com.umeng.umzid.pro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the recommended-apps ("matrix") list: {count, list[{id, title, iconUrl, jumpUrl}]}.
 */
public class MatrixListPage {
    @SerializedName("count")
    public int count;
    /**
     * This stays null when the answer has no "list" key. MatrixListPresenterImpl replaces that
     * null before the view sees the page.
     */
    @SerializedName("list")
    public List<App> a;

    /**
     * One recommended app: a its id (for the stats), b its name, c its icon, d the link it opens.
     */
    public static class App {
        @SerializedName("id")
        public int a;
        @SerializedName("title")
        public String b;
        @SerializedName("iconUrl")
        public String c;
        @SerializedName("jumpUrl")
        public String d;
    }
}
