/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package com.evveza.adreader.service.api.action;

/**
 * 接口结果回调：code 为服务器返回码（或调用方自定的结果码），data 为结果数据
 */
public interface ActionListener {
    void onResponse(int code, Object data);
}
