/*
 * Gson-mapped record of an active time, a reported flag and a page count, each read from the JSON
 * key of the same name.
 */
package com.evveza.adreader.bean.active;

import com.google.gson.annotations.SerializedName;

public class ActivePagingData {
    @SerializedName("activeTime")
    public long activeTime;

    @SerializedName("isReported")
    public boolean isReported = false;

    @SerializedName("recordPageNum")
    public int recordPageNum;
}
