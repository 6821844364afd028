/*
 * Gson fills the single-letter fields through the names in @SerializedName. b and c start as "",
 * so a response lacking bookName or authorName leaves them empty, not null.
 */
package com.umeng.umzid.pro;

import com.google.gson.annotations.SerializedName;

/**
 * One associate suggestion (search/getBookByAssociateWord) shown while the user types: the book's
 * id, its name and its author, both as HTML.
 */
public class AssociateWord {
    @SerializedName("bookId")
    public int a;
    @SerializedName("bookName")
    public String b = "";
    @SerializedName("authorName")
    public String c = "";
}
