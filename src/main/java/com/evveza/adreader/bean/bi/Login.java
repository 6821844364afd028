package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.UserBase;

/**
 * 登录
 */
public class Login extends UserBase {
}
