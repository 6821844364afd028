/*
 * Defines shared integer status codes for server request results as public constants, so no
 * instance is ever needed to use them.
 */
package com.evveza.adreader.bean;

/**
 * 服务器请求共通标识
 */
public class ResponseCode {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;//操作失败
    public static final int TOKEN_ERROR = 2;//Token 无效,请求错误,token 无效
    public static final int NEW_VERSION = 3;//有新版本
    public static final int REMAIN_LESS = 4;//余额不足
    /**
     * At 256, CANCEL_USER sits well apart from the run of codes 0 to 6.
     */
    public static final int CANCEL_USER = 256;//取消用户操作

    public static final int CONTENT_UNPAY = 5;

    public static final int SAVE_USER_INFO = 6;
}
