/*
 * Gson target for the search conditions. Every field except d starts non-null, so a key missing
 * from the JSON leaves an empty string or list instead of null. d has no initial value and stays
 * null when "order" is absent.
 */
package com.umeng.umzid.pro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The search conditions (search/getCondition): the filter blocks shown in SearchFiltrateGroup and
 * the sort orders shown in SearchOrderViewGroup. Each choice carries the value sent under its
 * block's key with the keyword search.
 */
public class SearchCondition {
    /** Filter blocks, in display order. */
    @SerializedName("filterList")
    public List<FilterBlock> c = new ArrayList<>();
    /** The sort orders; the first is the default. */
    @SerializedName("order")
    public SortOrders d;

    /** One filter block: its request key, how many choices may be checked, title and choices. */
    public static class FilterBlock {
        @SerializedName("key")
        public String a = "";
        /**
         * A missing maxSelect means 1, so a block whose limit is not given allows a single choice.
         */
        @SerializedName("maxSelect")
        public int b = 1;
        @SerializedName("title")
        public String c = "";
        /**
         * The list starts empty, so a block with no "list" key offers nothing to check instead of
         * holding null.
         */
        @SerializedName("list")
        public List<Choice> d = new ArrayList<>();

        /** One choice: its id (for statistics), the name shown and the value sent. */
        public static class Choice {
            @SerializedName("id")
            public int a;
            @SerializedName("name")
            public String b = "";
            @SerializedName("value")
            public String c = "";
        }
    }

    /** The sort orders: the request key and the orders. */
    public static class SortOrders {
        @SerializedName("key")
        public String a = "";
        /**
         * The list starts empty, so an order block without a list yields no orders and no default
         * to pick.
         */
        @SerializedName("list")
        public List<Order> b = new ArrayList<>();

        /** One order: its id (for statistics), the title shown and the value sent. */
        public static class Order {
            @SerializedName("id")
            public int a;
            @SerializedName("name")
            public String b = "";
            @SerializedName("value")
            public String c = "";
        }
    }
}
