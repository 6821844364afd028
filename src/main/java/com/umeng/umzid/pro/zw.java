package com.umeng.umzid.pro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The search conditions (search/getCondition): the filter blocks shown in SearchFiltrateGroup and
 * the sort orders shown in SearchOrderViewGroup. Each choice carries the value sent under its
 * block's key with the keyword search.
 */
public class zw {
    /** Filter blocks, in display order. */
    @SerializedName("filterList")
    public List<a> c = new ArrayList<>();
    /** The sort orders; the first is the default. */
    @SerializedName("order")
    public b d;

    /** One filter block: its request key, how many choices may be checked, title and choices. */
    public static class a {
        @SerializedName("key")
        public String a = "";
        @SerializedName("maxSelect")
        public int b = 1;
        @SerializedName("title")
        public String c = "";
        @SerializedName("list")
        public List<a_2> d = new ArrayList<>();

        /** One choice: its id (for statistics), the name shown and the value sent. */
        public static class a_2 {
            @SerializedName("id")
            public int a;
            @SerializedName("name")
            public String b = "";
            @SerializedName("value")
            public String c = "";
        }
    }

    /** The sort orders: the request key and the orders. */
    public static class b {
        @SerializedName("key")
        public String a = "";
        @SerializedName("list")
        public List<a> b = new ArrayList<>();

        /** One order: its id (for statistics), the title shown and the value sent. */
        public static class a {
            @SerializedName("id")
            public int a;
            @SerializedName("name")
            public String b = "";
            @SerializedName("value")
            public String c = "";
        }
    }
}
