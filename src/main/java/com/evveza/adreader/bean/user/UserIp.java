/*
 * Read-only holder of the IP lookup answer; read ip only when code is 0.
 */
package com.evveza.adreader.bean.user;

/**
 * 公网IP查询结果 {code, ip}，code 0 表示成功
 */
public class UserIp {
    private int code;
    private String ip;

    public int getCode() {
        return code;
    }

    public String getIp() {
        return ip;
    }
}
