/*
 * Holds the saved user: id and token through getters and setters, phone, wxName and the bind flag
 * as public fields.
 */
package com.evveza.adreader.bean.user;

/**
 * 用户信息，服务器以 code 6 下发，登录、绑定、修改性别后也会返回
 */
public class UserSaveInfo {
    private String userId;
    private String token;
    public String phone;
    public String wxName;
    /**
     * 1 = 已绑定
     */
    public int isBind;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
