/*
 * Gson-mapped wrapper for a single integer read from the JSON key "type".
 */
package com.evveza.adreader.bean.ad;

import com.google.gson.annotations.SerializedName;

public class AdRewardTypeBean {

    @SerializedName("type")
    public int type;
}
