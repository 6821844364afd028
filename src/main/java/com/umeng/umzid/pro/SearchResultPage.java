/*
 * Gson target for one page of keyword search results. Every field except the ids and the count
 * starts non-null, so missing keys leave empty strings or lists. c counts every match while d
 * holds only this page, so c can exceed d.size().
 */
package com.umeng.umzid.pro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of keyword search results (search/getBookByKeyword): how many books match in all, the
 * books of this page and the books recommended to users who searched the word.
 */
public class SearchResultPage {
    /**
     * The total across all pages. It is 0 when the key is missing, the same value as no matches.
     */
    @SerializedName("count")
    public int c;
    @SerializedName("list")
    public List<FoundBook> d = new ArrayList<>();
    /**
     * These books are independent of c, which counts matches only.
     */
    @SerializedName("recommendList")
    public List<RecommendedBook> e = new ArrayList<>();

    /** A found book: id, name, author, cover, readers text, intro, recommendation, tags ("a,b"). */
    public static class FoundBook {
        @SerializedName("bookId")
        public int a;
        @SerializedName("bookName")
        public String b = "";
        @SerializedName("authorName")
        public String c = "";
        @SerializedName("bookPic")
        public String d = "";
        @SerializedName("readerDesc")
        public String e = "";
        @SerializedName("intro")
        public String f = "";
        @SerializedName("recommend")
        public String g = "";
        /**
         * The tags come as one comma-joined string, not a list. Splitting "a,b" on commas gives a
         * and b.
         */
        @SerializedName("tags")
        public String h = "";
    }

    /** A recommended book: id, name and cover. */
    public static class RecommendedBook {
        @SerializedName("bookId")
        public int a;
        @SerializedName("bookName")
        public String b = "";
        @SerializedName("bookPic")
        public String c = "";
    }
}
