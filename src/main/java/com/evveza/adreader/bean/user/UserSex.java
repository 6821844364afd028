/*
 * Read-only holder of one text field, the sex value from the server.
 */
package com.evveza.adreader.bean.user;

/**
 * 服务器根据首本书判定的阅读性别（boy / girl）
 */
public class UserSex {
    private String sex;

    public String getSex() {
        return sex;
    }
}
