/*
 * Ad failure reasons, each pairing a numeric code from 2 to 5 with a Chinese message.
 */
package com.evrovan.feedads.error;

public enum AdError {
    FETCHADTIMEOUTERROR(2, "请求广告超时"),
    FETCHADERROR(3, "请求广告失败"),
    ADDRAWERROR(4, "广告渲染错误"),
    NOADERROR(5, "没有广告物料");

    public int code;
    public String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
