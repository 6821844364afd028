/*
 * Extends the base report with the user id and reading sex taken from SpeechPrefs.
 */
package com.evveza.adreader.bean.bi.base;

import android.content.Context;

import app.landevex.SpeechPrefs;

/**
 * 统计上报公共字段加当前用户（用户ID、阅读性别）
 */
public class UserBase extends Base {
    private String userId;
    private String sex;

    @Override
    public UserBase fill(Context context) {
        super.fill(context);
        userId = SpeechPrefs.getUserId(context);
        sex = SpeechPrefs.getSex(context);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getSex() {
        return sex;
    }
}
